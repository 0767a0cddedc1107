/*
 * Shows a list of guides, either paged from the server or, when a record type is given, read
 * through a local loader. In server mode, loadMoreItems asks the Retrofit service for the next
 * page, and success or failure then updates the page count, the adapter and the saved guide list.
 * The flags mIsLoadingItems, mIsRequestPending and mIsReloadRequested work together so that a
 * reload asked for during a request waits for that response and then discards it. In record mode,
 * loader 0 fills the adapter, and paging and reloading are switched off. Loaded pages, guides and
 * the last page object survive recreation through the instance state.
 */
package com.brilalor.gameguide.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.data.GuidesProvider.GuidesTable.RecordType;
import com.brilalor.gameguide.model.Guide;
import com.brilalor.gameguide.model.Guide.GuideType;
import com.brilalor.gameguide.model.GuideCategory;
import com.brilalor.gameguide.model.GuidesList;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.model.IGuide.Type;
import com.brilalor.gameguide.model.ServerConsts;
import com.brilalor.gameguide.model.app.FragmentTab;
import com.brilalor.gameguide.net.RestUtil;
import com.brilalor.gameguide.net.requests.GuidesService;
import com.brilalor.gameguide.ui.adapter.IGuidesAdapter;
import com.brilalor.gameguide.ui.loader.GuidesLoader;
import com.brilalor.gameguide.utils.App;
import com.brilalor.gameguide.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GuidesFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<ArrayList<IGuide>>, Callback<GuidesList> {

	private static final String TAG = LogUtil.makeLogTag(GuidesFragment.class);

	public static final String EXTRA_CATEGORY = TAG + ".extra.CATEGORY";
	public static final String EXTRA_CATEGORY_TYPE = TAG + ".extra.CATEGORY_TYPE";
	public static final String EXTRA_RECORD_TYPE = TAG + ".extra.RECORD_TYPE";

	private static final String STATE_LOADED_PAGES_COUNT = TAG + ".state.LOADED_PAGES_COUNT";
	private static final String STATE_LOADED_GUIDES = TAG + ".state.LOADED_GUIDES";
	private static final String STATE_GUIDES_LIST_OBJECT = TAG + ".state.GUIDES_LIST";

	protected IGuidesAdapter mAdapter;

	private GuidesService mGuidesService;

	private GuideCategory mCategory;
	private GuideType mCategoryType;
	/**
	 * True when a guide type came in the arguments; pages are then requested by that type's number
	 * rather than by the category's server id.
	 */
	private boolean mLoadRankingGuides;

	private RecordType mRecordType;

	private int mLoadedPagesCount;
	private ArrayList<Guide> mLoadedGuidesList;
	private GuidesList mGuidesListObject;
	/**
	 * Set when a page is requested and cleared only after a page with items arrives, so it also
	 * blocks paging after a failure or an empty page.
	 */
	private boolean mIsLoadingItems;
	/**
	 * True only while a server call is outstanding; it is what makes reloadItems defer instead of
	 * starting a second request.
	 */
	private boolean mIsRequestPending;
	private boolean mIsReloadRequested;

	public static FragmentTab createTabWithCategory(GuideCategory category, int titleResourceId) {
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_CATEGORY, category);

		return new FragmentTab(GuidesFragment.class, args, titleResourceId);
	}

	public static FragmentTab createTabWithType(GuideType type, int titleResourceId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_CATEGORY_TYPE, type);

		return new FragmentTab(GuidesFragment.class, args, titleResourceId);
	}

	/**
	 * Builds on the type tab so that record lists also carry a guide type, which the loader and
	 * onItemClick need.
	 */
	public static FragmentTab createTabForRecords(RecordType recordType, GuideType guideType, int titleResourceId) {
		FragmentTab tab = createTabWithType(guideType, titleResourceId);
		tab.args.putSerializable(EXTRA_RECORD_TYPE, recordType);

		return tab;
	}

	@Override
	protected boolean canLoadMoreItems() {
		// Before any response the page object is null, so loading is allowed; after that, loading
		// continues until the count reaches the server's total, e.g. totalPages 3 with 2 loaded
		// gives true, and 3 loaded gives false.
		return (mRecordType == null &&
				(mGuidesListObject == null || mGuidesListObject.totalPages > mLoadedPagesCount));
	}

	@Override
	protected BaseAdapter getListAdapter() {
		if (mAdapter == null) {
			// The adapter is built on first use and seeded with the restored guides, so a
			// recreated fragment shows them without fetching again.
			mAdapter = new IGuidesAdapter(getActivity(), Type.GUIDE, mCategoryType);
			mAdapter.setData(getInitialItems());
		}
		return mAdapter;
	}

	@Override
	protected void onEmptyViewClicked() {
		// Only server lists can be retried, and only when the device is online.
		if (mRecordType == null &&
				App.isDeviceOnline()) {
			mIsLoadingItems = false;
			forceShowListLoading();

			reloadItems();
		}
	}

	@Override
	protected void loadMoreItems() {
		if (!isLoadingItems() && mRecordType == null) {
			mIsLoadingItems = true;
			mIsRequestPending = true;
			// The next page is one past those loaded, so the first call after a reset requests
			// page 1.
			int guideTypeInt = ServerConsts.guideTypeToInt(mCategoryType);
			int pageToLoad = mLoadedPagesCount + 1;

			if (mLoadRankingGuides) {
				mGuidesService.getGuides(guideTypeInt, pageToLoad, this);
			} else {
				// With no type argument and no record type, onCreate has ensured that a category
				// exists.
				mGuidesService.getGuides(mCategory.serverId, pageToLoad, this);
			}
		}
	}

	@Override
	protected void reloadItems() {
		// A reload while a page is on its way waits for its response, which is then dropped.
		if (mIsRequestPending) {
			mIsReloadRequested = true;
			return;
		}
		// Counters and the saved list must be reset before loading, or the next response would be
		// treated as a later page. The flag a failure or an empty page left set is cleared.
		mLoadedPagesCount = 0;
		mGuidesListObject = null;
		mLoadedGuidesList.clear();
		mIsLoadingItems = false;
		loadMoreItems();
	}

	@Override
	protected boolean supportsItemsReload() {
		return (mRecordType == null);
	}

	protected ArrayList<IGuide> getInitialItems() {
		// Returns null rather than an empty list, and otherwise a copy typed as IGuide.
		return ((mLoadedGuidesList == null || mLoadedGuidesList.size() == 0) ?
				null : new ArrayList<IGuide>(mLoadedGuidesList));
	}

	protected boolean showAdsInList() {
		return true;
	}

	@Override
	protected boolean isLoadingItems() {
		return (mRecordType == null && mIsLoadingItems);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Detail screens opened from favourites are told to drop a guide that gets unfavourited.
		boolean isFavoriteList = (RecordType.FAVORITE == mRecordType);
		if (GuideType.VIDEO == mCategoryType) {
			Bundle args = new Bundle();
			// The whole adapter list and the tapped position are passed so the detail screen can
			// move between guides; types other than video and text do nothing on a tap.
			args.putSerializable(VideoDetailsFragment.EXTRA_GUIDE_LIST, mAdapter.getData());
			args.putInt(VideoDetailsFragment.EXTRA_GUIDE_INDEX, position);
			args.putSerializable(VideoDetailsFragment.EXTRA_CATEGORY_TYPE, mCategoryType);
			args.putBoolean(VideoDetailsFragment.EXTRA_REMOVE_ON_UNFAVORITE, isFavoriteList);

			mNavController.navigateTo(VideoDetailsFragment.class, args, false, null);
		} else if (GuideType.TEXT == mCategoryType) {
			Bundle args = new Bundle();
			args.putSerializable(TextDetailsFragment.EXTRA_GUIDE_LIST, mAdapter.getData());
			args.putInt(TextDetailsFragment.EXTRA_GUIDE_INDEX, position);
			args.putBoolean(TextDetailsFragment.EXTRA_REMOVE_ON_UNFAVORITE, isFavoriteList);

			mNavController.navigateTo(TextDetailsFragment.class, args, false, null);
		}
	}

	/**
	 * LoaderManager callbacks
	 */

	@Override
	public Loader<ArrayList<IGuide>> onCreateLoader(int id, Bundle args) {
		GuidesLoader loader = new GuidesLoader(getActivity(), mRecordType, mCategoryType);
		// The throttle limits how often reloaded data is delivered when the underlying records
		// change quickly.
		loader.setUpdateThrottle(500); // Delay 500ms

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<IGuide>> loader, ArrayList<IGuide> data) {
		// Loader results replace the adapter contents wholesale; there is no paging in record
		// mode.
		mAdapter.setData(data);
		onItemsLoaded();
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<IGuide>> loader) {
		mAdapter.clear();
		onItemsLoaded();
	}

	/**
	 * Lifecycle callbacks
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mCategory = getArguments().getParcelable(EXTRA_CATEGORY);
			mCategoryType = (GuideType) getArguments().getSerializable(EXTRA_CATEGORY_TYPE);
			mRecordType = (RecordType) getArguments().getSerializable(EXTRA_RECORD_TYPE);
		}

		// Computed before the category overwrites mCategoryType below, so it reflects only whether
		// a type argument was passed.
		mLoadRankingGuides = (mCategoryType != null);

		if (mCategory == null && mCategoryType == null && mRecordType == null) {
			throw new IllegalArgumentException("Cannot create Fragment without a valid GuideCategory or GuideType object");
		}

		if (mCategory != null) {
			mCategoryType = mCategory.getGuideType();
		}

		// Restored paging state takes the place of a fresh start, so the next request continues
		// after the last saved page.
		if (savedInstanceState != null) {
			mLoadedPagesCount = savedInstanceState.getInt(STATE_LOADED_PAGES_COUNT);
			mGuidesListObject = savedInstanceState.getParcelable(STATE_GUIDES_LIST_OBJECT);
			mLoadedGuidesList = savedInstanceState.getParcelableArrayList(STATE_LOADED_GUIDES);
		}

		if (mLoadedGuidesList == null) {
			mLoadedGuidesList = new ArrayList<Guide>(20);
		}
	}

	@Override
	protected void setActionBarTitle(ActionBar ab) {
		if (mCategory != null) {
			ab.setDisplayShowTitleEnabled(true);
			ab.setSubtitle(
					(GuideType.TEXT == mCategoryType ? R.string.ab_title_text_guide : R.string.ab_title_video_guide));
			ab.setTitle(mCategory.categoryTitle);
		} else {
			super.setActionBarTitle(ab);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mGuidesService = RestUtil.createService(GuidesService.class);

		if (mRecordType != null) {
			setEmptyImage(RecordType.FAVORITE == mRecordType ? R.drawable.nofav : R.drawable.nohist);
		} else {
			setEmptyImage(R.drawable.noconnection);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mRecordType != null) {
			forceShowListLoading();

			// Restarting rather than initialising the loader discards earlier results, so the
			// records are read again each time the activity is created.
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration is limited to the resumed period; being sticky, it also receives the most
		// recent event of each type that was posted before registration.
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

		// These three values are read back in onCreate.
		outState.putInt(STATE_LOADED_PAGES_COUNT, mLoadedPagesCount);
		outState.putParcelableArrayList(STATE_LOADED_GUIDES, mLoadedGuidesList);
		outState.putParcelable(STATE_GUIDES_LIST_OBJECT, mGuidesListObject);
	}

	/**
	 * Service callbacks
	 */

	@Override
	public void success(GuidesList guidesList, Response response) {
		// The pending flag is cleared first so that the deferred reload below can start a new
		// request instead of being deferred again.
		mIsRequestPending = false;
		if (mIsReloadRequested) {
			mIsReloadRequested = false;
			reloadItems();
			return;
		}
		// Stored even for an empty page, so canLoadMoreItems uses its totalPages.
		mGuidesListObject = guidesList;
		if (guidesList.getItemsList() == null) {
			onItemsLoaded();
			// A page with no items leaves the flag set, so no further pages are requested until
			// a reload clears it.
			mIsLoadingItems = true;
		} else {
			mLoadedPagesCount++;
			// The first page after a start or reload replaces whatever the adapter held (the count
			// has just become 1), and later pages are appended.
			if (mAdapter.isEmpty() || mLoadedPagesCount == 1) {
				mAdapter.setData(new ArrayList<IGuide>(guidesList.getItemsList()));
			} else {
				mAdapter.addItems(new ArrayList<IGuide>(guidesList.getItemsList()));
			}
			// Kept alongside the adapter so the loaded guides can be saved in the instance state.
			mLoadedGuidesList.addAll(guidesList.getItemsList());

			onItemsLoaded();
			mIsLoadingItems = false;
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// A failure ends the request the same way as a success, including running a reload that
		// was waiting on it.
		mIsRequestPending = false;
		if (mIsReloadRequested) {
			mIsReloadRequested = false;
			reloadItems();
			return;
		}
		onItemsLoaded();
		// As with an empty page, the flag stays set after a failed request, so paging stops until
		// the empty view is tapped or the list is pulled to refresh.
		mIsLoadingItems = true;
	}
}
