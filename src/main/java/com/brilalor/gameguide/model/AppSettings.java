/*
 * Holds the remote app configuration that Gson maps from JSON by the annotated names, and carries
 * it between components as a Parcelable. Preferences stores it as JSON and sets fromCache when
 * reading it back. The parcel layout depends on field order: the Parcel constructor must read
 * exactly what writeToParcel writes, in the same sequence.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppSettings implements Parcelable {

    /**
     * Gson matches the annotated key, not the field name, so a field can be renamed without
     * changing which JSON key fills it.
     */
    @SerializedName("more_notify_version")
    public int badgeCount;

    @SerializedName("lunch_interstitial_count")
    public int interstitialCount;

    @SerializedName("icon_banner_url")
    public String iconBannerUrl;

    @SerializedName("more_apps_url")
    public String moreAppsUrl;

    @SerializedName("feedback_title")
    public String feedbackTitle;

    @SerializedName("feedback_email")
    public String feedbackEmail;

    @SerializedName("name")
    public String appName;

    @SerializedName("review_content")
    public String reviewReminderContent;

    @SerializedName("review_count")
    public int reviewReminderCount;

    @SerializedName("review_title")
    public String reviewReminderTitle;

    @SerializedName("review_url")
    public String reviewReminderUrl;

    // internal value, for when settings are retrieved from local cache
    public boolean fromCache;

    @SerializedName("content_banners")
    public ArrayList<ContentBanner> contentBanners;

    public AppSettings() {
    }

    /**
     * Reads in the order writeToParcel writes; a new field must be added at the same position in
     * both methods.
     */
    protected AppSettings(Parcel in) {
        badgeCount = in.readInt();
        interstitialCount = in.readInt();
        iconBannerUrl = in.readString();
        moreAppsUrl = in.readString();
        feedbackTitle = in.readString();
        feedbackEmail = in.readString();
        appName = in.readString();
        reviewReminderContent = in.readString();
        reviewReminderCount = in.readInt();
        reviewReminderTitle = in.readString();
        reviewReminderUrl = in.readString();
        // A leading byte records whether the list was null, so a null list and an empty list stay
        // distinct across the round trip.
        if (in.readByte() == 0x01) {
            contentBanners = new ArrayList<ContentBanner>();
            in.readList(contentBanners, ContentBanner.class.getClassLoader());
        } else {
            contentBanners = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fromCache has no annotation and is not parcelled, so a copy rebuilt from a Parcel always
        // has it false.
        dest.writeInt(badgeCount);
        dest.writeInt(interstitialCount);
        dest.writeString(iconBannerUrl);
        dest.writeString(moreAppsUrl);
        dest.writeString(feedbackTitle);
        dest.writeString(feedbackEmail);
        dest.writeString(appName);
        dest.writeString(reviewReminderContent);
        dest.writeInt(reviewReminderCount);
        dest.writeString(reviewReminderTitle);
        dest.writeString(reviewReminderUrl);
        if (contentBanners == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(contentBanners);
        }
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<AppSettings> CREATOR = new Parcelable.Creator<AppSettings>() {
        @Override
        public AppSettings createFromParcel(Parcel in) {
            return new AppSettings(in);
        }

        @Override
        public AppSettings[] newArray(int size) {
            return new AppSettings[size];
        }
    };
}
