/*
 * Drives the guide detail screens end to end against the server replacement. openGuide walks from
 * a drawer section through its first category to a guide row, and the tests then check the video
 * or text details fragment, its menu items and the intents it starts. Timing matters in several
 * tests. The star and the text history react after looper delays, so idleFor advances the main
 * looper clock by exact amounts, while Thread.sleep moves wall time so that stored created_at
 * values differ in seconds. Favorites and history are read back through their sections, whose
 * first tab lists videos and second tab lists texts.
 */
package com.brilalor.gameguide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.gameguide.data.GuidesProviderHelper;
import com.brilalor.gameguide.model.VideoGuide;
import com.brilalor.gameguide.ui.fragment.CategoriesFragment;
import com.brilalor.gameguide.ui.fragment.GuidesFragment;
import com.brilalor.gameguide.ui.fragment.TextDetailsFragment;
import com.brilalor.gameguide.ui.fragment.VideoDetailsFragment;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTestBase {

    /** Opens a guide of the first category of the section at drawer position section. */
    private static void openGuide(GameGuideActivity activity, int section, String title, int position) throws Exception {
        openSection(activity, section, title);
        ListView categories = list(find(activity, CategoriesFragment.class));
        // Three categories at two per page means the second page has arrived too.
        idleUntil(() -> rows(categories) == 3);
        click(categories, 0);
        ListView guides = list(find(activity, GuidesFragment.class));
        // Three or more rows means a second page has been paged in as well.
        idleUntil(() -> rows(guides) >= 3);
        click(guides, position);
    }

    private static void idleFor(long millis) {
        // Moves only the looper clock and does not wait for network replies. Used where the app
        // delays its own main-thread work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The star shows the stored state 350 ms after a guide is selected. */
    private static void waitForFavoriteCheck() {
        idleFor(350);
    }

    private static int iconOf(MenuItem item) {
        // Compares the resource id the icon was created from, since drawables are not compared by
        // value.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void videoDetailsSelectWrapAndPlay() throws Exception {
        GameGuideActivity activity = startApp();
        openGuide(activity, 0, "Video guides", 1);
        VideoDetailsFragment details = find(activity, VideoDetailsFragment.class);
        View view = details.getView();
        TextView length = (TextView) view.findViewById(R.id.tv_youtube_video_length);
        assertEquals("8:25", length.getText().toString());
        ListView list = list(details);
        // The details screen has its own list, with the opened position checked.
        assertEquals(1, list.getCheckedItemPosition());
        // Waits for the thumbnail spinner to hide before the menu is used.
        idleUntil(() -> view.findViewById(R.id.pb_youtube_thumb).getVisibility() == View.GONE);

        Menu menu = menu(activity);
        select(activity, menu.findItem(R.id.menu_item_video_next));
        // Next moves the check forward by one row. The third guide runs over an hour and shows as
        // h:mm:ss.
        assertEquals("1:02:05", length.getText().toString());
        click(list, rows(list) - 1);
        // From the last row, next wraps round to position 0.
        select(activity, menu.findItem(R.id.menu_item_video_next));
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("5:12", length.getText().toString());

        // Tapping the thumbnail starts the player with the checked guide as a parcelable extra.
        // Here that is the first guide, reached by the wrap.
        view.findViewById(R.id.iv_youtube_video_thumb).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoGuide guide = intent.getParcelableExtra(VideoPlayerActivity.EXTRA_VIDEO_GUIDE);
        assertEquals("dQw4w9WgXcQ", guide.youtubeVideoId);
    }

    @Test
    public void playerPlaysTheVideoAndRecordsItInHistory() throws Exception {
        // This guide is built in the test and not loaded from the server, so a matching history
        // row can only come from the player.
        VideoGuide guide = new VideoGuide();
        guide.serverId = "v7";
        guide.title = "Dragon of the north";
        guide.youtubeVideoId = "kJQP7kiw5Fk";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.EXTRA_VIDEO_GUIDE, guide);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The shadow's last loaded URL is how the test sees which video the player loaded.
        assertTrue(shadowOf(findWebView(player)).getLastLoadedUrl().contains("kJQP7kiw5Fk"));

        // A separate activity reads the same storage, so the record the player wrote shows up
        // under History.
        GameGuideActivity activity = startApp();
        openSection(activity, 3, "History");
        ListView videos = list(tab(activity, 0));
        idleUntil(() -> rows(videos) == 1);
        assertEquals("Dragon of the north", row(videos, 0).getTitle());
    }

    private static WebView findWebView(VideoPlayerActivity player) {
        // Assumes the player's content view is the web view itself.
        return (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void starTogglesFavoritesAndTheFavoritesListRemovesUnfavoritedGuides() throws Exception {
        GameGuideActivity activity = startApp();
        openGuide(activity, 0, "Video guides", 0);
        find(activity, VideoDetailsFragment.class);
        Menu menu = menu(activity);
        MenuItem star = menu.findItem(R.id.menu_item_video_favorite);
        waitForFavoriteCheck();
        // The first guide is not yet a favorite.
        assertEquals(R.drawable.config_ic_action_not_important, iconOf(star));
        select(activity, star);
        // The icon flips as soon as the item is selected. The analytics event is awaited
        // separately below.
        assertEquals(R.drawable.config_ic_action_important, iconOf(star));
        idleUntil(() -> AppServicesTest.hits().contains("ea=FAVOURITE_VIDEO_ADDED"));
        select(activity, menu.findItem(R.id.menu_item_video_next));
        waitForFavoriteCheck();
        // On the second guide the star goes on, off, then on again. The toggles in between are
        // checked on the icon, and in the end both guides are favorites.
        select(activity, star);
        select(activity, star);
        assertEquals(R.drawable.config_ic_action_not_important, iconOf(star));
        select(activity, star);

        openSection(activity, 2, "Favorites");
        ListView favorites = list(tab(activity, 0));
        // Both starred guides are listed.
        idleUntil(() -> rows(favorites) == 2);
        click(favorites, 0);
        find(activity, VideoDetailsFragment.class);
        MenuItem favoriteStar = menu(activity).findItem(R.id.menu_item_video_favorite);
        waitForFavoriteCheck();
        // Unstarring from the Favorites details removes that row from the details list straight
        // away, so two rows become one.
        select(activity, favoriteStar);
        assertEquals(1, rows(list(find(activity, VideoDetailsFragment.class))));
        waitForFavoriteCheck();
        // Unstarring the last favorite returns to the Favorites section, which is now empty and
        // shows its empty image.
        select(activity, favoriteStar);
        idleUntil(() -> "Favorites".equals(activity.getSupportActionBar().getTitle()));
        View empty = tab(activity, 0).getView().findViewById(R.id.iv_list_empty);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.nofav, shadowOf(((android.widget.ImageView) empty).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void textGuidesGoToHistoryAfterHalfASecondNewestFirst() throws Exception {
        GameGuideActivity activity = startApp();
        openGuide(activity, 1, "Text guides", 0);
        TextDetailsFragment details = find(activity, TextDetailsFragment.class);
        WebView webView = (WebView) details.getView().findViewById(R.id.wv_text_details);
        // Stays on the first text guide for 500 ms of looper time, which is enough to record it in
        // history.
        idleFor(500);
        // A wall-clock pause so the next history row gets a later created_at second.
        Thread.sleep(1100);
        select(activity, menu(activity).findItem(R.id.menu_item_video_next));
        // The web view loads the second text guide by its server id in the path.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/guides/text/t2"));
        // Stays only 499 ms on the second guide, one short of the threshold, so it is never
        // recorded.
        idleFor(499);
        select(activity, menu(activity).findItem(R.id.menu_item_video_next));
        // The third guide gets the full 500 ms.
        idleFor(500);

        openSection(activity, 3, "History");
        ListView texts = list(tab(activity, 1));
        idleUntil(() -> rows(texts) == 2);
        // Newest first: the third guide, then the first. The second is absent.
        assertEquals("Chapter 3: the castle", row(texts, 0).getTitle());
        assertEquals("Chapter 1: the village", row(texts, 1).getTitle());
    }

    /** The favorites list after the app was left and resumed, rows drawn for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordListsReloadWhenTheProviderChangesAfterTheAppResumes() throws Exception {
        // Keeps the controller so the lifecycle can be driven by hand further down.
        ActivityController<GameGuideActivity> app = Robolectric.buildActivity(GameGuideActivity.class).setup();
        GameGuideActivity activity = app.get();
        openSection(activity, 2, "Favorites");
        ListView videos = list(tab(activity, 0));
        View empty = videos.getEmptyView().findViewById(R.id.iv_list_empty);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);

        // Writes straight through the provider helper and not the UI, so the list can only update
        // by observing the change.
        GuidesProviderHelper.addToFavorites(activity.getContentResolver(), video("v6", "The golem in the mines", null));
        idleUntil(() -> rows(videos) == 1);
        assertEquals(View.GONE, empty.getVisibility());
        // Leaving and resuming the app is the case under test: the list must still reload on later
        // provider changes.
        app.pause().stop();
        idleFor(100);
        app.restart().start().resume();
        Thread.sleep(1100); // created_at counts seconds: the newer favorite has a later one

        GuidesProviderHelper.addToFavorites(activity.getContentResolver(), video("v7", "Dragon of the north", "http://127.0.0.1:8765/thumb.png"));
        // A child count above the two rows means the list has been laid out, so child 0 is a real
        // drawn row.
        idleUntil(() -> rows(videos) == 2 && videos.getChildCount() > 2);
        assertEquals("Dragon of the north", row(videos, 0).getTitle());
        View shown = videos.getChildAt(0);
        idleUntil(() -> shown.findViewById(R.id.item_guide_thumb_progress).getVisibility() == View.GONE);
        // Native graphics make the pixel real, and a non-zero centre pixel means the downloaded
        // thumbnail was drawn.
        assertTrue(drawnAtCenter(shown.findViewById(R.id.item_guide_video_thumb)) != 0);
        // Reuses the first row's view for row 1, the golem guide, which has no thumbnail URL.
        View reused = videos.getAdapter().getView(1, shown, videos);
        idleFor(100);
        assertEquals("a row reused for a guide without a thumbnail shows none", 0,
                drawnAtCenter(reused.findViewById(R.id.item_guide_video_thumb)));
    }

    private static VideoGuide video(String id, String title, String thumbnailUrl) {
        VideoGuide guide = new VideoGuide();
        guide.serverId = id;
        guide.title = title;
        guide.thumbnailUrl = thumbnailUrl;
        return guide;
    }

    private static int drawnAtCenter(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, so 0 at the centre means nothing was
        // drawn there.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
