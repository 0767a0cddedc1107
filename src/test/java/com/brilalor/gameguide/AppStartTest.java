/*
 * Checks what the activity shows at start and how drawer and tabs respond to input. startApp
 * builds and resumes the activity, and the tests then read the drawer list, the tab pager, the tab
 * strip and the action bar directly from the views. The second test picks a drawer entry and
 * drives the strip and the pager against each other, then presses back.
 */
package com.brilalor.gameguide;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsDrawerSectionsAndFirstSectionTabs() throws Exception {
        GameGuideActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        // Five drawer entries. The other tests reach Video guides at 0, Text guides at 1,
        // Favorites at 2 and History at 3 by these positions.
        assertEquals(5, drawer.getAdapter().getCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_tabs);
        assertEquals("CATEGORIES", pager.getAdapter().getPageTitle(0));
        assertEquals("RANKING", pager.getAdapter().getPageTitle(1));
        // The first entry's title shows before any section was picked.
        assertEquals("Video guides", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void pickingASectionShowsItsTabsAndTheTabStripFollowsThePager() throws Exception {
        GameGuideActivity activity = startApp();
        openSection(activity, 2, "Favorites");
        assertFalse(activity.isDrawerOpened());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_tabs);
        // The sliding tabs view holds a strip as its first child, with one clickable label per
        // page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("VIDEOS", ((android.widget.TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("TEXTS", pager.getAdapter().getPageTitle(1));

        // A click on a tab moves the pager, and setting the pager moves the selection back, so the
        // binding works in both directions.
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(strip.getChildAt(0).isSelected());
        assertFalse(strip.getChildAt(1).isSelected());

        // With the drawer closed and no deeper screen open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
