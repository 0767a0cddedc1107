/*
 * Parcels no fields: writeToParcel writes nothing and the parcel constructor reads nothing, so an
 * unparcelled banner is always an empty instance.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of AppSettings.contentBanners. Nothing in the app reads a banner's fields yet.
 */
public class ContentBanner implements Parcelable {

    public ContentBanner() {
    }

    /**
     * Must stay in step with writeToParcel; any field added to one needs the matching read or
     * write in the other.
     */
    protected ContentBanner(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ContentBanner> CREATOR = new Parcelable.Creator<ContentBanner>() {
        @Override
        public ContentBanner createFromParcel(Parcel in) {
            return new ContentBanner(in);
        }

        @Override
        public ContentBanner[] newArray(int size) {
            return new ContentBanner[size];
        }
    };
}
