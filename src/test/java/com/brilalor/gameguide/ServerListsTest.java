/*
 * Checks lists loaded from the server replacement: category paging, retry after a failed load,
 * guide order, the text guide page and the fetched app settings. The tests check both the rows in
 * the UI and sServer.requests, the log of request lines, so the page requests behind a list are
 * verified too. Some tests stop and restart the shared server, and every restart assigns the new
 * instance to sServer so the class teardown stops it.
 */
package com.brilalor.gameguide;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.model.AppSettings;
import com.brilalor.gameguide.ui.fragment.CategoriesFragment;
import com.brilalor.gameguide.ui.fragment.GuidesFragment;
import com.brilalor.gameguide.ui.fragment.TextDetailsFragment;
import com.brilalor.gameguide.utils.App;

import org.junit.Test;

import java.util.Map;

import server.GuideServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerListsTest extends AppTestBase {

    @Test
    public void categoriesPageInAsTheListScrollsAndReloadOnPull() throws Exception {
        CategoriesFragment fragment = find(startApp(), CategoriesFragment.class);
        ListView list = list(fragment);
        // Three categories at two per page: page 1 holds two and page 2 the third.
        idleUntil(() -> rows(list) == 3);
        assertEquals("Beginner tips", row(list, 0).getTitle());
        assertEquals("5 Videos", row(list, 0).getSubTitle());
        assertEquals("Speedruns", row(list, 2).getTitle());
        assertTrue(sServer.requests.contains("GET /categories?type=0&page=2"));
        // Waits for the first row's thumbnail to finish loading before the refresh starts.
        idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0)
                .findViewById(R.id.item_guide_thumb_progress).getVisibility() == View.GONE);

        // Requests before this index are excluded below, so only the reload's requests are
        // checked.
        int requests = sServer.requests.size();
        fragment.onRefresh();
        // A refresh starts again at page 1 and pages in through page 2, ending with the same three
        // rows.
        idleUntil(() -> sServer.requests.subList(requests, sServer.requests.size())
                .contains("GET /categories?type=0&page=2") && rows(list) == 3);
        assertTrue(sServer.requests.subList(requests, sServer.requests.size())
                .contains("GET /categories?type=0&page=1"));
    }

    @Test
    public void failedLoadShowsTheEmptyImageAndATapOrAPullRetries() throws Exception {
        // Stopping the server first makes the initial load fail.
        sServer.stop();
        CategoriesFragment fragment = find(startApp(), CategoriesFragment.class);
        View emptyImage = fragment.getView().findViewById(R.id.iv_list_empty);
        idleUntil(() -> emptyImage.getVisibility() == View.VISIBLE);

        sServer = new GuideServer(GuideServer.DEFAULT_PORT, PAGE_SIZE).start();
        // Tapping the empty image retries the load.
        emptyImage.performClick();
        idleUntil(() -> rows(list(fragment)) == 3);
        assertEquals(View.GONE, emptyImage.getVisibility());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout);
        // A pull while the server is down must still stop the spinner.
        sServer.stop();
        pull(swipe, fragment);
        sServer = new GuideServer(GuideServer.DEFAULT_PORT, PAGE_SIZE).start();
        // The second pull, with the server back, reloads from page 1.
        pull(swipe, fragment);
        assertTrue(sServer.requests.contains("GET /categories?type=0&page=1"));
        idleUntil(() -> rows(list(fragment)) == 3);
    }

    /** A pull to refresh, done once its spinner stops. */
    private static void pull(SwipeRefreshLayout swipe, CategoriesFragment fragment) throws Exception {
        // Turns the spinner on as a real pull would before the refresh is triggered.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        // The spinner stopping marks the end of the load, whether it failed or succeeded.
        idleUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void categoryGuidesInSortOrderAndRankingByViews() throws Exception {
        GameGuideActivity activity = startApp();
        ListView ranking = list(find(activity, GuidesFragment.class));
        // The ranking tab lists the most viewed guide first.
        idleUntil(() -> rows(ranking) >= 2);
        assertEquals("Dragon of the north", row(ranking, 0).getTitle());
        assertEquals("The golem in the mines", row(ranking, 1).getTitle());

        ListView categories = list(find(activity, CategoriesFragment.class));
        idleUntil(() -> rows(categories) == 3);
        click(categories, 0);
        idleUntil(() -> activity.getSupportActionBar().getTitle().equals("Beginner tips"));
        ListView guides = list(find(activity, GuidesFragment.class));
        // Four or more rows means page 2 has arrived. The subtitle names the guide type of the
        // section.
        idleUntil(() -> rows(guides) >= 4);
        assertEquals("Video guide", activity.getSupportActionBar().getSubtitle());
        assertEquals("First hour: what to build first", row(guides, 0).getTitle());
        assertEquals("Choosing your first hero", row(guides, 2).getTitle());
        assertTrue(sServer.requests.contains("GET /guides?category_id=vc1&page=2"));

        // Back returns from the category to its section and restores the section title.
        activity.onBackPressed();
        idleUntil(() -> activity.getSupportActionBar().getTitle().equals("Video guides"));
    }

    @Test
    public void textGuideLoadsItsServerPageWithTheDefaultHeaders() throws Exception {
        GameGuideActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        drawer.performItemClick(null, 1, 1);
        idleUntil(() -> activity.getSupportActionBar().getTitle().equals("Text guides"));
        ListView categories = list(find(activity, CategoriesFragment.class));
        idleUntil(() -> rows(categories) == 3);
        click(categories, 0);
        ListView guides = list(find(activity, GuidesFragment.class));
        idleUntil(() -> rows(guides) >= 2);
        click(guides, 1);

        TextDetailsFragment details = find(activity, TextDetailsFragment.class);
        WebView webView = (WebView) details.getView().findViewById(R.id.wv_text_details);
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The guide's page is loaded from the server by its id and carries the device id as a
        // header.
        assertEquals("http://127.0.0.1:8765/guides/text/t2", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals(Preferences.getDeviceId(), headers.get("X-Device-Id"));
        assertEquals("Chapter 2: the forest", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void settingsAreFetchedSavedAndReadBackFromCacheAtTheNextStart() throws Exception {
        startApp();
        // The settings come from the server after start.
        idleUntil(() -> App.getInstance().getSettings() != null);
        AppSettings fresh = App.getInstance().getSettings();
        assertFalse(fresh.fromCache);
        assertEquals(3, fresh.reviewReminderCount);
        assertEquals("http://127.0.0.1:8765/more_apps", fresh.moreAppsUrl);

        // Clears the singletons mid-test and runs App.onCreate again, as if the app restarted. The
        // settings must then come from the saved copy.
        clearSingletons();
        App.getInstance().onCreate();
        assertTrue(App.getInstance().getSettings().fromCache);
        assertEquals("Enjoying the guides?", App.getInstance().getSettings().reviewReminderTitle);
    }
}
