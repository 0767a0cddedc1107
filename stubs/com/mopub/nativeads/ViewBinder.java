/*
 * Stand-in for the MoPub native-ad SDK's ViewBinder: the ad row layout and its view ids.
 */
package com.mopub.nativeads;

public class ViewBinder {
    final int layoutId;
    final int iconImageId;
    final int titleId;
    final int textId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        iconImageId = builder.iconImageId;
        titleId = builder.titleId;
        textId = builder.textId;
    }

    /**
     * MoPub's Builder also sets mainImageId and callToActionId; this one takes three view ids.
     */
    public static class Builder {
        private final int layoutId;
        private int iconImageId;
        private int titleId;
        private int textId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
