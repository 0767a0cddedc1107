/*
 * A guide whose content is text. It adds textContent to Guide's fields and always reports TEXT.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TextGuide extends Guide implements IGuide {
    @SerializedName("textContent")
    public String textContent;


    public TextGuide() {
        super();
    }

    /**
     * Guide's fields are read first and then textContent, matching writeToParcel, which writes
     * super's fields before its own.
     */
    protected TextGuide(Parcel in) {
        super(in);
        textContent = in.readString();
    }

    @Override
    public GuideType getGuideType() {
        return GuideType.TEXT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(textContent);
    }

    /**
     * Needed because Guide declares no CREATOR; every TextGuide rebuilt from a Parcel, including
     * elements of a list read with this class's loader, goes through this one.
     */
    public static final Parcelable.Creator<TextGuide> CREATOR = new Parcelable.Creator<TextGuide>() {

        @Override
        public TextGuide createFromParcel(Parcel source) {
            return new TextGuide(source);
        }

        @Override
        public TextGuide[] newArray(int size) {
            return new TextGuide[size];
        }
    };

}
