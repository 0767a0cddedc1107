/*
 * Checks push messaging: device registration with the server replacement, the behaviour when Play
 * Services are unavailable, and the notification built from an incoming message. The first test
 * swaps in a Play Services shadow through @Config so registration can run. The second runs without
 * that shadow and expects a dialog and no registration. Registrations are counted against the size
 * of sServer.registrations taken at the start of each test, because the server is shared across
 * the class.
 */
package com.brilalor.gameguide;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.gcm.GcmBroadcastReceiver;
import com.brilalor.gameguide.gcm.GcmHelper;
import com.brilalor.gameguide.shadows.ShadowGooglePlayServicesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Test
    @Config(shadows = ShadowGooglePlayServicesUtil.class)
    public void deviceRegistersOnceAndAgainWhenTheAppVersionChanges() throws Exception {
        int before = sServer.registrations.size();
        GameGuideActivity activity = startApp();
        // Registration runs in the background, and the saved registration id marks that it
        // finished.
        idleUntil(() -> Preferences.getSharedPreferences().contains(GcmHelper.PROPERTY_REG_ID));
        JsonObject registration = sServer.registrations.get(before);
        assertEquals(Preferences.getDeviceId(), registration.get("device_id").getAsString());
        String id = Preferences.getSharedPreferences().getString(GcmHelper.PROPERTY_REG_ID, null);
        assertEquals(id, registration.get("registration_id").getAsString());

        // With the id already stored and the app version unchanged, the call returns true without
        // sending a new registration.
        assertTrue(GcmHelper.getInstance().registerDevice(activity));
        // A fixed wait instead of idleUntil, because the expected outcome is that no request
        // arrives.
        Thread.sleep(300);
        assertEquals(before + 1, sServer.registrations.size());

        // Overwriting the stored app version makes the next call register again.
        Preferences.getSharedPreferences().edit().putInt("gcm_app_version", 0).commit();
        assertTrue(GcmHelper.getInstance().registerDevice(activity));
        idleUntil(() -> sServer.registrations.size() == before + 2);
    }

    @Test
    public void withoutPlayServicesTheirDialogShowsAndNothingRegisters() throws Exception {
        int before = sServer.registrations.size();
        GameGuideActivity activity = startApp();
        // Without the shadow, the app shows a dialog at start and registerDevice returns false.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(GcmHelper.getInstance().registerDevice(activity));
        assertEquals(before, sServer.registrations.size());
    }

    @Test
    public void pushedMessageShowsANotificationThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the action a GCM message is delivered with, so the app's receiver handles it as a
        // push.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra(GcmBroadcastReceiver.EXTRA_MESSAGE, "New boss guides are up"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New boss guides are up", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Game Guide", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent opens the main activity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameGuideActivity.class.getName(), opens.getComponent().getClassName());
    }
}
