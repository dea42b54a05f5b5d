/*
 * Hosts two tabs, labelled from the widget and notification strings, under a toolbar whose back
 * button leaves the screen. onViewCreated wires the toolbar and loads a banner ad unless ad
 * removal is active. It then connects a ViewPager to a TabLayout, which takes its tab labels from
 * the pager adapter.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.core.AdBannerBuilder;
import com.dallavan.weather.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.ziojean.weather.forecast.channel.rada.R;

public class WeatherWidgetsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather_widgets, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack through BaseFragment, which does nothing when the fragment
                // is no longer attached to an activity.
                navigateBack();
            }
        });

        // Ad removal is read from a static flag each time the view is created.
        if (!MyApplication.removeAdActive) {
            FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
            AdBannerBuilder.create(requireActivity(), adContainer)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager ties the page fragments to this fragment, so they are kept
        // and restored with it rather than with the activity.
        viewPager.setAdapter(new WidgetsPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Builds one tab per page and keeps tab and page selection in sync.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Positions 0 and 1 are the only pages. getCount must stay equal to the number of cases
     * handled below, or the pager will ask for a page that comes back null.
     */
    private class WidgetsPagerAdapter extends FragmentPagerAdapter {
        private static final int TAB_WIDGETS = 0;
        private static final int TAB_NOTIFICATIONS = 1;

        WidgetsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // page title
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_WIDGETS:
                    return getString(R.string.widget);
                case TAB_NOTIFICATIONS:
                    return getString(R.string.notification);
            }
            // Any position outside the two tabs gets no title.
            return null;
        }

        // page fragment
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_WIDGETS:
                    return new HomeWidgetsFragment();
                case TAB_NOTIFICATIONS:
                    return new WidgetsFragment();
            }
            return null;
        }

        // page count
        @Override
        public int getCount() {
            return 2;
        }
    }
}
