package com.brilalor.gameguide.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.model.CategoriesList;
import com.brilalor.gameguide.model.Guide;
import com.brilalor.gameguide.model.GuideCategory;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.model.ServerConsts;
import com.brilalor.gameguide.model.app.FragmentTab;
import com.brilalor.gameguide.net.RestUtil;
import com.brilalor.gameguide.net.requests.CategoriesService;
import com.brilalor.gameguide.ui.adapter.IGuidesAdapter;
import com.brilalor.gameguide.utils.App;
import com.brilalor.gameguide.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Displays a list of categories in a list. It can scroll indefinitely
 * and load more results as they are consumed. The categories are identified
 * by the Guide.GuideType object that is passed in the fragment arguments 
 * (should be used when instantiating the fragment).
 * 
 */
public class CategoriesFragment extends BaseListFragment implements Callback<CategoriesList> {

	private static final String TAG = LogUtil.makeLogTag(CategoriesFragment.class);
	
	/**
	 * Keys are prefixed with TAG so they do not clash with other entries in a shared Bundle.
	 */
	public static final String EXTRA_CATEGORY_TYPE = TAG + ".extra.CATEGORY_TYPE";
	
	private static final String STATE_CATEGORIES_LIST_OBJECT = TAG + ".state.CATEGORIES_LIST";
	private static final String STATE_LOADED_CATEGORIES = TAG + ".state.LOADED_CATEGORIES";
	private static final String STATE_LOADED_PAGES_COUNT = TAG + ".state.LOADED_PAGES_COUNT";

	private Guide.GuideType mCategoryType;
	private CategoriesService mCategoriesService;
	private CategoriesList mCategoriesListObject;
	private ArrayList<GuideCategory> mLoadedCategories;
	private int mLoadedPagesCount = 0;
	private boolean mIsLoadingItems;
	private boolean mIsRequestPending;
	private boolean mIsReloadRequested;
	private IGuidesAdapter mAdapter;
	
	/**
	 * Builds the tab with the type that onCreate requires; without that type, onCreate throws.
	 */
	public static FragmentTab createTabWithType(Guide.GuideType type, int titleResourceId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_CATEGORY_TYPE, type);
		return new FragmentTab(CategoriesFragment.class, args, titleResourceId);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			mCategoryType = (Guide.GuideType)getArguments().getSerializable(EXTRA_CATEGORY_TYPE);
		}
		if(mCategoryType == null) {
			throw new IllegalArgumentException("GuideType extra must be set in the fragment arguments");
		}
		if(savedInstanceState != null) {
			// Restores the paging state, so a recreated fragment continues at the next page
			// instead of page 1.
			mCategoriesListObject = savedInstanceState.getParcelable(STATE_CATEGORIES_LIST_OBJECT);
			mLoadedCategories = savedInstanceState.getParcelableArrayList(STATE_LOADED_CATEGORIES);
			mLoadedPagesCount = savedInstanceState.getInt(STATE_LOADED_PAGES_COUNT);
		}
		// Never null after this, which reloadItems and success rely on.
		if (mLoadedCategories == null) {
			mLoadedCategories = new ArrayList<GuideCategory>(20);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    // Must exist before BaseListFragment.onActivityCreated, which may request the first page.
	    mCategoriesService = RestUtil.createService(CategoriesService.class);
		super.onViewCreated(view, savedInstanceState);
        setEmptyImage(R.drawable.noconnection);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A sticky registration delivers the last NetworkConnectionEvent at once on resume. It is
		// paired with the unregister in onPause.
		EventBus.getDefault().registerSticky(this); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_CATEGORIES_LIST_OBJECT, mCategoriesListObject);
		outState.putParcelableArrayList(STATE_LOADED_CATEGORIES, mLoadedCategories);
		outState.putInt(STATE_LOADED_PAGES_COUNT, mLoadedPagesCount);
	}

	@Override
	protected boolean canLoadMoreItems() {
		// Before the first response the page count is unknown, so loading is allowed. Example:
		// with totalPages 3 and 3 pages loaded, loading stops.
		return (mCategoriesListObject == null || mCategoriesListObject.totalPages > mLoadedPagesCount);
	}

	@Override
	protected BaseAdapter getListAdapter() {
		if(mAdapter == null) {
			mAdapter = new IGuidesAdapter(getActivity(), IGuide.Type.CATEGORY, null);
			// Refills a newly created adapter with the categories restored after recreation.
			if (mLoadedCategories != null && mLoadedCategories.size() != 0) {
				mAdapter.setData(new ArrayList<IGuide>(mLoadedCategories));
			}
		}
		return mAdapter;
	}

	@Override
	protected void onEmptyViewClicked() {
		if (App.isDeviceOnline()) {
			// Clears the flag left set by a failure or a null response; otherwise loadMoreItems
			// would do nothing.
			mIsLoadingItems = false;
			forceShowListLoading();
			reloadItems();
		}
	}
	
	@Override
	protected void loadMoreItems() {
		// Prevents overlapping requests. The flag is cleared only by a successful response with
		// data or by a reload.
		if(!isLoadingItems()) {
			mIsLoadingItems = true;
			mIsRequestPending = true;
			int guideTypeInt = ServerConsts.guideTypeToInt(mCategoryType);
			// Pages are numbered from 1: after 2 loaded pages, page 3 is requested.
			int pageToLoad = mLoadedPagesCount + 1;
			mCategoriesService.getCategories(guideTypeInt, pageToLoad, this);
		}
	}
	
	@Override
    protected void reloadItems() {
		// A reload while a page is on its way waits for its response, which is then dropped.
		if (mIsRequestPending) {
			mIsReloadRequested = true;
			return;
		}
		mLoadedPagesCount = 0;
		mCategoriesListObject = null;
		// The adapter keeps its rows until page 1 arrives; success then replaces them because
		// mLoadedPagesCount becomes 1.
		mLoadedCategories.clear();
		// Clears the flag that a failure or a null response left set.
		mIsLoadingItems = false;
		loadMoreItems();
    }
	
	@Override
	protected boolean supportsItemsReload() {
		return true;
	}
	
	@Override
	protected boolean isLoadingItems() {
		return mIsLoadingItems;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IGuide item = mAdapter.getItem(position);

		Bundle args = new Bundle();
		args.putParcelable(GuidesFragment.EXTRA_CATEGORY, (GuideCategory)item);
		mNavController.navigateTo(GuidesFragment.class, args, false, null);
	}

	@Override
	public void success(CategoriesList categoriesList, Response response) {
		mIsRequestPending = false;
		if (mIsReloadRequested) {
			mIsReloadRequested = false;
			reloadItems();
			return;
		}
		mCategoriesListObject = categoriesList;
		
		/*
		 *  The server may send back a null categories list; in that case
		 *  loading stops until the list is reloaded.
		 */
		if(categoriesList.categories == null) {
			onItemsLoaded();
			mIsLoadingItems = true;
		}
		else {
			mLoadedPagesCount++;
			// Page 1 replaces all rows, which covers a reload; later pages are appended.
			if (mAdapter.isEmpty() || mLoadedPagesCount == 1) {
				mAdapter.setData(new ArrayList<IGuide>(categoriesList.categories));	
			} else {
				mAdapter.addItems(new ArrayList<IGuide>(categoriesList.categories));
			}
			mLoadedCategories.addAll(categoriesList.categories);
			mCategoriesListObject = categoriesList;
			onItemsLoaded();
			mIsLoadingItems = false;
		}
	}

	@Override
	public void failure(RetrofitError error) {
		mIsRequestPending = false;
		if (mIsReloadRequested) {
			mIsReloadRequested = false;
			reloadItems();
			return;
		}
		// The flag stays set, so scrolling requests no more pages. Tapping the empty image while
		// online, or pulling to refresh, starts loading again.
		onItemsLoaded();
		mIsLoadingItems = true;
	}
}
