package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ziojean.weather.forecast.channel.rada.R;

import java.util.Arrays;

/**
 * Toggle switch whose two labels come from the layout (textToggleLeft, textToggleRight); a switch
 * with more choices gets its labels from setLabels.
 */
public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleSwitch);
        String left = a.getString(R.styleable.ToggleSwitch_textToggleLeft);
        String right = a.getString(R.styleable.ToggleSwitch_textToggleRight);
        a.recycle();
        if (left != null && right != null) {
            setLabels(Arrays.asList(left, right));
        }
    }
}
