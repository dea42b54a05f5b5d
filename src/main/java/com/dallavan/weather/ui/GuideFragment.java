/*
 * Runs a four-page swipeable guide that pairs a step title with a step image, and leaves the
 * screen by popping the fragment back stack. onViewCreated wires the toolbar, the ViewPager with
 * its inner adapter, the page indicator and the next button. Both the page listener and the next
 * button treat index 3 as the last page: the button label switches to "got it" there, and a tap on
 * it navigates back instead of advancing.
 */
package com.dallavan.weather.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ziojean.weather.forecast.channel.rada.R;

import me.relex.circleindicator.CircleIndicator;

public class GuideFragment extends BaseFragment {

    /**
     * Page total the adapter reports; the literal 3 used below is this value minus one, so both
     * must change together.
     */
    private static final int PAGE_COUNT = 4;

    private TextView btnNext;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widget_guide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        viewPager = view.findViewById(R.id.view_pager);
        GuideAdapter guideAdapter = new GuideAdapter();
        viewPager.setAdapter(guideAdapter);
        // The listener is added before btnNext is assigned further down, which works only because
        // page-selection callbacks arrive after onViewCreated has returned.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping from page 2 to page 3 shows "got it"; swiping back to 2
                // restores "next".
                if (position == 3) {
                    btnNext.setText(R.string.got_it);
                } else {
                    btnNext.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this::onNextClick);
    }

    private void onBackClick(View view) {
        navigateBack();
    }

    /**
     * Advances one page, or on the last page leaves the guide; from page 1 a tap selects page 2,
     * and from page 3 it pops the back stack.
     */
    private void onNextClick(View view) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 3) {
            navigateBack();
        } else {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    /**
     * Pops the activity's top back stack entry, which removes this guide when it was added with
     * addToBackStack.
     */
    @Override
    public void navigateBack() {
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds each page from two parallel resource arrays indexed by page position, so both arrays
     * need at least PAGE_COUNT entries.
     */
    public class GuideAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private int[] stepTitles = new int[]{R.string.widget_step_1, R.string.widget_step_2, R.string.widget_step_3, R.string.widget_step_4};
        private int[] stepIcons = new int[]{R.drawable.step_1, R.drawable.step_2, R.drawable.step_3, R.drawable.step_4};

        GuideAdapter() {
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough to match a view to its key.
            return view == object;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The inflater comes from the host activity, so requireActivity throws if the fragment
            // is detached when a page is built.
            inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_widget_step, container, false);

            TextView textView = view.findViewById(R.id.text_view);
            textView.setText(stepTitles[position]);
            ImageView imageView = view.findViewById(R.id.image_view);
            imageView.setImageResource(stepIcons[position]);

            // The pager expects instantiateItem to add the page to the container itself, since
            // inflate was called with attach set to false.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Undoes the addView from instantiateItem, using the returned view as the key to
            // remove.
            container.removeView((View) object);
        }
    }
}
