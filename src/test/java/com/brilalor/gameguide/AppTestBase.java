package com.brilalor.gameguide;

import android.os.Looper;

import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.gcm.GcmHelper;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
    protected static final int PAGE_SIZE = 2;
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
    }

    @After
    public void clearSingletons() throws Exception {
        setStatic(GcmHelper.class, "sInstance", null);
        setStatic(Preferences.class, "sPreferences", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; network replies arrive through it. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
