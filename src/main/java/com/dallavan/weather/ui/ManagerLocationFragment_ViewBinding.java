/*
 * Binds the location manager screen's views and clicks. The constructor finds each required view
 * in the inflated layout and assigns it to the fragment's package-private fields, then sends
 * clicks on the current-location text to onHomeClick and on the add row to onAddLocation through
 * debouncing listeners. unbind reverses this once; a second call throws.
 */
package com.dallavan.weather.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ziojean.weather.forecast.channel.rada.R;

public class ManagerLocationFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind and used as the flag that bindings are already gone.
     */
    private ManagerLocationFragment target;

    /**
     * Kept only so unbind can remove the click listener it set.
     */
    private View textCurLocationView;

    private View addLocationView;

    @UiThread
    public ManagerLocationFragment_ViewBinding(final ManagerLocationFragment target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'rvLocation'", RecyclerView.class);
        View view;
        // One view serves both as the textCurLocation field and as the onHomeClick target, so it
        // is found once and cast.
        view = Utils.findRequiredView(source, R.id.text_cur_location, "field 'textCurLocation' and method 'onHomeClick'");
        target.textCurLocation = Utils.castView(view, R.id.text_cur_location, "field 'textCurLocation'", TextView.class);
        textCurLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHomeClick();
            }
        });
        target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_add_location, "method 'onAddLocation'");
        addLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddLocation();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ManagerLocationFragment target = this.target;
        // Guards against a second unbind, after which the fields are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.rvLocation = null;
        target.textCurLocation = null;
        target.ivWallpaper = null;

        // Detaching the listeners stops late clicks from reaching a fragment whose views are
        // cleared.
        textCurLocationView.setOnClickListener(null);
        textCurLocationView = null;
        addLocationView.setOnClickListener(null);
        addLocationView = null;
    }
}
