/*
 * Declares the navigation operations a host offers to fragments: opening a fragment class or a
 * list of tabs, going back, and reporting whether the drawer is open.
 */
package com.brilalor.gameguide.ui.interfaces;

import android.os.Bundle;

import com.brilalor.gameguide.model.app.FragmentTab;
import com.brilalor.gameguide.ui.fragment.BaseFragment;

import java.util.ArrayList;

public interface NavigationController {
    void navigateTo(Class<? extends BaseFragment> fragmentClass, Bundle args, boolean clearHistory, String tag);
    /**
     * Tab variant, taking FragmentTab entries and tags instead of a fragment class and arguments
     * Bundle.
     */
    void navigateTo(ArrayList<FragmentTab> tabs, String rootTag, boolean currentTabOnly, String anchorTag);
    void goBack();
    boolean isDrawerOpened();
}
