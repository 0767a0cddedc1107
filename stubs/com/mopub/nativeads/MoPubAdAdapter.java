/*
 * Stand-in for the MoPub native-ad SDK's MoPubAdAdapter (ads are not rebuilt here). It shows the
 * wrapped adapter's rows unchanged, follows its data changes and places no ad.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class MoPubAdAdapter extends BaseAdapter {
    private final Adapter mOriginalAdapter;

    public MoPubAdAdapter(Context context, Adapter originalAdapter) {
        mOriginalAdapter = originalAdapter;
        mOriginalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * MoPub keeps the renderer; this stub ignores it.
     */
    public void registerAdRenderer(MoPubStaticNativeAdRenderer adRenderer) {
    }

    /**
     * MoPub's loadAds fetches ads and inserts them among rows; this empty body adds none, so
     * positions equal the wrapped adapter's.
     */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    @Override
    public int getCount() {
        return mOriginalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mOriginalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mOriginalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mOriginalAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mOriginalAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mOriginalAdapter.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mOriginalAdapter.getView(position, convertView, parent);
    }
}
