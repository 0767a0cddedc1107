/*
 * Base for list screens that page in items as the user scrolls. Subclasses supply the adapter, say
 * whether more can load and whether a load is running, and start each page request. onCreateView
 * builds the list, its empty view, a hidden loading footer and an ad-wrapping adapter.
 * onActivityCreated then asks for the first page if the adapter is empty. The scroll listener asks
 * for further pages near the end, pull-to-refresh calls reloadItems, and subclasses call
 * onItemsLoaded when a page arrives.
 */
package com.brilalor.gameguide.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brilalor.gameguide.R;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

public abstract class BaseListFragment extends BaseFragment 
	implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	private ProgressBar mEmptyProgressView;
	private ImageView mEmptyImageView;
	private ProgressBar mLoadingProgressView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
    /**
     * Final so every subclass gets the same view wiring; a layout from getLayoutResourceId must
     * contain lv_content and lv_empty_view, with pb_list_empty and iv_list_empty inside it, while
     * swipe_refresh_layout is optional.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
    	View fragmentView = inflater.inflate(getLayoutResourceId(), null);
    	mSwipeRefreshLayout = (SwipeRefreshLayout)fragmentView.findViewById(R.id.swipe_refresh_layout);
    	if(mSwipeRefreshLayout != null) {
    		// Pull-to-refresh is turned off for subclasses that cannot reload.
    		mSwipeRefreshLayout.setEnabled(supportsItemsReload());
    		mSwipeRefreshLayout.setOnRefreshListener(this);
    	}
		ListView lv = (ListView) fragmentView.findViewById(R.id.lv_content);
		lv.setOnItemClickListener(this);
		
		setScrollListener(lv);

		View emptyView = fragmentView.findViewById(R.id.lv_empty_view);
		mEmptyProgressView =  (ProgressBar)emptyView.findViewById(R.id.pb_list_empty);
		mEmptyImageView =  (ImageView)emptyView.findViewById(R.id.iv_list_empty);
		setupEmptyViewClickListener();
		lv.setEmptyView(emptyView);
		
        View loadingView = inflater.inflate(R.layout.list_footer_loading, lv, false);
		mLoadingProgressView = (ProgressBar) loadingView.findViewById(R.id.pb_list_loading);
		mLoadingProgressView.setVisibility(View.GONE);
		// Added as a non-selectable footer with no data; it stays hidden until
		// internalLoadMoreItems shows it for pages after the first.
		lv.addFooterView(loadingView, null, false);
		
        // getListAdapter is called here, before onActivityCreated, so subclasses must be able to
        // build their adapter during view creation.
        MoPubAdAdapter adAdapter = getAdsAdapter(getListAdapter());
		lv.setAdapter(adAdapter);
		
		return fragmentView;
    }

	private MoPubAdAdapter getAdsAdapter(BaseAdapter originalAdapter) {
		MoPubAdAdapter adAdapter =
                new MoPubAdAdapter(getActivity(), originalAdapter);

		// Set up a native ad request and renderer to render them.
		final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
				RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE);
		// Ads are requested with only title, text and icon, the same three fields bound in the ad
		// row layout below.
		RequestParameters requestParameters =
				new RequestParameters.Builder().desiredAssets(desiredAssets).build();


		// Set up your renderer to render ads.
		ViewBinder viewBinder = new ViewBinder.Builder(R.layout.item_guide_ad)
				.iconImageId(R.id.native_ad_icon_image)
				.titleId(R.id.native_ad_title)
				.textId(R.id.native_ad_text)
				.build();
		MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
		adAdapter.registerAdRenderer(adRenderer);

		adAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID", requestParameters);
		return adAdapter;
	}

	/**
     * Setup a listener on the empty view image 
     */
    private void setupEmptyViewClickListener() {
    	mEmptyImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEmptyViewClicked();
			}
		});
    }
    
    protected void onEmptyViewClicked() {
    	// default is empty implementation. Override if something
    	// should happen when the empty view image is clicked.
    }
    
    private void setScrollListener(final ListView lv) {
    	
    		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
	            @Override 
	            public void onScrollStateChanged(AbsListView view, int scrollState) { }

	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                                 int totalItemCount) {

	                // No new load starts while one is running or when the fragment has no view.
	                if (!isLoadingItems() && getView() != null) {
	                	// Loads the next page once the last visible row is within two rows of the
	                	// end; e.g. 8 rows from index 10 with 19 total gives 20 > 19, so loading
	                	// starts.
	                	if (firstVisibleItem + visibleItemCount + 2 > totalItemCount) {
	                		internalLoadMoreItems();
	                	}
	                }
	            }
	        });
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

    	// Start loading if the list is empty; hide the progress if nothing is being loaded
		if(!getListAdapter().isEmpty() || !internalLoadMoreItems()) {
			// Runs when the adapter already has items or the subclass allows no more loading;
			// otherwise the empty progress is left until onItemsLoaded.
			showProgressEmptyView(false);
		}
    }
    
	protected void setEmptyImage(final int resource) {
		if (mEmptyImageView != null) {
			mEmptyImageView.setImageResource(resource);
		}
	}
	
	private boolean internalLoadMoreItems() {
		boolean canLoadMoreItems = canLoadMoreItems();
		if(canLoadMoreItems) {
			// The footer spinner shows only when items already exist; for the first page the empty
			// view is on screen instead.
			mLoadingProgressView.setVisibility(
					getListAdapter().isEmpty() ? View.GONE : View.VISIBLE);
			loadMoreItems();
		}
		// Returns what canLoadMoreItems said, not whether loadMoreItems actually sent a request.
		return canLoadMoreItems;
	}
	
	protected abstract boolean supportsItemsReload();
	protected abstract BaseAdapter getListAdapter();
	/**
	 * Must be true while a page request runs; the scroll listener relies on it to avoid
	 * overlapping loads.
	 */
	protected abstract boolean isLoadingItems();
	/**
	 * Returning false stops scroll-driven loads and lets onActivityCreated hide the empty
	 * progress.
	 */
	protected abstract boolean canLoadMoreItems();
	protected abstract void loadMoreItems();
	
	/**
	 * Resets all data and starts loading it again
	 */
	protected abstract void reloadItems();
	
	/**
	 * Override to use another layout that keeps the same view ids.
	 */
	protected int getLayoutResourceId() {
		return R.layout.fragment_list;
	}
	
	/**
	 * Call this to notify that list items load is done
	 */
	protected final void onItemsLoaded() {
		showProgressEmptyView(false);
	}
	
	/**
	 * Call this in case of a connection lost or any other event we want to 
	 * re-display the loading view again
	 */
	protected final void forceShowListLoading() {
		showProgressEmptyView(true);
	}
	
	/**
	 * With show true the empty view is in its loading state, with spinner on and image off; with
	 * show false the spinner goes and the image appears only for an empty adapter. The footer
	 * spinner is hidden either way.
	 */
	private void showProgressEmptyView(final boolean show) {
		mEmptyProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoadingProgressView.setVisibility(View.GONE);
		if (mEmptyImageView != null) {
			mEmptyImageView.setVisibility( show ? View.GONE : (getListAdapter().isEmpty() ? View.VISIBLE : View.GONE) );
		}
		setRefreshing(show);
	}
	
	@Override
	public void onRefresh() {
		reloadItems();
	}
	
	/**
	 * Only ever stops the refresh animation, since starting it is left to the swipe gesture; while
	 * refreshing, the layout's parents are asked not to intercept touches.
	 */
	private void setRefreshing(boolean isRefreshing) {
		if(mSwipeRefreshLayout != null) {
			if(!isRefreshing) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			mSwipeRefreshLayout.requestDisallowInterceptTouchEvent(isRefreshing);
		}
	}
}
