/*
 * Robolectric tests that drive GameGuideActivity through the helpers of AppTestBase and check the
 * review reminder, offline handling, analytics hits and the more apps badge. Most steps run the
 * main looper with idleUntil until an asynchronous result, such as a dialog or a row count,
 * appears.
 */
package com.brilalor.gameguide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.model.AppSettings;
import com.brilalor.gameguide.ui.dialog.ReviewDialog;
import com.brilalor.gameguide.ui.fragment.CategoriesFragment;
import com.brilalor.gameguide.ui.fragment.GuidesFragment;
import com.brilalor.gameguide.ui.fragment.TextDetailsFragment;
import com.brilalor.gameguide.utils.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppServicesTest extends AppTestBase {

    /**
     * Starts the app and waits for a showing review reminder.
     */
    private static AlertDialog reviewDialogAfterFreshSettings() throws Exception {
        startApp();
        return reviewDialogOtherThan(null);
    }

    /**
     * Waits until the latest alert dialog is a different instance from previous, is showing and
     * has the review title; passing null as previous accepts the first one.
     */
    private static AlertDialog reviewDialogOtherThan(AlertDialog previous) throws Exception {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Enjoying the guides?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper after the click lets work posted by the button's handler finish
     * before the asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewReminderSurvivesRecreationLaterWaitsForTheNextMultipleAndNeverStopsIt() throws Exception {
        // One extra launch before setup puts this launch on a count where the reminder appears.
        Preferences.increaseAppLaunchCount();
        ActivityController<GameGuideActivity> app = Robolectric.buildActivity(GameGuideActivity.class).setup();
        AlertDialog shown = reviewDialogOtherThan(null);
        // Recreation must show the reminder again, as a new dialog instance.
        app.recreate();
        AlertDialog dialog = reviewDialogOtherThan(shown);
        assertEquals(3, Preferences.getAppLaunchCount());
        // The neutral button closes the dialog without marking the app reviewed.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(Preferences.hasReviewedApp());

        // Three more launches reach the next multiple, and posting the stored settings again fires
        // onEventMainThread with them.
        for (int i = 0; i < 3; i++) {
            Preferences.increaseAppLaunchCount();
        }
        EventBus.getDefault().post(App.getInstance().getSettings());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // The negative button marks the app reviewed, after which shouldShowDialog stays false for
        // the same settings.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Preferences.hasReviewedApp());
        assertFalse(ReviewDialog.shouldShowDialog(App.getInstance().getSettings()));
    }

    @Test
    public void reviewNowWithoutAStoreToastsAndTheRuleNeedsFreshSettingsAtAMultiple() throws Exception {
        Preferences.increaseAppLaunchCount();
        // With no store app to open, the positive button shows a toast and leaves the app
        // unreviewed.
        press(reviewDialogAfterFreshSettings(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cannot perform review action", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.hasReviewedApp());

        AppSettings settings = App.getInstance().getSettings();
        // Right after a showing, the rule refuses to show again at the same launch count.
        assertFalse("once a launch count", ReviewDialog.shouldShowDialog(settings));
        for (int i = 0; i < 3; i++) {
            Preferences.increaseAppLaunchCount();
        }
        // Each case below changes one input from this passing state: cached settings, a count off
        // the multiple, then a zero reminder count.
        assertTrue(ReviewDialog.shouldShowDialog(settings));
        settings.fromCache = true;
        assertFalse("cached", ReviewDialog.shouldShowDialog(settings));
        settings.fromCache = false;
        Preferences.increaseAppLaunchCount();
        assertFalse("not a multiple of review_count", ReviewDialog.shouldShowDialog(settings));
        settings.reviewReminderCount = 0;
        assertFalse("no review_count", ReviewDialog.shouldShowDialog(settings));
    }

    @Test
    public void connectivityChangesReachTheAppAndTextDetailsUseTheCacheOffline() throws Exception {
        GameGuideActivity activity = startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus the connectivity broadcast reaches NetworkConnectionReceiver, and
        // the test waits until the app reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> !App.isDeviceOnline());

        // Drawer position 1 is the text guides section.
        openSection(activity, 1, "Text guides");
        ListView categories = list(find(activity, CategoriesFragment.class));
        idleUntil(() -> rows(categories) == 3);
        click(categories, 1);
        ListView guides = list(find(activity, GuidesFragment.class));
        idleUntil(() -> rows(guides) == 2);
        click(guides, 0);
        WebView webView = (WebView) find(activity, TextDetailsFragment.class).getView().findViewById(R.id.wv_text_details);
        // While offline, the text details WebView must prefer its cache over the network.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
    }

    @Test
    public void analyticsSessionAtStartAndAPageViewPerScreen() throws Exception {
        startApp();
        // The hits must include a session start and a page view named by the first section's root
        // tag.
        idleUntil(() -> hits().contains("sc=start") && hits().contains("cd=video_guides"));
    }

    @Test
    public void moreAppsBadgeShowsForANewerVersionAndOpeningTheItemStoresIt() throws Exception {
        GameGuideActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        // The badge appears only after the settings response arrives, hence the wait.
        idleUntil(() -> badge(drawer) == View.VISIBLE);
        // Position 4 is the more apps item, the last drawer row.
        drawer.performItemClick(null, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8765/more_apps"), intent.getData());
        // The stored count equals the settings' badgeCount, which hides the badge.
        assertEquals(2, Preferences.getMoreNotifyVersionCount());
        assertEquals(View.GONE, badge(drawer));
    }

    private static int badge(ListView drawer) {
        // A fresh row built with no convertView reflects the adapter's current showBadge value.
        return drawer.getAdapter().getView(4, null, drawer).findViewById(R.id.tv_drawer_badge).getVisibility();
    }

    /**
     * Joins the messages logged under the analytics tag, one per line, so tests can search them as
     * text.
     */
    static String hits() {
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.append(item.msg).append('\n');
        }
        return hits.toString();
    }
}
