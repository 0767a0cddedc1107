/*
 * Starts GuideServer on its default port, with the page size taken from the pageSize system
 * property, then builds GameGuideActivity under Robolectric with Analytics in dry-run mode. It
 * advances the main looper until loaded reports a filled list or 20 seconds pass, and does not
 * fail when time runs out. It then prints the visible texts with printTexts and renders the decor
 * view to a PNG. The finally block stops the server whatever fails after it has started.
 */
package com.brilalor.gameguide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.gameguide.model.ServerConsts;
import com.brilalor.gameguide.shadows.ShadowGooglePlayServicesUtil;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;

import server.GuideServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the server replacement, then the app in Robolectric, its host,
 * on a device with Play services. Waits for the first section's list, prints the texts on the
 * screen and writes the window to target/screen.png. -DpageSize=N makes the server's pages smaller. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to ServerConsts.ITEMS_PER_REQUEST when the property is
        // absent or not an integer.
        int pageSize = Integer.getInteger("pageSize", ServerConsts.ITEMS_PER_REQUEST);
        GuideServer server = new GuideServer(GuideServer.DEFAULT_PORT, pageSize).start();
        System.out.println("Server replacement on " + GuideServer.DEFAULT_PORT + ", " + pageSize + " items a page");
        try {
            ActivityController<GameGuideActivity> controller = Robolectric.buildActivity(GameGuideActivity.class);
            // controller.get() creates the activity without running its lifecycle, so dry run is
            // set on the application before onCreate can send analytics hits.
            GoogleAnalytics.getInstance(controller.get().getApplication()).setDryRun(true);
            GameGuideActivity activity = controller.setup().get();
            ListView list = (ListView) activity.findViewById(R.id.lv_content);
            long end = System.currentTimeMillis() + 20000;
            // idleFor advances the paused main looper's clock and runs due tasks, and the real
            // sleep gives the server thread and background loads time; each pass costs about 100
            // ms of the deadline.
            while (!loaded(list) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View window = activity.getWindow().getDecorView();
            printTexts(window);
            // Bitmap.createBitmap rejects a zero width or height, so this step needs setup() to
            // have laid out the window.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window written to target/screen.png");
        } finally {
            server.stop();
        }
    }

    /** Rows are there and their thumbnails have loaded. */
    private static boolean loaded(ListView list) {
        // ListView children are only the rows currently laid out, so only on-screen rows are
        // checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View progress = list.getChildAt(i).findViewById(R.id.item_guide_thumb_progress);
            if (progress != null && progress.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        // Zero or one laid-out child counts as not loaded, even with no progress view showing.
        return list.getChildCount() > 1;
    }

    private static void printTexts(View view) {
        // Returning here skips the whole subtree, so text inside a hidden or gone parent is never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
