/*
 * Lists notification styles as previews in a two-column grid. Tapping one opens a bottom sheet
 * with a larger preview. Its Apply button turns the notification on, stores the chosen position,
 * restarts WeatherService to show it, and marks the position in the grid. The tapped position is
 * kept in a field between the tap and the Apply press.
 */
package com.dallavan.weather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.adapters.WidgetPreviewAdapter;
import com.dallavan.weather.utils.AppPreferences;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ziojean.weather.forecast.channel.rada.R;

public class WidgetsFragment extends Fragment implements WidgetPreviewAdapter.WidgetSelectListener {
    /**
     * Set on each tap and read by Apply, so Apply always uses the most recent tap.
     */
    private int selectedPosition;
    private WidgetPreviewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widgets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is passed as the select listener, so taps in the grid call
        // onPositionSelected.
        adapter = new WidgetPreviewAdapter(requireActivity(), this);

        RecyclerView rvWidgets = view.findViewById(R.id.rv_widgets);
        rvWidgets.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        rvWidgets.setAdapter(adapter);
    }

    @Override
    public void onPositionSelected(int position) {
        this.selectedPosition = position;

        final BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
        // Inflated with no parent because the bottom sheet becomes its container.
        View content = requireActivity().getLayoutInflater().inflate(R.layout.dialog_apply_notification, null);

        final ImageView imageView = content.findViewById(R.id.image_view);
        // Items are drawable resource ids, so Glide loads a resource.
        Glide.with(requireActivity()).load(adapter.getItems().get(position)).into(imageView);
        content.findViewById(R.id.btn_apply).setOnClickListener(v -> applyNotificationSetting(dialog, v));

        dialog.setContentView(content);
        dialog.show();
        ((MainActivity) requireActivity()).showExitAd();
    }

    private void applyNotificationSetting(BottomSheetDialog dialog, View view) {
        // Both settings are written before the service is started, so the start request comes
        // after they are stored.
        AppPreferences.getInstance().putBoolean("enable_notification", true);
        AppPreferences.getInstance().putInt("notification_position", selectedPosition);

        Intent intent = new Intent(requireContext(), WeatherService.class);
        intent.setAction("action_start_notification");
        requireContext().startService(intent);
        // The adapter is told which position is now applied.
        adapter.setSelectedPosition(selectedPosition);

        dialog.dismiss();
    }

}
