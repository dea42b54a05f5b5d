/*
 * Shows the saved weather locations, lets the user confirm and delete one or add one through a
 * search screen, and reports each change and page choice to a Callback given to newInstance.
 * setupViews loads the list once into `locations`, which the adapter shares, so each add or
 * removal edits that list, notifies the adapter and then rewrites location_list.json in the app
 * files directory. Removing a location also deletes its cached current, hourly and daily weather
 * files. Page numbers sent to the callback are offset by one: page 0 is the current-location page
 * and saved entry n is page n + 1.
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerBuilder;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.bstech.weatherlib.models.LocationModel;
import com.ziojean.weather.forecast.channel.rada.R;

import lib.weather.data.utils.DateFormatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLocationFragment extends BaseFragment implements LocationAdapter.LocationActionListener, SearchLocationFragment.OnLocationSelectedListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_location)
    RecyclerView rvLocation;
    @BindView(R.id.text_cur_location)
    TextView textCurLocation;
    @BindView(R.id.iv_wallpaper)
    ImageView ivWallpaper;
    private AlertDialog deleteDialog;
    private LocationAdapter adapter;
    private List<LocationModel> locations;
    /**
     * Set only in newInstance; every use checks it for null, so a fragment built any other way
     * adds nothing and reports nothing.
     */
    private Callback callback;

    /**
     * Indexed directly by a non-negative stored "wallpaper_number", so such values must lie
     * between 0 and 11.
     */
    private int[] wallpapers = new int[]{
            R.drawable.wallpaper0,
            R.drawable.wallpaper1,
            R.drawable.wallpaper2,
            R.drawable.wallpaper3,
            R.drawable.wallpaper4,
            R.drawable.wallpaper5,
            R.drawable.wallpaper6,
            R.drawable.wallpaper7,
            R.drawable.wallpaper8,
            R.drawable.wallpaper9,
            R.drawable.wallpaper10,
            R.drawable.wallpaper11,
    };
    /**
     * Set once a location is picked so that a delete confirmation built after that is not shown
     * while the screen closes; it is never reset.
     */
    private boolean dialogSuppressed = false;

    /**
     * Negative indexes mean no preset image: -2 shows the saved custom bitmap and other values
     * hide the image and give the toolbar the primary color. The default -1 from onCreateView
     * takes that plain branch. The toolbar turns transparent whenever an image is shown, so the
     * image shows through it.
     */
    private void applyWallpaper(int index) {
        if (index < 0) {
            // -2 selects the saved custom image, other negative values fall back to the primary color
            if (index == -2) {
                Bitmap capturedBackgroundBitmap = AppUtils.getCustomWallpaper(requireContext());
                // With no custom bitmap saved, nothing is changed and the views keep their layout
                // defaults.
                if (capturedBackgroundBitmap != null) {
                    ivWallpaper.setImageBitmap(capturedBackgroundBitmap);
                    ivWallpaper.setVisibility(View.VISIBLE);
                    toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
                }
            } else {
                ivWallpaper.setVisibility(View.GONE);
                toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorPrimary)));
            }
        } else {
            ivWallpaper.setVisibility(View.VISIBLE);
            ivWallpaper.setImageResource(wallpapers[index]);
            toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
        }

    }

    /**
     * Serialises every location as key, address and source, then overwrites the whole file. An
     * entry whose put fails is left out, and write errors are only logged, so the file can fall
     * behind the in-memory list.
     */
    private void saveLocationList() {
        JSONArray array = new JSONArray();
        for (LocationModel locationModel : locations) {
            JSONObject object;
            try {
                object = new JSONObject();
                object.put("location_key", locationModel.getKey());
                object.put("location_address", locationModel.address);
                object.put("location_listener_key", locationModel.getSource());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        File file = new File(requireContext().getFilesDir(), "location_list.json");
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
            bufferedWriter.write(array.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    private void deleteCacheFile(String fileName) {
        File cacheDirectory = DateFormatter.getDataDir(requireContext());
        File file = new File(cacheDirectory, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private void setupViews(View view) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        if (!MyApplication.removeAdActive) {
            FrameLayout frameLayout = view.findViewById(R.id.fl_ad_banner_top);
            AdBannerBuilder.create(requireActivity(), frameLayout)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        // The adapter gets this same list object, so later edits to `locations` followed by notify
        // calls keep the two in step.
        locations = AppUtils.loadLocations(getContext());
        adapter = new LocationAdapter(locations, this, false);
        rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocation.setAdapter(adapter);
        // Empty until the "cur_location_name" preference has been stored.
        textCurLocation.setText(AppPreferences.getInstance().getString("cur_location_name", ""));

    }

    private void onNavigationClick(View v) {
        navigateBack();
    }

    /**
     * The bounds check protects against a position that no longer fits the list when the dialog
     * button is pressed. The item leaves the list before notifyItemRemoved, as RecyclerView
     * requires. The callback gets the page number, e.g. position 2 is page 3. The dialog arguments
     * are not used.
     */
    private void removeLocation(int position, DialogInterface d, int which) {
        if (position >= 0 && position < locations.size()) {
            LocationModel location = locations.get(position);
            locations.remove(position);
            adapter.notifyItemRemoved(position);
            deleteCacheFile(location.getKey() + "_current.json");
            deleteCacheFile(location.getKey() + "_hourly.json");
            deleteCacheFile(location.getKey() + "_daily.json");
            if (callback != null) callback.onLocationRemoved(location, position + 1);
            saveLocationList();
        }
    }

    public static ManagerLocationFragment newInstance(Callback callback) {
        ManagerLocationFragment fragment = new ManagerLocationFragment();
        fragment.callback = callback;
        return fragment;
    }

    /**
     * The position is captured when the dialog is built; the dialog is kept in a field so
     * onLocationSelect can dismiss it.
     */
    @Override
    public void onLocationDelete(int position) {
        deleteDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialog)
                .setTitle(R.string.delete_location)
                .setMessage(R.string.msg_delete_location)
                .setPositiveButton(R.string.delete, (d, which) -> removeLocation(position, d, which))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (!dialogSuppressed) deleteDialog.show();
    }

    @Override
    public void onLocationSelect(int position) {
        if (callback != null) callback.setCurrentPage(position + 1);
        if (deleteDialog != null && deleteDialog.isShowing()) deleteDialog.dismiss();
        dialogSuppressed = true;
        navigateBack();
    }

    /**
     * Adds the search screen over this one and puts it on the back stack, so going back returns
     * here; the chosen place comes back through onLocationSelected.
     */
    @OnClick(R.id.ll_add_location)
    void onAddLocation() {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_main, SearchLocationFragment.newInstance(this))
                .addToBackStack(null)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manager_location, container, false);
        ButterKnife.bind(this, view);
        setupViews(view);
        applyWallpaper(AppPreferences.getInstance().getInt("wallpaper_number", -1));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Page 0 is the current-location page.
     */
    @OnClick(R.id.text_cur_location)
    void onHomeClick() {
        if (callback != null) callback.setCurrentPage(0);
        navigateBack();
    }

    /**
     * A key already in the list ends the method at once, without saving. Without a callback
     * nothing is added but the list is still saved. The index is set after the add, so it is
     * 1-based and matches the page number, e.g. a third location gets index 3.
     */
    @Override
    public void onLocationSelected(LocationModel locationModel) {
        if (callback != null) {
            for (LocationModel saved : locations) {
                if (locationModel.getKey().equals(saved.getKey())) return;
            }
            locations.add(locationModel);
            adapter.notifyItemInserted(locations.size() - 1);
            locationModel.setIndex(locations.size());
            callback.onLocationAdded(locationModel);
        }
        saveLocationList();
    }

    /**
     * Page numbers passed through this interface use the same offset as above: 0 for the current
     * location, n + 1 for list position n.
     */
    interface Callback {
        void onLocationAdded(LocationModel locationModel);

        void onLocationRemoved(LocationModel locationModel, int index);

        void setCurrentPage(int index);
    }
}
