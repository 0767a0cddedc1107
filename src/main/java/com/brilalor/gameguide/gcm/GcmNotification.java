/*
 * Shows and removes a single app notification carrying push message text. Both notify paths and
 * cancel use the same tag and id 0, so each new message replaces the shown one and cancel removes
 * it.
 */
package com.brilalor.gameguide.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.brilalor.gameguide.GameGuideActivity;
import com.brilalor.gameguide.R;

public class GcmNotification {

    private static final String NOTIFICATION_TAG = "GameGuideGcmNotification";

    /**
     * The title comes from the app name resource, and the message text fills the body, the
     * expanded big text and the ticker. A tap opens GameGuideActivity and dismisses the
     * notification. Request code 0 with FLAG_UPDATE_CURRENT means one PendingIntent is reused and
     * updated each time.
     */
    public static void notify(final Context context, final String contentString) {
        final Resources res = context.getResources();
        String title = res.getString(R.string.config_app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.config_ic_launcher)
                .setContentText(contentString)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentString).setBigContentTitle(title))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(contentString)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, GameGuideActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        notify(context, builder.build());
    }

    private static void notify(final Context context, final Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_TAG, 0, notification);
    }

    public static void cancel(final Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_TAG, 0);
    }
}
