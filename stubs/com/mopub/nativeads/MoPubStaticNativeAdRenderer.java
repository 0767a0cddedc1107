/*
 * Stand-in for the MoPub native-ad SDK's renderer: keeps its ViewBinder; no ad is rendered here.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder mViewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }
}
