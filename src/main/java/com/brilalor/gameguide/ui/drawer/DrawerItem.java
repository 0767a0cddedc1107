/*
 * Plain serializable holder for one drawer entry: numeric id, title and icon values, a badge flag,
 * a tag and the fragment tabs shown for it.
 */
package com.brilalor.gameguide.ui.drawer;

import com.brilalor.gameguide.model.app.FragmentTab;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawerItem implements Serializable {
	
	public int itemId;
	public int title;
	public int icon;
	public boolean showBadge;
	public String tag;
	
	public ArrayList<FragmentTab> tabs = new ArrayList<FragmentTab>(2); 
	
}
