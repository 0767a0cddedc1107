/*
 * Gives every app test a shared harness: a server replacement on the default port for the whole
 * class, a started activity, and helpers that find fragments and tap tabs, drawer entries, list
 * rows and menu items the way the UI would. Replies from the server arrive through the main
 * looper, so every helper that waits goes through idleUntil. idleUntil advances the looper in 20
 * ms steps until its condition holds or ten seconds pass. Subclasses start the app with startApp,
 * navigate with openSection and tab, and read lists through list, rows and row.
 */
package com.brilalor.gameguide;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.gcm.GcmHelper;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.ui.dialog.ReviewDialog;
import com.brilalor.gameguide.ui.fragment.TabsFragment;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import server.GuideServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement (two items a page, so the data file has several pages), keeps
 * analytics in dry run, and clears the app's process-wide singletons after each test, since
 * Robolectric starts a new App in the same process for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Items per server page. With two, a three-item list needs a second request, which shows up as
     * the page=2 requests checked in other tests.
     */
    protected static final int PAGE_SIZE = 2;
    /**
     * Static so the class setup and teardown share it. A test that stops it must store a newly
     * started server here, because stopServer stops whatever instance the field holds.
     */
    protected static GuideServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new GuideServer(GuideServer.DEFAULT_PORT, PAGE_SIZE).start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void dryRunAnalytics() {
        // Dry run keeps the analytics library from sending hits while the app code still issues
        // them.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    @After
    public void clearSingletons() throws Exception {
        // Every field here is looked up by name. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails the test in teardown.
        setStatic(GcmHelper.class, "sInstance", null);
        setStatic(Preferences.class, "sPreferences", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // This counter is an int, so it is reset to 0. Field.set rejects null for a primitive
        // field.
        setStatic(ReviewDialog.class, "sLaunchCountLastShown", 0);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // Lets set write fields that are not public. The null receiver works only because these
        // fields are static.
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static GameGuideActivity startApp() {
        // setup runs create, start, post-create, resume and visible, so the returned activity
        // already shows its views and its first fragments.
        return Robolectric.buildActivity(GameGuideActivity.class).setup().get();
    }

    /** The fragment of exactly that class, searched through the child fragments too. */
    protected static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        // The support FragmentManager can return null here when nothing was added, and this is
        // treated as not found.
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : fm.getFragments()) {
            // Skips empty slots and detached fragments that the manager can still keep in its
            // list.
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            // Compares exact classes, so a subclass of cls never matches.
            if (fragment.getClass() == cls) {
                return cls.cast(fragment);
            }
            // The search is depth-first: a fragment's children are searched before its later
            // siblings, and the first match in that order is returned.
            T child = find(fragment.getChildFragmentManager(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    protected static <T extends Fragment> T find(GameGuideActivity activity, Class<T> cls) throws Exception {
        // Waits first because transactions committed by the UI run only when the looper idles.
        idleUntil(() -> find(activity.getSupportFragmentManager(), cls) != null);
        return find(activity.getSupportFragmentManager(), cls);
    }

    /** Taps the tab at that position of the shown tabs and returns its fragment once it shows. */
    protected static Fragment tab(GameGuideActivity activity, int position) throws Exception {
        TabsFragment tabs = find(activity, TabsFragment.class);
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        // Waits for both a shown page fragment and the strip selection, so the returned fragment
        // belongs to the tapped tab.
        idleUntil(() -> shownTab(tabs) != null && strip.getChildAt(position).isSelected());
        return shownTab(tabs);
    }

    private static Fragment shownTab(TabsFragment tabs) {
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            // A ViewPager keeps neighbouring pages resumed too, so the user-visible hint picks out
            // the shown page.
            if (fragment != null && fragment.isResumed() && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    protected static void openSection(GameGuideActivity activity, int position, String title) throws Exception {
        ((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(null, position, position);
        // The action bar title is the only sign used here that the section switch finished.
        idleUntil(() -> title.equals(activity.getSupportActionBar().getTitle()));
    }

    /** The options menu as the activity builds it, with the shown fragments' items. */
    protected static Menu menu(GameGuideActivity activity) {
        // A plain test menu, filled by onCreatePanelMenu as the real options panel would be, so
        // items added by fragments are included.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    protected static void select(GameGuideActivity activity, MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    protected static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.lv_content);
    }

    /** Rows of the list, without its loading footer. */
    protected static int rows(ListView list) {
        // Example: two guides plus a loading footer give an adapter count of 3 and 2 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    protected static IGuide row(ListView list, int position) {
        return (IGuide) list.getAdapter().getItem(position);
    }

    protected static void click(ListView list, int position) {
        // Passes the adapter's item id, so listeners that read the id get the same value as on a
        // real tap.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Runs the main looper until the condition holds; network replies arrive through it. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The ten-second limit uses the wall clock, not the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper clock 20 ms and runs what falls due, so delayed posts run as well
            // as network replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Checked only after the condition failed, so a condition that holds at the deadline
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep gives server and network threads time to deliver before the next idle.
            Thread.sleep(20);
        }
    }
}
