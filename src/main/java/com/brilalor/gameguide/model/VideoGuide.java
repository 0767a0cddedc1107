/*
 * A Guide whose type is always VIDEO, adding a YouTube id, a duration and an image address that
 * Gson maps from JSON. It parcels those three after the base fields and formats the duration for
 * display.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class VideoGuide extends Guide implements IGuide {
    @SerializedName("youtube_video_id")
    public String youtubeVideoId;

    /**
     * Length of the video in seconds.
     */
    @SerializedName("video_duration")
    public int videoDuration;

    @SerializedName("image_url")
    public String imageUrl;

    public VideoGuide() {
        super();
    }

    /**
     * The video fields follow the base Guide fields, the same order writeToParcel uses.
     */
    protected VideoGuide(Parcel in) {
        super(in);
        youtubeVideoId = in.readString();
        videoDuration = in.readInt();
        imageUrl = in.readString();
    }

    @Override
    public GuideType getGuideType() {
        return GuideType.VIDEO;
    }

    /**
     * m:ss below an hour, h:mm:ss from an hour on. Example: 125 gives "2:05".
     */
    public String getFormattedDuration() {
        // Example with hours: 3725 gives 3725/3600 = 1 hour, 3725/60 % 60 = 2 minutes and 3725 %
        // 60 = 5 seconds, so "1:02:05".
        int hours = videoDuration / 3600;
        int minutes = videoDuration / 60 % 60;
        int seconds = videoDuration % 60;
        // Locale.US keeps ASCII digits whatever the device language.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first, matching the super(in) call in the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(youtubeVideoId);
        dest.writeInt(videoDuration);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<VideoGuide> CREATOR = new Parcelable.Creator<VideoGuide>() {

        @Override
        public VideoGuide createFromParcel(Parcel source) {
            return new VideoGuide(source);
        }

        @Override
        public VideoGuide[] newArray(int size) {
            return new VideoGuide[size];
        }
    };
}
