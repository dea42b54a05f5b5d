/*
 * Assigns the four views that SearchLocationFragment uses from its inflated layout and clears them
 * again on unbind. No click listeners are involved here, because the fragment wires its own.
 */
package com.dallavan.weather.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.ziojean.weather.forecast.channel.rada.R;

public class SearchLocationFragment_ViewBinding implements Unbinder {
    private SearchLocationFragment target;

    @UiThread
    public SearchLocationFragment_ViewBinding(SearchLocationFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the quoted field, if the id is missing or the view has
        // another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_indicator_view, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
        target.rvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'rvLocation'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // unbind may run only once; a second call throws. Afterwards the fragment's view fields
        // are null.
        SearchLocationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.searchView = null;
        target.loadingIndicatorView = null;
        target.rvLocation = null;
    }
}
