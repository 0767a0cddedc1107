/*
 * Shows a list of video guides passed in the arguments, with a thumbnail and duration of the
 * selected one above it. Tapping the thumbnail opens the player for that guide. List handling
 * comes from GuidesFragment, and the overrides here keep it to the supplied items only: no reload,
 * no ads and no loading more. selectItem ties the list's checked row, the thumbnail, the duration
 * text and the favorite lookup to mGuideIndex. Next, unfavorite and row taps all move the
 * selection through it.
 */
package com.brilalor.gameguide.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.VideoPlayerActivity;
import com.brilalor.gameguide.data.GuidesProviderHelper;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.model.VideoGuide;
import com.brilalor.gameguide.ui.view.ProgressImageView;
import com.brilalor.gameguide.utils.Analytics;
import com.brilalor.gameguide.utils.LogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoDetailsFragment extends GuidesFragment {

    private static final String TAG = LogUtil.makeLogTag(VideoDetailsFragment.class);

    public static final String EXTRA_GUIDE_LIST = TAG + ".extra.GUIDE_LIST";
    public static final String EXTRA_GUIDE_INDEX = TAG + ".extra.GUIDE_INDEX";
    public static final String EXTRA_REMOVE_ON_UNFAVORITE = TAG + ".extra.REMOVE_ON_UNFAVORITE";

    /**
     * Thumbnail height is width divided by this; a 1080 px wide thumbnail gets (int)(1080/1.77) =
     * 610 px.
     */
    private static final float VIDEO_RATIO = 1.77f;
    private static final long FAVORITE_CHECK_DELAY = 350;

    private ArrayList<IGuide> mGuidesList;
    private int mGuideIndex;
    private boolean mRemoveFromListOnUnfavorite;

    private ListView mListView;
    private TextView mVideoLength;
    private ProgressImageView mYoutubeThumb;

    private Handler mHandler;
    private MenuItem mFavoriteMenuItem;
    private boolean mIsCurrentInFavorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read and checked before super.onCreate, so mGuidesList is already set when
        // any superclass code in onCreate runs, including a call to getInitialItems.
        if (getArguments() != null) {
            mGuidesList = (ArrayList<IGuide>) getArguments().getSerializable(EXTRA_GUIDE_LIST);
            mGuideIndex = getArguments().getInt(EXTRA_GUIDE_INDEX, -1);
            mRemoveFromListOnUnfavorite = getArguments().getBoolean(EXTRA_REMOVE_ON_UNFAVORITE, false);
        }
        if (mGuidesList == null || mGuidesList.size() == 0 || mGuideIndex == -1) {
            throw new IllegalArgumentException("Mandatory extra not set in the arguments");
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mGuideIndex = savedInstanceState.getInt(EXTRA_GUIDE_INDEX, mGuideIndex);
        }
        // Needed so onCreateOptionsMenu and onOptionsItemSelected get called for this fragment.
        setHasOptionsMenu(true);
        mHandler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView)view.findViewById(R.id.lv_content);

        mVideoLength = (TextView)view.findViewById(R.id.tv_youtube_video_length);
        mYoutubeThumb = (ProgressImageView)view.findViewById(R.id.iv_youtube_video_thumb);
        mYoutubeThumb.setProgressView(view.findViewById(R.id.pb_youtube_thumb));
        // Passes the guide at the current index, read at tap time, to the player activity.
        mYoutubeThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.EXTRA_VIDEO_GUIDE, getVideoGuide(mGuideIndex));
                getActivity().startActivity(intent);
            }
        });

        // The thumbnail's width is known only after layout, so the height is set from it in the
        // first layout pass that reports a positive width.
        mYoutubeThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mYoutubeThumb.getWidth() > 0) {
                    ViewGroup.LayoutParams lp = mYoutubeThumb.getLayoutParams();
                    lp.width = mYoutubeThumb.getWidth();
                    lp.height = (int)(lp.width/VIDEO_RATIO);
                    mYoutubeThumb.setLayoutParams(lp);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself once it has sized the thumbnail, so later
                        // layouts don't resize it again; older platform versions only offer the
                        // differently named removal method.
                        mYoutubeThumb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mYoutubeThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and thumbnail views exist by now, so the first selection can bind them.
        selectItem(mGuideIndex);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.video_details, menu);
        mFavoriteMenuItem = menu.findItem(R.id.menu_item_video_favorite);
        if (mGuidesList.size() == 1) {
            menu.findItem(R.id.menu_item_video_next).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_item_video_next == item.getItemId()) {
            // The index may pass the end here; selectItem wraps it back to 0.
            mGuideIndex++;
            selectItem(mGuideIndex);
            return true;
        } else if (R.id.menu_item_video_favorite == item.getItemId()) {
            setGuideAsFavorite(!mIsCurrentInFavorites);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_GUIDE_INDEX, mGuideIndex);
    }

    /**
     * Disables the favorite item with the not-favorite icon until the delayed lookup runs, and
     * cancels any lookup still pending for an earlier selection.
     */
    private void checkIfItemIsInFavorites() {
        mHandler.removeCallbacks(mFavoriteCheckRunnable);
        if (mFavoriteMenuItem != null) {
            mFavoriteMenuItem.setEnabled(false);
            mFavoriteMenuItem.setIcon(R.drawable.config_ic_action_not_important);
        }
        mHandler.postDelayed(mFavoriteCheckRunnable, FAVORITE_CHECK_DELAY);
    }

    /**
     * Changes the icon at once, then writes to the provider; if removal reports failure, the state
     * and icon are set back to favorite.
     */
    private void setGuideAsFavorite(boolean addToFavorites) {
        mIsCurrentInFavorites = addToFavorites;
        mFavoriteMenuItem.setIcon(addToFavorites ? R.drawable.config_ic_action_important :
                R.drawable.config_ic_action_not_important);
        ContentResolver cr = getActivity().getContentResolver();
        VideoGuide guide = getVideoGuide(mGuideIndex);
        if (addToFavorites) {
            GuidesProviderHelper.addToFavorites(cr, guide);
            Analytics.trackVideoFavourited();
        } else {
            if (!GuidesProviderHelper.removeGuideFromFavorites(cr, guide)) {
                mIsCurrentInFavorites = true;
                mFavoriteMenuItem.setIcon(R.drawable.config_ic_action_important);
            }
        }
        // In remove-on-unfavorite mode the row is dropped from the adapter and the previous index
        // is selected, for example index 2 becomes 1. Index 0 becomes -1, which selectItem clamps
        // to 0. The last remaining row closes the screen instead.
        if (!mIsCurrentInFavorites && mRemoveFromListOnUnfavorite) {
            if (mAdapter.getCount() == 1) {
                mNavController.goBack();
            } else {
                mAdapter.removeItem(mGuideIndex);
                mGuideIndex--;
                selectItem(mGuideIndex);
            }
        }
    }

    /**
     * Positions below 0 or at or past the adapter's count are reset to 0 before anything is bound.
     */
    private void selectItem(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= getListAdapter().getCount()) {
            position = 0;
        }
        VideoGuide guide = getVideoGuide(position);
        // Marks the row as checked and scrolls it into view, so a selection made from the menu
        // stays visible in the list.
        mListView.setItemChecked(position, true);
        mListView.smoothScrollToPosition(position);

        // An empty image URL falls back to the game icon drawable.
        if (TextUtils.isEmpty(guide.imageUrl)) {
            Picasso.with(getActivity()).load(R.drawable.config_ic_game_icon).into(mYoutubeThumb);
        } else {
            Picasso.with(getActivity()).load(guide.imageUrl).into(mYoutubeThumb);
        }
        mVideoLength.setText(guide.getFormattedDuration());
        // Stored after clamping, so the favorite lookup and thumbnail tap use the guide actually
        // shown.
        mGuideIndex = position;
        checkIfItemIsInFavorites();
    }

    private VideoGuide getVideoGuide(int position) {
        return mGuidesList != null && mGuidesList.size() > position && position >= 0 ?
                (VideoGuide)mGuidesList.get(position) : null;
    }

    /**
     * This override and the three below keep the list fixed to the guides passed in: no reload, no
     * ad rows and no paging.
     */
    @Override
    protected boolean supportsItemsReload() {
        return false;
    }

    @Override
    protected ArrayList<IGuide> getInitialItems() {
        return mGuidesList;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_video_details;
    }

    @Override
    protected boolean showAdsInList() {
        return false;
    }

    @Override
    protected boolean canLoadMoreItems() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped row goes through the same path as Next, so the thumbnail, duration and favorite
        // state follow it.
        selectItem(position);
    }

    /**
     * Looks up the guide at the index current when it runs and re-enables the favorite item; it is
     * skipped once the fragment has no activity.
     */
    private Runnable mFavoriteCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                ContentResolver cr = getActivity().getContentResolver();
                mIsCurrentInFavorites = GuidesProviderHelper.isGuideInFavorites(cr, getVideoGuide(mGuideIndex));
                if (mFavoriteMenuItem != null) {
                    mFavoriteMenuItem.setEnabled(true);
                    mFavoriteMenuItem.setIcon(mIsCurrentInFavorites ? R.drawable.config_ic_action_important :
                            R.drawable.config_ic_action_not_important);
                }
            }
        }
    };
}
