/*
 * Lets the user search for a place by name and pick one from a list. Each text change in the
 * SearchView runs searchLocations, which either clears the list or starts a network search.
 * Results come back through onSearchResult, which is registered with SearchCallbackManager in
 * onCreateView. Matching results are copied into the locations list shared with the adapter, and
 * the refresh is posted through resultsHandler. Picking a row closes the screen and hands the
 * chosen LocationModel, stamped with a new id, to the listener given to newInstance.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.dallavan.weather.utils.AppUtils;
import com.bstech.weatherlib.models.LocationModel;
import com.ziojean.weather.forecast.channel.rada.R;

import weather.data.location.callback.SearchCallbackManager;
import weather.data.location.search.LocationSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationFragment extends BaseFragment implements LocationSearch.OnSearchResultListener, LocationAdapter.LocationActionListener {
    private static final int MSG_RESULTS_READY = 0x15;
    @SuppressLint("HandlerLeak")
    private Handler resultsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESULTS_READY) {
                loadingIndicatorView.hide();
                // Scrolls to the top so a new result list starts at its first entry.
                rvLocation.scrollToPosition(0);
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.rv_location)
    RecyclerView rvLocation;
    /**
     * The same list instance is given to the adapter, so it is updated in place with clear and
     * addAll and never replaced.
     */
    private List<LocationModel> locations = new ArrayList<>();
    private LocationAdapter adapter;
    /**
     * Set only by newInstance and not saved in the arguments, so a fragment re-created by the
     * framework has no listener.
     */
    private OnLocationSelectedListener listener;

    private void onNavigationClick(View view) {
        navigateBack();
    }

    private void searchLocations(String input) {
        // Input arrives trimmed from onQueryTextChange, so a query made only of spaces also takes
        // this branch and empties the list.
        if (input.isEmpty()) {
            loadingIndicatorView.hide();
            locations.clear();
            adapter.notifyDataSetChanged();
        } else {
            loadingIndicatorView.show();
            // Without a network the spinner is hidden again right away and only a toast is shown;
            // the current list is left as it was.
            if (AppUtils.isNetworkAvailable(requireContext())) {
                LocationSearch.search(getContext(), input);
            } else {
                loadingIndicatorView.hide();
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSearchResult(List<LocationModel> models, String query, boolean isFinal) {
        // Results for a query that is no longer in the search box are dropped
        String input = searchView.getQuery().toString().trim();
        // Both sides are trimmed strings, so results for "Par" are ignored once the box reads
        // "Pari", while results for "Pari" are applied as long as the box still reads "Pari".
        if (query.equals(input)) {
            // A non-final empty result leaves the current list untouched; a final result replaces
            // the list even when it is empty.
            if (!isFinal && models.isEmpty()) {
                // Nothing found yet, try the fallback search
                LocationSearch.searchFallback(getContext(), query);
            } else {
                locations.clear();
                locations.addAll(models);
                if (resultsHandler != null) {
                    resultsHandler.sendEmptyMessage(MSG_RESULTS_READY);
                }
            }
        }
    }

    public static SearchLocationFragment newInstance(OnLocationSelectedListener listener) {
        SearchLocationFragment fragment = new SearchLocationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onLocationSelect(int position) {
        // The item is read before navigateBack because collapsing the search view there resets the
        // query, which can clear locations through the text listener.
        LocationModel item = locations.get(position);
        navigateBack();
        if (listener != null) {
            // The id is the current time in milliseconds as a string, so two selections get the
            // same id only if they happen in the same millisecond.
            item.setId("" + System.currentTimeMillis());
            listener.onLocationSelected(item);
        }
    }

    @Override
    public void onLocationDelete(int position) {

    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_location, container, false);
        ButterKnife.bind(this, view);
        // Registered before any search can start, so the first results have somewhere to go.
        SearchCallbackManager.getInstance().register(this);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        loadingIndicatorView.hide();
        // Expands the search field at once so the user can type without tapping it first.
        searchView.onActionViewExpanded();
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                searchLocations(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit only clears focus, since onQueryTextChange has already started a search
                // for the same text.
                searchView.clearFocus();
                return true;
            }
        });
        adapter = new LocationAdapter(locations, this, true);
        rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocation.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        // unregisterAll clears every registration on the shared manager, not only this fragment's.
        SearchCallbackManager.getInstance().unregisterAll();
        // Nulling the handler makes onSearchResult skip the refresh post for results that arrive
        // after destruction.
        resultsHandler = null;
        super.onDestroy();
    }

    @Override
    public void navigateBack() {
        searchView.onActionViewCollapsed();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(LocationModel location);
    }
}
