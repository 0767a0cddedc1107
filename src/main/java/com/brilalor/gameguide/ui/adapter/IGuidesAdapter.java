/*
 * Shows IGuide items in a list by handing view types, type count and row views to a
 * GuidesViewBuilder chosen once in the constructor from the item and guide types. The adapter
 * starts with no list, so items arrive through the base class's setData or addItems.
 */
package com.brilalor.gameguide.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.gameguide.model.Guide;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.ui.adapter.builder.GuidesViewBuilder;

public class IGuidesAdapter extends BaseListAdapter<IGuide> {

    private GuidesViewBuilder mViewsBuilder;

    public IGuidesAdapter(Context context, IGuide.Type itemsType, Guide.GuideType guideType) {
        super(context, null);
        mViewsBuilder = GuidesViewBuilder.createViewBuilder(context, itemsType, guideType);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids are positions, which move to other items when the data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewsBuilder.getItemType(getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        return mViewsBuilder.getItemTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mViewsBuilder.getView(getItem(position), convertView, parent);
    }

    /**
     * Empties the current list in place, so a list earlier passed to setData is emptied too; with
     * no list, nothing is notified.
     */
    public void clear() {
        if (mItems != null) {
            mItems.clear();
            notifyDataSetChanged();
        }
    }
}
