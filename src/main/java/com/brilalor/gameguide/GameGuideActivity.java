/*
 * Builds five drawer sections in onCreate, four of them with two tabs each, and swaps screens in
 * R.id.content_frame through the two navigateTo methods that fragments call through
 * NavigationController. A section picked in the drawer clears the back stack and becomes the root
 * screen. Deeper screens are pushed as named back stack entries, which goBack and an anchorTag can
 * return to. On first creation it also requests the settings. The result comes back as a sticky
 * AppSettings event, and onEventMainThread turns it into the more apps badge and, when
 * ReviewDialog allows, the review reminder.
 */
package com.brilalor.gameguide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalor.gameguide.data.GuidesProvider.GuidesTable.RecordType;
import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.gcm.GcmHelper;
import com.brilalor.gameguide.model.AppSettings;
import com.brilalor.gameguide.model.Guide.GuideType;
import com.brilalor.gameguide.model.app.FragmentTab;
import com.brilalor.gameguide.net.RestUtil;
import com.brilalor.gameguide.net.requests.SettingsService;
import com.brilalor.gameguide.ui.adapter.BaseListAdapter;
import com.brilalor.gameguide.ui.dialog.ReviewDialog;
import com.brilalor.gameguide.ui.drawer.DrawerItem;
import com.brilalor.gameguide.ui.fragment.BaseFragment;
import com.brilalor.gameguide.ui.fragment.CategoriesFragment;
import com.brilalor.gameguide.ui.fragment.GuidesFragment;
import com.brilalor.gameguide.ui.fragment.TabsFragment;
import com.brilalor.gameguide.ui.interfaces.NavigationController;
import com.brilalor.gameguide.utils.Analytics;
import com.brilalor.gameguide.utils.App;
import com.brilalor.gameguide.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: a drawer of sections, each shown as tabs, over a content frame that the fragments
 * navigate through NavigationController.
 */
public class GameGuideActivity extends AppCompatActivity implements NavigationController {

    private static final String TAG = LogUtil.makeLogTag(GameGuideActivity.class);
    /**
     * Fragment manager tag under which the review reminder dialog is shown.
     */
    private static final String TAG_REVIEW_DIALOG = TAG + ".REVIEW_DIALOG";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerAdapter mDrawerAdapter;
    /**
     * Drawer sections in display order; each item's itemId is its index here, and DrawerAdapter
     * reads this same list, so items must be added before the adapter is built.
     */
    private ArrayList<DrawerItem> mDrawerItems = new ArrayList<DrawerItem>(5);
    /**
     * Kept so selectDrawerItem can tell the more apps row apart and its badge can be toggled; it
     * is added fifth, so it sits at position 4.
     */
    private DrawerItem mMoreAppsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_guide);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.lv_drawer);

        // The call order here is the drawer order: position 0 is video guides, which is what a
        // fresh start opens.
        addDrawerItem(R.string.drawer_video_guides, "video_guides",
                CategoriesFragment.createTabWithType(GuideType.VIDEO, R.string.tab_categories),
                GuidesFragment.createTabWithType(GuideType.VIDEO, R.string.tab_ranking));
        addDrawerItem(R.string.drawer_text_guides, "text_guides",
                CategoriesFragment.createTabWithType(GuideType.TEXT, R.string.tab_categories),
                GuidesFragment.createTabWithType(GuideType.TEXT, R.string.tab_ranking));
        addDrawerItem(R.string.drawer_favorites, "favorites",
                GuidesFragment.createTabForRecords(RecordType.FAVORITE, GuideType.VIDEO, R.string.tab_videos),
                GuidesFragment.createTabForRecords(RecordType.FAVORITE, GuideType.TEXT, R.string.tab_texts));
        addDrawerItem(R.string.drawer_history, "history",
                GuidesFragment.createTabForRecords(RecordType.HISTORY, GuideType.VIDEO, R.string.tab_videos),
                GuidesFragment.createTabForRecords(RecordType.HISTORY, GuideType.TEXT, R.string.tab_texts));
        // no tabs: it opens the settings' more apps page
        mMoreAppsItem = addDrawerItem(R.string.drawer_more_apps, "more_apps");

        // Built only after every addDrawerItem call, so the adapter sees the full list.
        mDrawerAdapter = new DrawerAdapter();
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDrawerItem(position);
            }
        });
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Shows the home button, which mDrawerToggle turns into the drawer indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start. After recreation the fragment manager restores the content frame,
        // and the launch count, analytics session, push registration and settings request are not
        // repeated.
        if (savedInstanceState == null) {
            selectDrawerItem(0);
            Preferences.increaseAppLaunchCount();
            Analytics.startNewSession(TAG);
            GcmHelper.getInstance().registerDevice(this);
            // The callback may run while the activity is paused, so the settings are posted sticky
            // instead of handled here; the registerSticky call in onResume delivers them once the
            // activity is in front.
            RestUtil.createService(SettingsService.class).getSettings(new Callback<AppSettings>() {
                @Override
                public void success(AppSettings appSettings, Response response) {
                    EventBus.getDefault().postSticky(appSettings);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the badge and the review reminder stay off unless settings reach
                    // the bus another way.
                    LogUtil.LOGW(TAG, "Settings not loaded: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Appends a section and returns it; when no tabs are given, the item's tab list stays empty.
     */
    private DrawerItem addDrawerItem(int title, String tag, FragmentTab... tabs) {
        DrawerItem item = new DrawerItem();
        // The index the item will have once added, so itemId equals its adapter position.
        item.itemId = mDrawerItems.size();
        item.title = title;
        item.tag = tag;
        for (FragmentTab tab : tabs) {
            item.tabs.add(tab);
        }
        mDrawerItems.add(item);
        return item;
    }

    /**
     * Example: position 4 opens the more apps page and leaves the previously checked section
     * highlighted. Position 1 checks the text guides row and shows its tabs as the new root, with
     * history cleared. The drawer closes in both cases.
     */
    private void selectDrawerItem(int position) {
        DrawerItem item = mDrawerItems.get(position);
        if (item == mMoreAppsItem) {
            openMoreApps();
        } else {
            mDrawerList.setItemChecked(position, true);
            navigateTo(item.tabs, item.tag, false, null);
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Opening the page stores the settings' version, which takes the badge away until a newer one.
     */
    private void openMoreApps() {
        // When getSettings returns null, the tap does nothing but close the drawer, and the badge
        // stays as it was.
        AppSettings settings = App.getInstance().getSettings();
        if (settings != null) {
            // Storing badgeCount makes the comparison in onEventMainThread false for these
            // settings, so the badge stays hidden when they are delivered again.
            Preferences.setMoreNotifyVersionCount(settings.badgeCount);
            mMoreAppsItem.showBadge = false;
            mDrawerAdapter.notifyDataSetChanged();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.moreAppsUrl)));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer indicator to the drawer's open or closed state once the restored
        // state has been applied.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge and dialog updates happen only while the activity is resumed; registerSticky
        // immediately delivers the last AppSettings posted, including one that arrived while
        // paused.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cached settings arrive too (sticky), but only fresh ones can show the review reminder.
     */
    public void onEventMainThread(AppSettings settings) {
        // Example: badgeCount 2 against a stored 1 shows the badge; after openMoreApps stores 2,
        // it stays hidden until the server sends 3.
        mMoreAppsItem.showBadge = settings.badgeCount > Preferences.getMoreNotifyVersionCount();
        mDrawerAdapter.notifyDataSetChanged();
        if (ReviewDialog.shouldShowDialog(settings)) {
            ReviewDialog.newInstance(settings).show(getSupportFragmentManager(), TAG_REVIEW_DIALOG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only then walks the back stack.
        if (isDrawerOpened()) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            goBack();
        }
    }

    @Override
    public void navigateTo(Class<? extends BaseFragment> fragmentClass, Bundle args, boolean clearHistory, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Clearing pops every entry, and the new screen is then not added to the back stack, so it
        // becomes the root screen that back leaves the app from.
        if (clearHistory) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Without clearing, the screen is pushed as an entry named tag, which a later navigateTo
        // can use as anchorTag.
        showFragment(Fragment.instantiate(this, fragmentClass.getName(), args), !clearHistory, tag);
        Analytics.trackPageViewed(fragmentClass.getSimpleName());
    }

    /**
     * Shows the tabs under rootTag, titled with the drawer section of that tag. With an anchorTag
     * the back stack returns to that screen and the tabs go on top of it; without one the history
     * is cleared. currentTabOnly shows the current (first) tab's screen alone, without the tabs.
     */
    @Override
    public void navigateTo(ArrayList<FragmentTab> tabs, String rootTag, boolean currentTabOnly, String anchorTag) {
        FragmentManager fm = getSupportFragmentManager();
        if (anchorTag != null) {
            // Flag 0 pops every entry above the one named anchorTag but keeps that entry; if no
            // entry has that name, nothing is popped.
            fm.popBackStackImmediate(anchorTag, 0);
        } else {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (currentTabOnly) {
            // Needs at least one tab, since tabs.get(0) is read.
            showFragment(Fragment.instantiate(this, tabs.get(0).fragment.getName(), tabs.get(0).args),
                    anchorTag != null, rootTag);
        } else {
            // The title is null when rootTag matches no drawer item.
            showFragment(TabsFragment.newInstance(tabs, getSectionTitle(rootTag)), anchorTag != null, rootTag);
        }
        // Page views are tracked by rootTag, so a drawer choice records names like video_guides.
        Analytics.trackPageViewed(rootTag);
    }

    /**
     * Replaces whatever the content frame holds. The fragment tag and the back stack entry name
     * are both tag, which is how an anchorTag finds the entry later.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    /**
     * Linear search over the drawer sections; the first item whose tag matches wins.
     */
    private String getSectionTitle(String tag) {
        for (DrawerItem item : mDrawerItems) {
            if (item.tag.equals(tag)) {
                return getString(item.title);
            }
        }
        return null;
    }

    @Override
    public void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        // Root screens are never on the back stack, so with no entries, back finishes the
        // activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean isDrawerOpened() {
        return mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    /**
     * Drawer rows over mDrawerItems; after a showBadge change, notifyDataSetChanged redraws the
     * badge.
     */
    private class DrawerAdapter extends BaseListAdapter<DrawerItem> {

        DrawerAdapter() {
            super(GameGuideActivity.this, mDrawerItems);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so title and badge visibility are both set every time to overwrite
            // the recycled row's state.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_drawer, parent, false);
            }
            DrawerItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_drawer_title)).setText(item.title);
            convertView.findViewById(R.id.tv_drawer_badge).setVisibility(item.showBadge ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
