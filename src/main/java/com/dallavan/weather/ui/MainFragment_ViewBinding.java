/*
 * Connects MainFragment's annotated fields and click handlers to views in the inflated root, and
 * clears them again. The constructor looks up each required view by id, assigns the typed ones to
 * the fragment's fields, and attaches a debouncing click listener to each clickable id that
 * forwards to the matching fragment method. The clickable views are also kept in this object so
 * that unbind can remove their listeners. unbind works once; a second call throws.
 */
package com.dallavan.weather.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.ziojean.weather.forecast.channel.rada.R;

import me.relex.circleindicator.CircleIndicator;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which is how a second unbind call is detected.
   */
  private MainFragment target;

  /**
   * Kept so unbind can remove the click listener; the same view is also stored in
   * target.proVersion.
   */
  private View proVersionView;

  /**
   * This and the view fields below are kept only so their listeners can be removed in unbind; none
   * of these views has a field in the fragment.
   */
  private View navButton;

  private View locationButton;

  private View managerLocationView;

  private View notificationView;

  private View removeAdsView;

  private View unitSettingView;

  private View prepareView;

  private View widgetsView;

  private View moreAppView;

  private View shareAppView;

  private View feedbackView;

  private View wallpaperView;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // One local is reused for each clickable view before being copied into that view's own field.
    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
    target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'circleIndicator'", CircleIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
    // nav_pro_version is both a field and a click target, so it is stored in two places.
    view = Utils.findRequiredView(source, R.id.nav_pro_version, "field 'proVersion' and method 'onNavProVersion'");
    target.proVersion = view;
    proVersionView = view;
    // DebouncingOnClickListener drops a click that comes right after another one on any debounced
    // view, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavProVersion();
      }
    });
    target.dividerProVersion = Utils.findRequiredView(source, R.id.divider_pro_version, "field 'dividerProVersion'");
    target.flAdBanner = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flAdBanner'", FrameLayout.class);
    target.appNameAds = Utils.findRequiredViewAsType(source, R.id.app_name_ads, "field 'appNameAds'", TextView.class);
    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    // btn_nav has no field in the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.btn_nav, "method 'onNavClick'");
    navButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_location, "method 'onLocationClick'");
    locationButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_manager_location, "method 'onNavManagerLocation'");
    managerLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavManagerLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_notification, "method 'onNavNotification'");
    notificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavNotification();
      }
    });
    // nav_remove_ads is bound only for its click; MainFragment finds the same view with
    // findViewById to change its visibility.
    view = Utils.findRequiredView(source, R.id.nav_remove_ads, "method 'onRemoveAds'");
    removeAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveAds();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_unit_setting, "method 'onNavUnitSettingClick'");
    unitSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavUnitSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_prepare, "method 'onNavPrepareClick'");
    prepareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavPrepareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_widgets, "method 'onNavWidgetsClick'");
    widgetsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavWidgetsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_more_app, "method 'onNavMoreAppClick'");
    moreAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavMoreAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_share_app, "method 'onNavShareAppClick'");
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavShareAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_feedback, "method 'onNavFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_change_wallpaper, "method 'onNavChangeWallpaper'");
    wallpaperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavChangeWallpaper();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the fragment reachable while this.target is cleared first.
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here until a new binding is made, the fragment's bound view fields are null.
    target.drawerLayout = null;
    target.textLocation = null;
    target.circleIndicator = null;
    target.viewPager = null;
    target.switchTemperature = null;
    target.proVersion = null;
    target.dividerProVersion = null;
    target.flAdBanner = null;
    target.appNameAds = null;
    target.topBar = null;

    // Removing each listener before dropping the reference stops the old views from keeping the
    // fragment reachable through their listeners.
    proVersionView.setOnClickListener(null);
    proVersionView = null;
    navButton.setOnClickListener(null);
    navButton = null;
    locationButton.setOnClickListener(null);
    locationButton = null;
    managerLocationView.setOnClickListener(null);
    managerLocationView = null;
    notificationView.setOnClickListener(null);
    notificationView = null;
    removeAdsView.setOnClickListener(null);
    removeAdsView = null;
    unitSettingView.setOnClickListener(null);
    unitSettingView = null;
    prepareView.setOnClickListener(null);
    prepareView = null;
    widgetsView.setOnClickListener(null);
    widgetsView = null;
    moreAppView.setOnClickListener(null);
    moreAppView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    wallpaperView.setOnClickListener(null);
    wallpaperView = null;
  }
}
