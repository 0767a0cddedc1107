/*
 * Keeps an ArrayList as the data behind an Android list adapter and leaves row views and ids to
 * subclasses. The list may be null, and getCount then reports zero. setData and both addItems
 * overloads pass the number of items they supplied to onNewItemsAdded and then notify observers so
 * the list redraws. removeItem notifies only when it actually removed something.
 */
package com.brilalor.gameguide.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<E> extends BaseAdapter {

    protected LayoutInflater mInflater;

    protected ArrayList<E> mItems;

    protected BaseListAdapter(Context context, ArrayList<E> items) {
        // With no context the inflater stays null, so subclasses relying on it need a context.
        if (context != null) {
            mInflater = LayoutInflater.from(context);
        }

        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public E getItem(int i) {
        return mItems.get(i);
    }

    public ArrayList<E> getData() {
        return mItems;
    }

    /**
     * A null argument is ignored. An old list other than data is emptied before the new one
     * replaces it, and the hook receives data.size() before views refresh.
     */
    public void setData(ArrayList<E> data) {
        if (data != null) {
            if (mItems != null && mItems != data) {
                mItems.clear();
            }
            mItems = data;
            onNewItemsAdded(data.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the removed item, or null when the list is null or the index is out of range; views
     * refresh only when something was removed.
     */
    public E removeItem(int i) {
        E itemRemoved = null;
        if (mItems != null && i >= 0 && i < mItems.size()) {
            itemRemoved = mItems.remove(i);
            notifyDataSetChanged();
        }
        return itemRemoved;
    }

    /**
     * Appends to the current list, or first creates one sized to the incoming items; the hook
     * receives the count added, not the new total.
     */
    public void addItems(ArrayList<E> items) {
        if (items != null) {
            if (mItems == null) {
                mItems = new ArrayList<>(items.size());
            }
            mItems.addAll(items);
            onNewItemsAdded(items.size());
            notifyDataSetChanged();
        }
    }

    public void addItems(E... items) {
        if (items != null) {
            if (mItems == null) {
                mItems = new ArrayList<>(items.length);
            }
            for (int i = 0; i < items.length; i++) {
                mItems.add(items[i]);
            }
            onNewItemsAdded(items.length);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing by default; subclasses can override it to react to each batch.
     */
    protected void onNewItemsAdded(int numberOfNewItems) {
    }
}
