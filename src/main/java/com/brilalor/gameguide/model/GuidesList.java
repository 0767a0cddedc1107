/*
 * A page of guides from the server, mapped from JSON and passed as a Parcelable. It carries a
 * video list and a text list but treats videoGuides as the deciding one: getGuideType and
 * getItemsList both test it first, so when both lists are set the text list is ignored. The parcel
 * holds the two counts, then each list behind a null-flag byte.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuidesList implements Parcelable {
    @SerializedName("total_count")
    public int totalItems;

    @SerializedName("total_pages")
    public int totalPages;

    @SerializedName("video_guides")
    public ArrayList<VideoGuide> videoGuides;

    @SerializedName("text_guides")
    public ArrayList<TextGuide> textGuides;


    /**
     * Each list is preceded by a flag byte, so a null list comes back null rather than empty, and
     * the video list is always read before the text list.
     */
    protected GuidesList(Parcel in) {
        totalItems = in.readInt();
        totalPages = in.readInt();
        if (in.readByte() == 0x01) {
            videoGuides = new ArrayList<>();
            in.readList(videoGuides, VideoGuide.class.getClassLoader());
        } else {
            videoGuides = null;
        }
        if (in.readByte() == 0x01) {
            textGuides = new ArrayList<>();
            in.readList(textGuides, TextGuide.class.getClassLoader());
        } else {
            textGuides = null;
        }
    }

    /**
     * A null videoGuides means TEXT, even if textGuides is null too.
     */
    public Guide.GuideType getGuideType() {
        return videoGuides == null ? Guide.GuideType.TEXT : Guide.GuideType.VIDEO;
    }

    /**
     * Returns null when both lists are null.
     */
    public  ArrayList<? extends Guide> getItemsList() {
        return videoGuides != null ? videoGuides : textGuides;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalItems);
        dest.writeInt(totalPages);
        if (videoGuides == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(videoGuides);
        }
        if (textGuides == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(textGuides);
        }
    }

    public static final Parcelable.Creator<GuidesList> CREATOR = new Parcelable.Creator<GuidesList>() {
        @Override
        public GuidesList createFromParcel(Parcel in) {
            return new GuidesList(in);
        }

        @Override
        public GuidesList[] newArray(int size) {
            return new GuidesList[size];
        }
    };
}
