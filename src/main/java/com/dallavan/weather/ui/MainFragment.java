/*
 * Runs the main weather screen: a ViewPager with one WeatherFragment per location, a navigation
 * drawer whose items open setting screens, a Celsius toggle, and banner and rewarded ads
 * controlled by a timed ad-free window. onCreateView binds the views, reads preferences and works
 * out the ad-free flag before setupViews builds the location list with the home entry at index 0
 * and attaches the adapter. The adapter holds the same list object as the locations field, so
 * adding, inserting or removing entries and then calling refreshPages changes what the pager
 * shows. Unit changes and settings callbacks reach the live pages by index through getFragmentAt,
 * and can also push updates to home-screen widgets and the notification.
 */
package com.dallavan.weather.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerBuilder;
import com.dallavan.core.AppActions;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.WeatherLogger;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.ads.AdRequest;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

/**
 * Hosts the location pager, the navigation drawer and the ad state. Page 0 is always the home
 * location. The rest follow the order returned by AppUtils.loadLocations.
 */
public class MainFragment extends Fragment implements ManagerLocationFragment.Callback {

    /**
     * Filled by MainFragment_ViewBinding when ButterKnife.bind runs in onCreateView, and set back
     * to null by its unbind, so these fields are usable only while the view exists.
     */
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
    @BindView(R.id.text_location) TextView textLocation;
    @BindView(R.id.circle_page_indicator) CircleIndicator circleIndicator;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.switch_temperature) ToggleSwitch switchTemperature;
    @BindView(R.id.nav_pro_version) View proVersion;
    @BindView(R.id.divider_pro_version) View dividerProVersion;
    @BindView(R.id.fl_ad_banner) FrameLayout flAdBanner;
    @BindView(R.id.app_name_ads) TextView appNameAds;
    @BindView(R.id.top_bar) View topBar;
    /**
     * Pager data, where entry i is page i. The adapter shares this list object, so every edit must
     * be followed by refreshPages for the pager to see it.
     */
    private List<LocationModel> locations;
    private WeatherPagerAdapter pagerAdapter;
    private MainActivity mainActivity;
    private AppPreferences preferences;
    private ActionBarDrawerToggle drawerToggle;
    private View newPrepareBadge;
    private boolean adShowing = false;
    /**
     * Created along with the fragment and bound to that thread's looper; onStop removes any
     * pending posts of adCheckRunnable.
     */
    private Handler adHandler = new Handler();
    /**
     * Polls the ad-free window once a second while it lasts. When the window ends it shows the
     * banner container and the remove-ads drawer item, and polling stops because the runnable does
     * not post itself again.
     */
    private Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // the ad-free period lasts 30 minutes
            long timeElapsed = System.currentTimeMillis() - preferences.getLong("remove_ad_start_time", 0L);
            // 1800000 ms is 30 minutes. For example, a start saved 10 minutes ago gives an elapsed
            // time of 600000, so the flag stays true. With no saved start, the default 0 makes the
            // elapsed time the whole current epoch time, so the flag is false.
            MyApplication.removeAdActive = timeElapsed < 1800000L;
            if (MyApplication.removeAdActive) {
                // Ad-free period still active, check again after 1 second
                adHandler.postDelayed(this, 1000);
            } else {
                // Ad-free period expired, show the banner ad
                flAdBanner.setVisibility(View.VISIBLE);
                // nav_remove_ads has no bound field, so it is looked up by id each time. It is the
                // same view whose click opens the remove-ads dialog.
                LinearLayout btnFullVersion = (LinearLayout) getView().findViewById(R.id.nav_remove_ads);
                btnFullVersion.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Returns null for a position whose page has not been instantiated yet or has been destroyed,
     * so every caller null-checks the result.
     */
    private WeatherFragment getFragmentAt(int position) {
        return pagerAdapter.getExistingFragment(position);
    }

    /**
     * Needs preferences and the bound views, so it runs from onCreateView only after binding. It
     * starts loading a rewarded ad, and it loads a banner only when no ad-free window is active.
     */
    private void setupViews(View rootView) {
        rewardedAd = createRewardedAd();
        newPrepareBadge = rootView.findViewById(R.id.text_new_prepare);
        // The flag defaults to true, so the badge stays visible until onNavPrepareClick stores
        // false.
        if (!preferences.getBoolean("new_warning_feature", true)) newPrepareBadge.setVisibility(View.GONE);
        if (!MyApplication.removeAdActive) {
            AdBannerBuilder.create(requireActivity(), flAdBanner)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        textLocation.setSelected(true);
        // Only registered as a drawer listener; both overrides add nothing to the base behaviour.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // The same saved name is used both for the screen title and for the home entry built
        // below.
        String savedLocationName = preferences.getString("cur_location_name", "");
        setLocationTitle(savedLocationName);

        // saved locations
        locations = AppUtils.loadLocations(getContext());
        // home location
        locations.add(0,new LocationModel(null, savedLocationName, WeatherFragment.VALUE_HOME, 0));
        
        // The home entry must already be at index 0 when the adapter is built, so page 0 is home.
        // Its key is null ("HOME" is its source), so refreshPages takes the updateLocation path.
        setUpViewPagerWith(locations);

        switchTemperature.setTogglePadding(16, 12, 16, 12);
        // Position 0 means Celsius and position 1 the other unit. The stored flag defaults to
        // false, so position 1 is checked until Celsius is chosen.
        switchTemperature.setCheckedTogglePosition(preferences.getBoolean("is_celsius_unit", false) ? 0 : 1);
        switchTemperature.setOnToggleSwitchChangeListener((position, isChecked) -> onTemperatureToggled(position, isChecked));
    }

    /**
     * Saves position 0 as Celsius, then redraws the temperature-based parts of every live page and
     * reposts the notification if it is enabled.
     */
    private void onTemperatureToggled(int pos, boolean isChecked) {
        preferences.putBoolean("is_celsius_unit", pos == 0);
        refreshWeatherAndNotify();
    }

    /**
     * Builds the adapter over the given list, then ties the title, the clock refresh and the
     * top-bar state to page selection.
     */
    private void setUpViewPagerWith(List<LocationModel> locations) {
        pagerAdapter = new WeatherPagerAdapter(getChildFragmentManager(), locations);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Null when the selected page has not been instantiated yet; in that case the
                // title and top bar stay as they were.
                WeatherFragment fragment = getFragmentAt(position);
                if (fragment != null) {
                    if (locations.get(position) != null) {
                        setLocationTitle(locations.get(position).name);
                    }
                    fragment.onTimeTick();
                    // The bar is shown in every case, and it is transparent only when the new page
                    // is scrolled to its very top.
                    updateTopBar(true, fragment.scrollView.getScrollY() == 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit equal to the page count keeps every page alive once created, so getFragmentAt
        // can reach pages that are off screen. refreshPages applies the limit again after the
        // count changes.
        viewPager.setOffscreenPageLimit(locations.size());
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * Passed to the feature settings screen; only the home page, page 0, is asked to update its
     * warnings.
     */
    private void refreshFirstPage() {
        WeatherFragment firstFragment = getFragmentAt(0);
        if (firstFragment != null) {
            firstFragment.updateWarnings();
        }
    }

    /* unit change listener */
    private void onUnitChanged() {
        // Brings the toggle back in line with the stored unit: a false or unset flag gives
        // position 1 and true gives 0, the same mapping setupViews uses.
        switchTemperature.setCheckedTogglePosition(!preferences.getBoolean("is_celsius_unit", false) ? 1 : 0);
        // Redraws every unit-dependent section of each live page, a wider set than
        // refreshWeatherAndNotify covers. Null entries and pages that have not been created yet
        // are skipped.
        for (int i = 0; i < locations.size(); i++) {
            LocationModel forecastLocation = locations.get(i);
            if (forecastLocation == null) continue;
            WeatherFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                fragment.updateTemperature();
                fragment.updateWind();
                fragment.updatePressure();
                fragment.updateVisibility();
                fragment.refreshHourly();
                fragment.updateDailyChart();
                fragment.onTimeTick();
            }
        }
        // notify widget
        updateAllWidgets();
    }

    /**
     * Used as the accept action of the remove-ads dialog; it tries to show the rewarded ad.
     */
    private void onRewardAdClick(View rewardAdView) {
        showRewardedAd();
    }

    /* fragment button action */
    // Nút Current location
    @OnClick(R.id.btn_location)
    void onLocationClick() {
        viewPager.setCurrentItem(0); // back to the home page
        // Page 0 is selected before the permission request, so the home page is the one on screen
        // while the request runs.
        mainActivity.requestLocationPermission();
    }

    /* nav action */
    // Menu button click opens the drawer
    @OnClick(R.id.btn_nav)
    void onNavClick() {
        drawerLayout.openDrawer(Gravity.START);
    }

    // Menu Manager location click
    @OnClick(R.id.nav_manager_location)
    void onNavManagerLocation() {
        // Each settings item shows the activity's exit ad, pushes its screen over the main layout,
        // and then closes the drawer.
        mainActivity.showExitAd();
        // Passes this fragment as the Callback, so the manager screen drives setCurrentPage,
        // onLocationAdded and onLocationRemoved.
        showFragment(ManagerLocationFragment.newInstance(this));
        drawerLayout.closeDrawers();// close drawer
    }
    // Menu Wallpaper click opens dialog
    @OnClick(R.id.nav_change_wallpaper)
    void onNavChangeWallpaper() {
        WallpaperDialogFragment dialogFragment = new WallpaperDialogFragment();
        // Shown as a dialog through the activity's fragment manager rather than added to
        // layout_main like the other screens.
        dialogFragment.show(requireActivity().getSupportFragmentManager(), "DialogChangeWallpaper");
        mainActivity.showExitAd();// call ad
        drawerLayout.closeDrawers();// close drawer
    }

    // Menu Noticaton Click
    @OnClick(R.id.nav_notification)
    void onNavNotification() {
        mainActivity.showExitAd();
        showFragment(NotificationSettingFragment.newInstance());
        drawerLayout.closeDrawers();
    }
    // Menu Prepare Click
     @OnClick(R.id.nav_prepare)
    void onNavPrepareClick() {
         // The first visit clears the new-feature flag for good and hides the badge; later visits
         // skip this step.
         if (preferences.getBoolean("new_warning_feature", true)) {
             preferences.putBoolean("new_warning_feature", false);
             newPrepareBadge.setVisibility(View.GONE);
         }
        mainActivity.showExitAd();
        // The callback lets the settings screen trigger refreshFirstPage on this fragment.
        showFragment(FeatureSettingFragment.newInstance(() -> refreshFirstPage()));
        drawerLayout.closeDrawers();
    }
    // Menu Unit Click
    @OnClick(R.id.nav_unit_setting)
    void onNavUnitSettingClick() {
        mainActivity.showExitAd();
        // The callback lets the unit screen trigger onUnitChanged, which also refreshes the
        // widgets.
        showFragment(UnitSettingFragment.newInstance(() -> onUnitChanged()));
        drawerLayout.closeDrawers();
    }

    // Menu widgets Click
    @OnClick(R.id.nav_widgets)
    void onNavWidgetsClick() {
        mainActivity.showExitAd();
        showFragment(new WeatherWidgetsFragment());
        drawerLayout.closeDrawers();
    }

    // Menu more app Click
    @OnClick(R.id.nav_more_app)
    void onNavMoreAppClick() {
        AppActions.showMoreApps(getFragmentManager());
        drawerLayout.closeDrawers();
    }

    // Menu Share App Click
    @OnClick(R.id.nav_share_app)
    void onNavShareAppClick() {
        AppActions.shareApp(mainActivity, mainActivity.getPackageName());
        drawerLayout.closeDrawers();
    }

    // Menu Feedback Click Send mail
    @OnClick(R.id.nav_feedback)
    void onNavFeedback() {
        AppActions.sendFeedback(mainActivity, getString(R.string.app_name), "feedback@weather.example");
        drawerLayout.closeDrawers();
    }
    // Menu pro click
    @OnClick(R.id.nav_pro_version)
    void onNavProVersion() {
        // Only closes the drawer; no screen is opened.
        drawerLayout.closeDrawers();
    }
    // Menu removeAds Click
    @OnClick(R.id.nav_remove_ads)
    void onRemoveAds() {
        // Accepting the offer runs onRewardAdClick, which shows the rewarded ad if it has loaded.
        AppActions.showRemoveAdsDialog(getActivity(), 30L, (v) -> onRewardAdClick(v));
        drawerLayout.closeDrawers();
    }

    /**
     * Adds the screen instead of replacing it, so MainFragment stays underneath with its state,
     * and the back-stack entry lets Back remove the new screen. commitAllowingStateLoss still
     * commits after the activity has saved its state, but that transaction can be lost if the
     * activity is recreated.
     */
    private void showFragment(BaseFragment fragment) {
        requireActivity().getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.layout_main, fragment)
        .addToBackStack(null)
        .commitAllowingStateLoss();
    }

    // closes the drawer if it is open, returns whether it was
    boolean closeDrawerIfOpen() {
        // Returns true when the start drawer was open and a close was requested, so the caller can
        // treat the event as handled.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    /* location callback */
    @Override
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onLocationAdded(LocationModel locationModel) {
        // addLocation appends to the shared list and refreshes the pages. The indicator's observer
        // is then notified so its dots match the new count.
        addLocation(locationModel);
        circleIndicator.getDataSetObserver().onChanged();
    }

    @Override
    public void onLocationRemoved(LocationModel locationModel, int position) {
        // The position given is the one before removal. If the current page was at or after it,
        // the pager steps back one page; for example, with pages 0 to 3 and page 3 showing,
        // removing 2 leaves three pages and selects page 1.
        removeLocations(position);
        if (viewPager.getCurrentItem() >= position) {
            viewPager.setCurrentItem(position - 1);
        }

        circleIndicator.getDataSetObserver().onChanged();
    }

    /* fragment life cycle */

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding must come before setupViews, which reads the bound views.
        ButterKnife.bind(this, root);

        mainActivity = (MainActivity) getActivity();
        preferences = AppPreferences.getInstance();
        // Worked out before setupViews so that a banner is loaded only when the window has
        // expired.
        long timeElapsed = System.currentTimeMillis() - preferences.getLong("remove_ad_start_time", 0L);
        MyApplication.removeAdActive = timeElapsed < 1800000L;
        setupViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume because the window may have ended while the fragment was
        // stopped and polling was cancelled.
        long timeElapsed = System.currentTimeMillis() - preferences.getLong("remove_ad_start_time", 0L);
        MyApplication.removeAdActive = timeElapsed < 1800000L;
        if (MyApplication.removeAdActive) {
            // Restarts the once-a-second poll that onStop cancelled; the remove-ads item stays
            // hidden while the window runs.
            adHandler.postDelayed(adCheckRunnable, 1000);
            LinearLayout btnFullVersion = (LinearLayout) getView().findViewById(R.id.nav_remove_ads);
            btnFullVersion.setVisibility((View.GONE));
        } else {
            // Outside the window, the banner container and the remove-ads item are both made
            // visible.
            flAdBanner.setVisibility(View.VISIBLE);
            LinearLayout btnFullVersion = (LinearLayout) getView().findViewById(R.id.nav_remove_ads);
            btnFullVersion.setVisibility((View.VISIBLE));
        }

    }

    @Override
    public void onStop() {
        // Once polling stops, the runnable cannot reach the views while the fragment is not
        // visible; onResume posts it again when the window is still running.
        super.onStop();
        // Remove any pending callbacks from the Handler
        adHandler.removeCallbacks(adCheckRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps a map of the fragments the pager currently holds, keyed by position, so the host can
     * reach live pages by index. New pages are built from locationList.
     */
    class WeatherPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The key is the position as a decimal string, so page 3 is stored under "3". Entries are
         * added in instantiateItem and removed in destroyItem.
         */
        private final Map<String, Fragment> fragmentsByPosition = new HashMap<>();
        /**
         * The same list object that was passed in, so changes to MainFragment.locations show up in
         * getCount after notifyDataSetChanged.
         */
        private final List<LocationModel> locationList;


        WeatherPagerAdapter(FragmentManager fm, List<LocationModel> locationList) {
            // With this behaviour only the current page is moved to the resumed state; the other
            // pages stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.locationList = locationList;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry makes getExistingFragment return null for a page the pager has
            // dropped.
            fragmentsByPosition.remove("" + position);
        }

        @Override
        public int getCount() {
            return this.locationList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Every page is recorded here, whether getItem made it or the pager's saved state
            // restored it, replacing any earlier entry at that position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentsByPosition.put("" + position, fragment);
            return fragment;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // The base class calls this only when it has no existing or restored fragment for the
            // position.
            return WeatherFragment.newInstance(locationList.get(position));
        }


        /**
         * Returns null when nothing is recorded at the position or the recorded fragment is not a
         * WeatherFragment.
         */
        WeatherFragment getExistingFragment(int position) {
            Fragment fragment = fragmentsByPosition.get("" + position);
            if (fragment instanceof WeatherFragment) {
                return (WeatherFragment) fragment;
            }
            return null;
        }
    }

    /* util methods */

    private void refreshWeatherAndNotify() {
        // Skips null entries and pages that have not been created yet, and redraws the
        // temperature, hourly and daily parts of each live page.
        for (int i = 0; i < locations.size(); i++) {
            LocationModel forecastLocation = locations.get(i);
            if (forecastLocation == null) continue;
            WeatherFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                fragment.updateTemperature();
                fragment.refreshHourly();
                fragment.updateDailyChart();
            }
        }
        // update weather notification
        if (preferences.getBoolean("enable_notification", false)) {
            // Runs only when notifications are turned on; the flag defaults to off.
            mainActivity.showWeatherNotification();
        }
    }

    private void updateAllWidgets() {
        // notify weather widgets
        updateWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        updateWidget(WeatherWidgetDaily.class, R.layout.weather_widget_daily);
        updateWidget(WeatherWidgetHourly.class, R.layout.weather_widget_hourly);
    }

    /**
     * Does nothing for a widget type with no placed instances. Otherwise it pushes a fresh
     * RemoteViews of the layout to every instance, then broadcasts ACTION_APPWIDGET_UPDATE with
     * their ids to the provider class.
     */
    private void updateWidget(Class<?> widgetClass, int layoutId) {
        Context context = requireContext();
        ComponentName widgetComponent = new ComponentName(context, widgetClass);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponent);

        if (appWidgetIds.length > 0) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            // This sets the bare layout on all instances of the provider before the broadcast asks
            // the provider to update them.
            AppWidgetManager.getInstance(context).updateAppWidget(widgetComponent, remoteViews);
            Intent intentUpdate = new Intent(context, widgetClass);
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intentUpdate);
        }
    }


    /**
     * Refreshes the time-dependent content of the visible page only; it does nothing when that
     * page has not been instantiated.
     */
    void refreshCurrentFragment() {
        WeatherFragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.onTimeTick();
        }
    }

    private void setLocationTitle(String name) {
        // A null name falls back to the app name.
        if (name == null) {
            textLocation.setText(R.string.app_name);
        } else {
            textLocation.setText(name);
        }
    }

    private void addLocation(LocationModel locationModel) {
        // Appends at the end, so a new location becomes the last page.
        locations.add(locationModel);
        refreshPages();
    }

    /**
     * Pushes each list entry into the page already living at its index, then tells the adapter the
     * data changed and resets the offscreen limit to the new count. Running this after every list
     * edit keeps each live page showing the entry now at its position.
     */
    private void refreshPages() {
        // notify viewPager
        for (int i = 0; i < locations.size(); i++) {
            LocationModel forecastLocation = locations.get(i);
            if (forecastLocation == null) continue;
            WeatherFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                WeatherLogger.logMessageWithTag("xxxxx", "pager at " + i + "=" + locations.get(i));
                // A null key selects updateLocation. Any non-null key selects updateHomeLocation.
                if (locations.get(i).getKey() == null) {
                    fragment.updateLocation(locations.get(i));
                } else {
                    fragment.updateHomeLocation(locations.get(i));
                }
            }
        }
        // The adapter does not override getItemPosition, so existing fragments are kept on this
        // call, which is why the loop above updates them in place.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(locations.size());
    }

    /**
     * The indices refer to positions before removal. Entries at listed indices are dropped.
     */
    private void removeLocations(int... indicesToRemove) {
        // Builds a filtered copy and refills the same list object, so the adapter's reference
        // stays valid. For example, with 4 entries and indices {1}, entries 0, 2 and 3 are kept
        // and become positions 0, 1 and 2. An index beyond the list never matches and is ignored.
        List<LocationModel> keptLocations = new ArrayList<>();
        for (int index = 0; index < locations.size(); index++) {
            if (AppUtils.containsIndex(indicesToRemove, index)) {
                WeatherLogger.logErrorWithTag("xxxxxxxxx", "xoa phan tu: " + index);
            } else {
                keptLocations.add(locations.get(index));
            }
        }
        locations.clear();
        locations.addAll(keptLocations);
        refreshPages();
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * The same lookup as getFragmentAt for the selected page, so the result may be null.
     */
    WeatherFragment getCurrentFragment() {
        return pagerAdapter.getExistingFragment(viewPager.getCurrentItem());
    }

    public void insertLocation(int idx, LocationModel locationModel) {
        // idx must be in the range 0 to size, or List.add throws IndexOutOfBoundsException; the
        // later entries each move up one page.
        locations.add(idx, locationModel);
        refreshPages();
    }

    void reloadWeatherPages() {
        // Calls updateLocation(null) on every live page whose entry is non-null; the list itself
        // is not changed.
        for (int i = 0; i < locations.size(); i++) {
            LocationModel forecastLocation = locations.get(i);
            if (forecastLocation == null) continue;
            WeatherFragment fragment = getFragmentAt(i);
            if (fragment != null) {
                fragment.updateLocation(null);
            }
        }
    }
    /* hide or show top bar */
    public void updateTopBar(boolean isShow, boolean isTransparent) {
        // Hiding uses INVISIBLE, so the bar keeps its space in the layout.
        if (isShow) {
            if (topBar.getVisibility() != View.VISIBLE) {
                topBar.setVisibility(View.VISIBLE);
            }
            // Transparent when the page is at its top, otherwise a partly opaque white fill.
            topBar.setBackgroundColor(Color.parseColor(isTransparent ? "#00000000" : "#b3ffffff"));
        } else {
            if (topBar.getVisibility() != View.INVISIBLE) {
                topBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    void replaceFirstLocation(LocationModel locationModel) {
        // Does nothing when there is no list or it is empty. Only the entry is swapped; the
        // adapter is not notified, and the page at 0 is updated directly.
        if (locations == null || locations.isEmpty()) return;
        locations.set(0, locationModel);
        viewPager.setCurrentItem(0);
        WeatherFragment fragment = getFragmentAt(0);
        if(fragment != null) {
            fragment.updateLocation(locationModel);
        }
        // The title changes only if the pager is actually on page 0 after the switch.
        if(viewPager.getCurrentItem() == 0) {
            setLocationTitle(locationModel.name);
        }
    }

    /**
     * First created in setupViews and replaced after every close, so a fresh ad is loading for the
     * next remove-ads offer.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    // create ad reward
    public com.google.android.gms.ads.rewarded.RewardedAd createRewardedAd() {
        // Each call builds a new RewardedAd and starts loading it. The load callbacks take no
        // action, so readiness is known only through isLoaded.
        com.google.android.gms.ads.rewarded.RewardedAd rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(getContext(),
                getString(R.string.admob_rewarded_id));
        com.google.android.gms.ads.rewarded.RewardedAdLoadCallback mRewardedCallback = new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int loadAdError) {
                // Ad failed to load
            }

            @Override
            public void onRewardedAdLoaded() {
                // Ad loaded

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), mRewardedCallback); // load ad
        return rewardedAd;
    }

    private void showRewardedAd() {
        // If the ad has not finished loading, the request is only logged and the user sees
        // nothing.
        if (rewardedAd.isLoaded()) {
            Activity activityContext = getActivity();
            com.google.android.gms.ads.rewarded.RewardedAdCallback adCallback = new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
                @Override
                public void onRewardedAdFailedToShow(int adError) {
                    // Ad failed to display
                    Toast.makeText(getContext(),
                            getString(R.string.msg_load_reward_ad_fail), Toast.LENGTH_LONG)
                            .show();
                }

                // A shown RewardedAd cannot be shown again, so a new one starts loading for the
                // next offer.
                @Override
                public void onRewardedAdClosed() {
                    // Create a new ad for the next time
                    rewardedAd = createRewardedAd();
                }

                @Override
                public void onRewardedAdOpened() {
                }

                // Earning the reward starts the ad-free window: the banner and the remove-ads item
                // are hidden, the start time is saved and polling begins, and adCheckRunnable
                // shows them again after 1800000 ms.
                @Override
                public void onUserEarnedReward(@NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                    // User Earned Reward
                    boolean canReward = true;
                    if (canReward) {
                        MyApplication.removeAdActive = true;
                        flAdBanner.setVisibility(View.GONE);
                        LinearLayout btnFullVersion = (LinearLayout) getView().findViewById(R.id.nav_remove_ads);
                        btnFullVersion.setVisibility((View.GONE));
                        // onCreateView, onResume and adCheckRunnable all measure the window from
                        // this saved start time, so the window continues across restarts.
                        preferences.putLong("remove_ad_start_time", System.currentTimeMillis());
                        adHandler.postDelayed(adCheckRunnable, 1000);
                    }

                }
            };
            rewardedAd.show(activityContext, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

}
