/*
 * A category entry in the main list, mapped from JSON and passed as a Parcelable. Its integer
 * category_type decides whether it groups text or video guides, and that choice also drives the
 * subtitle.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GuideCategory implements Parcelable, IGuide {
    @SerializedName("id")
    public String serverId;

    @SerializedName("img_url")
    public String thumbnailUrl;

    @SerializedName("sort_id")
    public int indexInList;

    @SerializedName("category_type")
    public int typeInt;

    @SerializedName("title")
    public String categoryTitle;

    @SerializedName("total_guides")
    public int totalItems;

    public GuideCategory() {
    }

    /**
     * Read order mirrors writeToParcel, which starts with the title rather than following the
     * declaration order.
     */
    protected GuideCategory(Parcel in) {
        categoryTitle = in.readString();
        indexInList = in.readInt();
        serverId = in.readString();
        thumbnailUrl = in.readString();
        typeInt = in.readInt();
        totalItems = in.readInt();
    }

    /**
     * Only INT_GUIDE_TYPE_TEXT (1) maps to TEXT; every other value, including unknown codes, is
     * treated as VIDEO.
     */
    public Guide.GuideType getGuideType(){
        return (ServerConsts.INT_GUIDE_TYPE_TEXT == typeInt ? Guide.GuideType.TEXT : Guide.GuideType.VIDEO);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryTitle);
        dest.writeInt(indexInList);
        dest.writeString(serverId);
        dest.writeString(thumbnailUrl);
        dest.writeInt(typeInt);
        dest.writeInt(totalItems);
    }

    public static final Parcelable.Creator<GuideCategory> CREATOR = new Parcelable.Creator<GuideCategory>() {
        @Override
        public GuideCategory createFromParcel(Parcel in) {
            return new GuideCategory(in);
        }

        @Override
        public GuideCategory[] newArray(int size) {
            return new GuideCategory[size];
        }
    };

    @Override
    public String getTitle() {
        return categoryTitle;
    }

    @Override
    public String getSubTitle() {
        // For example, typeInt 1 with 12 items gives "12 Texts", and typeInt 0 with 5 items gives
        // "5 Videos".
        return totalItems + " " + (getGuideType() == Guide.GuideType.TEXT ? "Texts" : "Videos");
    }

    @Override
    public String getThumbUrl() {
        return thumbnailUrl;
    }

    @Override
    public Type getObjectType() {
        return IGuide.Type.CATEGORY;
    }
}
