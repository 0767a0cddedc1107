/*
 * Backs a fragment pager with a list of FragmentTab entries, each giving a fragment class, its
 * arguments and a title resource. Adding or replacing tabs notifies the pager, and getItem builds
 * a new fragment from the tab's class whenever the pager asks for one. Ids and page titles are
 * both derived from the tab's title resource.
 */
package com.brilalor.gameguide.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brilalor.gameguide.model.app.FragmentTab;
import com.brilalor.gameguide.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Locale;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<FragmentTab> mTabs;

    private Context mContext;

    public TabsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        // Initial capacity of three; the list grows if more tabs are added.
        mTabs = new ArrayList<FragmentTab>(3);
    }

    public void addTab(FragmentTab tab) {
        mTabs.add(tab);
        notifyDataSetChanged();
    }

    public void addTabs(ArrayList<FragmentTab> tabs) {
        mTabs.addAll(tabs);
        notifyDataSetChanged();
    }

    /**
     * Clearing first and then delegating to addTabs results in a single notification for the new
     * set.
     */
    public void replaceTabs(ArrayList<FragmentTab> tabs) {
        mTabs.clear();
        addTabs(tabs);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        try {
            FragmentTab tab = mTabs.get(position);
            fragment = tab.fragment.newInstance();
            fragment.setArguments(tab.args);
        } catch (Exception e) {
            e.printStackTrace();
            fragment = null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    /**
     * FragmentPagerAdapter keys cached fragments by this id: the title in the high 32 bits and the
     * position in the low ones, so two tabs share it only with the same title at the same place.
     */
    @Override
    public long getItemId(int pos) {
        return ((long) mTabs.get(pos).titleResId << 32) + pos;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // The title string is upper-cased using the device's default locale.
        return mContext.getString(mTabs.get(pos).titleResId).toUpperCase(Locale.getDefault());
    }
}
