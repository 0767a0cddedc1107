/*
 * Hosts a list of fragment tabs in a ViewPager with a sliding tab strip, taking the tabs and an
 * optional action bar title from the arguments that newInstance builds. onCreate reads and checks
 * the arguments, and onViewCreated creates the pager adapter, gives it the tabs and attaches the
 * strip. An empty title leaves the action bar to the base class.
 */
package com.brilalor.gameguide.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.model.app.FragmentTab;
import com.brilalor.gameguide.ui.adapter.TabsPagerAdapter;
import com.brilalor.gameguide.ui.view.SlidingTabLayout;
import com.brilalor.gameguide.utils.LogUtil;

import java.util.ArrayList;

public class TabsFragment extends BaseFragment {

	private static final String TAG = LogUtil.makeLogTag(TabsFragment.class);

	public static final String EXTRA_TABS = TAG + ".extra.TABS";

	private static final String EXTRA_TITLE = TAG + ".extra.TITLE";

	private ViewPager mViewPager;
	private TabsPagerAdapter mPagerAdapter;
	private SlidingTabLayout mSlidingTabLayout;

	private ArrayList<FragmentTab> mFragmentTabs;
	private String mAbTitle;

	public static TabsFragment newInstance(ArrayList<FragmentTab> tabs, String title) {
		TabsFragment fr = new TabsFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(EXTRA_TABS, tabs);
		args.putString(EXTRA_TITLE, title);
		fr.setArguments(args);

		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mFragmentTabs = getArguments().getParcelableArrayList(EXTRA_TABS);
			mAbTitle = getArguments().getString(EXTRA_TITLE);
		}

		// Any missing or empty tab list makes creation fail at once rather than showing an empty
		// pager.
		if (mFragmentTabs == null || mFragmentTabs.size() == 0) {
			throw new IllegalArgumentException ("Cannot create Fragment without a FragmentTab list");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabs, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mViewPager = (ViewPager) view.findViewById(R.id.vp_tabs);

		// The child fragment manager makes the tab fragments children of this fragment, so they
		// are managed together with it.
		mPagerAdapter = new TabsPagerAdapter(getActivity(), getChildFragmentManager());
		mPagerAdapter.addTabs(mFragmentTabs);
		mViewPager.setAdapter(mPagerAdapter);

		mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		// The strip is coloured from the app's configured colours before it is bound to the pager.
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.config_primary_color));
		mSlidingTabLayout.setTabTextColor(getResources().getColor(R.color.config_tab_text));
		mSlidingTabLayout.setViewPager(mViewPager);
	}

	@Override
	protected void setActionBarTitle(ActionBar ab) {
		if (TextUtils.isEmpty(mAbTitle)) {
			super.setActionBarTitle(ab);
		} else {
			ab.setDisplayShowTitleEnabled(true);
			ab.setTitle(mAbTitle);
			// The subtitle is cleared so one set earlier on the shared action bar, such as the
			// guide type GuidesFragment shows, does not remain.
			ab.setSubtitle(null);
		}
	}
}
