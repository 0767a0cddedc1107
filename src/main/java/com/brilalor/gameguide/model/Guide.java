/*
 * Base for guide items in the main list. It holds the shared JSON fields, implements IGuide's
 * display getters and always reports GUIDE as the object type. It parcels its fields in a fixed
 * order that subclasses extend by writing and reading super's fields first. Guide declares no
 * CREATOR, so each concrete subclass must provide its own.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;

abstract public class Guide implements Parcelable, IGuide {

    public enum GuideType implements Serializable {
        VIDEO, TEXT
    }

    @SerializedName("sort_id")
    public String orderedIndex;

    @SerializedName("id")
    public String serverId;

    @SerializedName("thumbnail_url")
    public String thumbnailUrl;

    @SerializedName("title")
    public String title;

    @SerializedName("views")
    public long views;

    ///////// RUNTIME /////////
    private String viewsFormatted;

    protected Guide() {
    }

    protected Guide(Parcel in) {
        orderedIndex = in.readString();
        serverId = in.readString();
        thumbnailUrl = in.readString();
        title = in.readString();
        views = in.readLong();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        // Zero or negative counts give an empty subtitle. The text is built once per instance with
        // the default locale's grouping; for example, 12345 becomes "12,345 views" in an English
        // locale. It is not parcelled, so it is rebuilt after unparcelling.
        if (views <= 0) {
            return "";
        }
        if (viewsFormatted == null) {
            viewsFormatted = NumberFormat.getInstance().format(views) + " views";
        }
        return viewsFormatted;
    }

    @Override
    public String getThumbUrl() {
        return thumbnailUrl;
    }

    public abstract GuideType getGuideType();

    @Override
    public IGuide.Type getObjectType() {
        return Type.GUIDE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderedIndex);
        dest.writeString(serverId);
        dest.writeString(thumbnailUrl);
        dest.writeString(title);
        dest.writeLong(views);
    }
}
