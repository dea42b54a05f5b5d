/*
 * Binds a LocationAdapter.ViewHolder to its two views. text_location is looked up as a TextView,
 * and btn_delete as a plain View with no type check, so the delete control can be any view class.
 * unbind clears both fields and the holder reference, and throws on a second call.
 */
package com.dallavan.weather.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ziojean.weather.forecast.channel.rada.R;

public class LocationAdapter$ViewHolder_ViewBinding implements Unbinder {

    private LocationAdapter.ViewHolder target;

    @UiThread
    public LocationAdapter$ViewHolder_ViewBinding(LocationAdapter.ViewHolder target, View source) {
        this.target = target;

        target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
        target.btnDelete = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete'");
    }

    @CallSuper
    @Override
    public void unbind() {
        LocationAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLocation = null;
        target.btnDelete = null;
    }
}
