package com.brilalor.gameguide;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsDrawerSectionsAndFirstSectionTabs() throws Exception {
        GameGuideActivity activity = Robolectric.buildActivity(GameGuideActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_tabs);
        assertEquals("CATEGORIES", pager.getAdapter().getPageTitle(0));
        assertEquals("RANKING", pager.getAdapter().getPageTitle(1));
        assertEquals("Video guides", activity.getSupportActionBar().getTitle());
    }
}
