/*
 * Holds a categories response page as Gson maps it from total_pages and categories, and parcels
 * the same two fields so it can travel in a Bundle.
 */
package com.brilalor.gameguide.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of categories.
 */
public class CategoriesList implements Parcelable {
    @SerializedName("total_pages")
    public int totalPages;

    @SerializedName("categories")
    public ArrayList<GuideCategory> categories;

    /**
     * Reads in the order writeToParcel writes: the page count, then the typed list. Changing one
     * side alone corrupts the read.
     */
    protected CategoriesList(Parcel in) {
        totalPages = in.readInt();
        categories = in.createTypedArrayList(GuideCategory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalPages);
        dest.writeTypedList(categories);
    }

    public static final Parcelable.Creator<CategoriesList> CREATOR = new Parcelable.Creator<CategoriesList>() {
        @Override
        public CategoriesList createFromParcel(Parcel in) {
            return new CategoriesList(in);
        }

        @Override
        public CategoriesList[] newArray(int size) {
            return new CategoriesList[size];
        }
    };
}
