/*
 * Passes the intent's message extra, which is null when absent, straight to
 * GcmNotification.notify.
 */
package com.brilalor.gameguide.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives pushed messages (com.google.android.c2dm.intent.RECEIVE) and shows their text.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Key of the text extra in the pushed intent.
     */
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        GcmNotification.notify(context, intent.getStringExtra(EXTRA_MESSAGE));
    }
}
