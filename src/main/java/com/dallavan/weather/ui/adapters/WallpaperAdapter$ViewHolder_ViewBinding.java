/*
 * Binds a WallpaperAdapter.ViewHolder to its preview image and check mark, both required
 * ImageViews found by id in source. unbind clears them and the holder reference, and throws if it
 * has already run. The adapter reads both fields on every bind, so binding must happen in the
 * holder's constructor, before the first bind.
 */
package com.dallavan.weather.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ziojean.weather.forecast.channel.rada.R;

public class WallpaperAdapter$ViewHolder_ViewBinding implements Unbinder {

    private WallpaperAdapter.ViewHolder target;

    @UiThread
    public WallpaperAdapter$ViewHolder_ViewBinding(WallpaperAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
        target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WallpaperAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivWallpaper = null;
        target.ivCheck = null;
    }
}
