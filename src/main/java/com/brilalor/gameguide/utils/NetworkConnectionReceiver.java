package com.brilalor.gameguide.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilalor.gameguide.model.app.NetworkConnectionEvent;

import de.greenrobot.event.EventBus;

/**
 * Posts the connection state on every connectivity change. The event is sticky, so screens that
 * register later still get the last state.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().postSticky(new NetworkConnectionEvent(Util.hasNetworkConnection(context)));
    }
}
