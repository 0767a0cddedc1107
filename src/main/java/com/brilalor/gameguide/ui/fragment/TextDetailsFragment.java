/*
 * Shows one text guide at a time in a WebView, picked from a list of guides passed in the fragment
 * arguments, and lets the user step to the next guide or mark the current one as a favorite.
 * selectItem is the central path: it wraps the index into range, skips ad entries, updates the
 * title, loads the guide's URL, and schedules two delayed jobs on the shared Handler. One job
 * records the guide in history and the other refreshes the favorite menu icon. mGuideIndex is the
 * shared state that the menu actions, the delayed jobs and the saved instance state all read.
 */
package com.brilalor.gameguide.ui.fragment;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.data.GuidesProviderHelper;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.model.TextGuide;
import com.brilalor.gameguide.net.RestUtil;
import com.brilalor.gameguide.net.requests.GuideDetailsService;
import com.brilalor.gameguide.utils.Analytics;
import com.brilalor.gameguide.utils.App;
import com.brilalor.gameguide.utils.LogUtil;

import java.util.ArrayList;

public class TextDetailsFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(TextDetailsFragment.class);

    /**
     * Argument keys; EXTRA_GUIDE_INDEX is also reused as the key for the current index in the
     * saved instance state.
     */
    public static final String EXTRA_GUIDE_LIST = TAG + ".extra.GUIDE_LIST";
    public static final String EXTRA_GUIDE_INDEX = TAG + ".extra.GUIDE_INDEX";
    public static final String EXTRA_REMOVE_ON_UNFAVORITE = TAG + ".extra.REMOVE_ON_UNFAVORITE";

    /**
     * Both delays run on mHandler and are cancelled and reposted on every selection, so only a
     * guide that stays on screen this long gets its job run.
     */
    private static final long ADD_TO_HISTORY_DELAY = 500;
    private static final long FAVORITE_CHECK_DELAY = 350;

    private ArrayList<IGuide> mGuidesList;
    /**
     * Index of the shown guide; Next and unfavorite can push it out of range for a moment, and
     * selectItem brings it back to a valid, non-ad position.
     */
    private int mGuideIndex;
    private boolean mRemoveFromListOnUnfavorite;

    private WebView mDetailsWebView;
    private Handler mHandler;
    private MenuItem mFavoriteMenuItem;
    /**
     * Cached favorite state of the current guide, filled in by mFavoriteCheckRunnable and flipped
     * by setGuideAsFavorite; the favorite menu action toggles from this value.
     */
    private boolean mIsCurrentInFavorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGuidesList = (ArrayList<IGuide>) getArguments().getSerializable(EXTRA_GUIDE_LIST);
            mGuideIndex = getArguments().getInt(EXTRA_GUIDE_INDEX, -1);
            mRemoveFromListOnUnfavorite = getArguments().getBoolean(EXTRA_REMOVE_ON_UNFAVORITE, false);
        }
        // A missing list, an empty list or a missing index makes the fragment unusable, so
        // creation fails at once.
        if (mGuidesList == null || mGuidesList.size() == 0 || mGuideIndex == -1) {
            throw new IllegalArgumentException("Mandatory extra not set in the arguments");
        }
        // A saved index overrides the argument index, so after recreation the guide reached with
        // Next is shown again rather than the first one passed in.
        if (savedInstanceState != null) {
            mGuideIndex = savedInstanceState.getInt(EXTRA_GUIDE_INDEX, mGuideIndex);
        }
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDetailsWebView = (WebView) view.findViewById(R.id.wv_text_details);
        mDetailsWebView.getSettings().setSupportZoom(false);
        mDetailsWebView.getSettings().setJavaScriptEnabled(true);
        mDetailsWebView.getSettings().setLoadsImagesAutomatically(true);
        mDetailsWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mDetailsWebView.setWebViewClient(new WebViewProgressClient(view.findViewById(R.id.pv_text_details_loading)));

        // Pages are kept in an app cache under the app's cache directory so they can be shown
        // again when offline; setCacheMode picks the cache mode for each load.
        mDetailsWebView.getSettings().setAppCacheMaxSize( 5 * 1024 * 1024 ); // 5MB
        mDetailsWebView.getSettings().setAppCachePath( App.getInstance().getCacheDir().getAbsolutePath() + "/textdetails" );
        mDetailsWebView.getSettings().setAllowFileAccess( true );
        mDetailsWebView.getSettings().setAppCacheEnabled( true );
        mDetailsWebView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Selection runs here rather than in onCreate because it needs the WebView from
        // onViewCreated and the activity's action bar.
        selectItem(mGuideIndex);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.video_details, menu);
        mFavoriteMenuItem = menu.findItem(R.id.menu_item_video_favorite);
        // With a single guide, Next would wrap back to the same index, so the item is hidden.
        if (mGuidesList.size() == 1) {
            menu.findItem(R.id.menu_item_video_next).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menu_item_video_next == item.getItemId()) {
            // The index may pass the last position here; selectItem wraps it, e.g. size 3 and
            // index 2 gives 3, which becomes 0.
            mGuideIndex++;
            selectItem(mGuideIndex);
            return true;
        } else if (R.id.menu_item_video_favorite == item.getItemId()) {
            // Toggles from the cached state, then falls through so the superclass result is
            // returned.
            setGuideAsFavorite(!mIsCurrentInFavorites);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        updateTitle(ab, getTextGuide(mGuideIndex));
        ab.setDisplayShowTitleEnabled(true);
        ab.setSubtitle(null);
    }

    private void updateTitle(ActionBar ab, TextGuide guide) {
        ab.setTitle(guide.getTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_GUIDE_INDEX, mGuideIndex);
    }

    /**
     * Disables the favorite item and shows the not-favorite icon until the delayed lookup
     * finishes, cancelling any lookup still pending for an earlier guide.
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
     * Updates the icon first, then writes to the provider; if removal reports failure, the state
     * and icon go back to favorite.
     */
    private void setGuideAsFavorite(boolean addToFavorites) {
        mIsCurrentInFavorites = addToFavorites;
        mFavoriteMenuItem.setIcon(addToFavorites ? R.drawable.config_ic_action_important :
                R.drawable.config_ic_action_not_important);
        ContentResolver cr = getActivity().getContentResolver();
        TextGuide guide = getTextGuide(mGuideIndex);
        if (addToFavorites) {
            GuidesProviderHelper.addToFavorites(cr, guide);
            Analytics.trackTextFavourited();
        } else {
            if (!GuidesProviderHelper.removeGuideFromFavorites(cr, guide)) {
                mIsCurrentInFavorites = true;
                mFavoriteMenuItem.setIcon(R.drawable.config_ic_action_important);
            }
        }
        // In remove-on-unfavorite mode the guide leaves the list. For example, with [A,B,C] at
        // index 1, B is removed, the index becomes 0 and A is shown. Removing at index 0 gives -1,
        // which selectItem clamps to 0. With a single guide left, the screen is closed instead.
        if (!mIsCurrentInFavorites && mRemoveFromListOnUnfavorite) {
            if (mGuidesList.size() == 1) {
                mNavController.goBack();
            } else {
                mGuidesList.remove(mGuideIndex);
                mGuideIndex--;
                selectItem(mGuideIndex);
            }
        }
    }

    /**
     * Out-of-range positions on either side map to 0. An ad at the chosen position is skipped by
     * trying the next position, and the upper-bound check wraps that search to the start.
     */
    private void selectItem(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= mGuidesList.size()) {
            position = 0;
        }
        TextGuide guide = getTextGuide(position);
        if (isAd(guide)) {//skip ads over text
            position++;
            selectItem(position);
            return;
        }
        updateTitle(getActionBar(), guide);
        setCacheMode();
        mDetailsWebView.loadUrl(GuideDetailsService.buildTextDetailsUrl(guide), RestUtil.getDefaultHeaders());
        // Stored only after ad skipping, so the index always names the guide actually loaded.
        mGuideIndex = position;
        // Reposting replaces any pending history write, so quickly stepping through guides records
        // only the one the user stops on.
        mHandler.removeCallbacks(mAddToHistoryRunnable);
        mHandler.postDelayed(mAddToHistoryRunnable, ADD_TO_HISTORY_DELAY);
        checkIfItemIsInFavorites();
    }

    /**
     * Chosen before each load: when offline, cached content is used even if stale; when online,
     * normal cache rules apply.
     */
    private void setCacheMode() {
        if ( !App.isDeviceOnline() ) {
            mDetailsWebView.getSettings().setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
        } else {
            mDetailsWebView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
        }
    }

    /**
     * Returns null for an out-of-range position or a missing list instead of throwing.
     */
    private TextGuide getTextGuide(int position) {
        return mGuidesList != null && mGuidesList.size() > position && position >= 0 ?
                (TextGuide)mGuidesList.get(position) : null;
    }

    private boolean isAd(IGuide item) {
        return IGuide.Type.AD == item.getObjectType();
    }

    /**
     * Reads mGuideIndex when it runs rather than when posted, and does nothing once the fragment
     * is detached from its activity.
     */
    private Runnable mFavoriteCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                ContentResolver cr = getActivity().getContentResolver();
                mIsCurrentInFavorites = GuidesProviderHelper.isGuideInFavorites(cr, getTextGuide(mGuideIndex));
                if (mFavoriteMenuItem != null) {
                    mFavoriteMenuItem.setEnabled(true);
                    mFavoriteMenuItem.setIcon(mIsCurrentInFavorites ? R.drawable.config_ic_action_important :
                            R.drawable.config_ic_action_not_important);
                }
            }
        }
    };

    /**
     * Writes the guide at the current index to history, skipping the write if the fragment has
     * lost its activity.
     */
    private Runnable mAddToHistoryRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                ContentResolver cr = getActivity().getContentResolver();
                GuidesProviderHelper.addToHistory(cr, getTextGuide(mGuideIndex));
            }
        }
    };

    /**
     * Shows the given progress view from the start of each page load until it finishes.
     */
    private static class WebViewProgressClient extends WebViewClient {

        final View progressView;

        WebViewProgressClient(View progressView) {
            this.progressView = progressView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
}
