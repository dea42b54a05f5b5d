/*
 * Builds one equal-width TextView per label and colours the toggles by checkedPosition. setLabels
 * rebuilds every toggle and reapplies the current check, so a position set before the labels is
 * kept. Click handlers compare against checkedPosition, then call setCheckedTogglePosition and the
 * listener, while programmatic changes go through setCheckedTogglePosition alone and never reach
 * the listener.
 */
package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of labelled toggles of which one is checked. A tap on an unchecked toggle checks it and
 * tells the listener; setCheckedTogglePosition changes the check without telling it.
 */
public class BaseToggleSwitch extends LinearLayout {
    private static final int CHECKED_COLOR = Color.parseColor("#1976D2");
    private static final int UNCHECKED_COLOR = Color.parseColor("#E0E0E0");
    private final List<TextView> toggles = new ArrayList<>();
    /**
     * Kept so that toggles created by a later setLabels get the padding set earlier.
     */
    private int[] togglePadding = {24, 12, 24, 12};
    /**
     * -1 means nothing is checked; setCheckedTogglePosition accepts any int, and a value with no
     * matching toggle leaves all of them unchecked.
     */
    private int checkedPosition = -1;
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(List<String> labels) {
        removeAllViews();
        toggles.clear();
        for (String label : labels) {
            // Captured per toggle before it is added, so the first label gets 0, the second 1, and
            // so on.
            final int position = toggles.size();
            TextView toggle = new TextView(getContext());
            toggle.setText(label);
            toggle.setGravity(Gravity.CENTER);
            toggle.setPadding(togglePadding[0], togglePadding[1], togglePadding[2], togglePadding[3]);
            toggle.setOnClickListener(v -> {
                // A tap on the toggle that is already checked is ignored, so the listener hears
                // only real changes, each with isChecked true.
                if (position != checkedPosition) {
                    setCheckedTogglePosition(position);
                    if (listener != null) listener.onToggleSwitchChanged(position, true);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the toggles.
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            toggles.add(toggle);
        }
        // Reapplies the colours to the new views, so the check is right whether the position was
        // set before or after the labels.
        setCheckedTogglePosition(checkedPosition);
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < toggles.size(); i++) {
            toggles.get(i).setBackgroundColor(i == position ? CHECKED_COLOR : UNCHECKED_COLOR);
            toggles.get(i).setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
    }

    /** Padding of each toggle in pixels. */
    public void setTogglePadding(int left, int top, int right, int bottom) {
        togglePadding = new int[]{left, top, right, bottom};
        for (TextView toggle : toggles) {
            toggle.setPadding(left, top, right, bottom);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChanged(int position, boolean isChecked);
    }
}
