/*
 * Carries what is needed to create one tab's fragment later, so a list of tabs can be put into a
 * Bundle or Parcel and rebuilt.
 */
package com.brilalor.gameguide.model.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilalor.gameguide.ui.fragment.BaseFragment;

/**
 * One tab of a TabsFragment: the fragment class to create, its arguments and the title resource.
 * The class goes into the parcel by name.
 */
public class FragmentTab implements Parcelable {
    public Class<? extends BaseFragment> fragment;
    public Bundle args;
    public int titleResId;

    public FragmentTab(Class<? extends BaseFragment> fragment, Bundle args, int titleResId) {
        this.fragment = fragment;
        this.args = args;
        this.titleResId = titleResId;
    }

    @SuppressWarnings("unchecked")
    protected FragmentTab(Parcel in) {
        try {
            // Resolves the name written by writeToParcel. A name with no matching class fails with
            // IllegalStateException, and the cast is not checked against BaseFragment here.
            fragment = (Class<? extends BaseFragment>) Class.forName(in.readString());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Reading with the app's class loader lets Parcelable values inside args be rebuilt.
        args = in.readBundle(FragmentTab.class.getClassLoader());
        titleResId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor reads: class name, arguments, title resource.
        dest.writeString(fragment.getName());
        dest.writeBundle(args);
        dest.writeInt(titleResId);
    }

    public static final Parcelable.Creator<FragmentTab> CREATOR = new Parcelable.Creator<FragmentTab>() {
        @Override
        public FragmentTab createFromParcel(Parcel in) {
            return new FragmentTab(in);
        }

        @Override
        public FragmentTab[] newArray(int size) {
            return new FragmentTab[size];
        }
    };
}
