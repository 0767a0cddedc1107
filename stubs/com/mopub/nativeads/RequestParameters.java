/*
 * Stand-in for the MoPub native-ad SDK's ad request parameters.
 */
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    /**
     * MoPub's enum also has MAIN_IMAGE and CALL_TO_ACTION_TEXT; this stub has three.
     */
    public enum NativeAdAsset {TITLE, TEXT, ICON_IMAGE}

    final EnumSet<NativeAdAsset> mDesiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        mDesiredAssets = desiredAssets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> mDesiredAssets;

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            mDesiredAssets = desiredAssets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(mDesiredAssets);
        }
    }
}
