/*
 * Answers whether the device currently has a connected active network.
 */
package com.brilalor.gameguide.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline instead of failing.
        return networkInfo != null && networkInfo.isConnected();
    }
}
