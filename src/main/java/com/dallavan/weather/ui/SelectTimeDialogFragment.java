/*
 * Shows an hour picker dialog. It starts at the stored warning hour and steps it one hour at a
 * time with the up and down buttons. On confirm it hands the chosen hour of day to the listener
 * given to newInstance. A single Calendar is shared by all the button handlers, so each press
 * builds on the one before it.
 */
package com.dallavan.weather.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectTimeDialogFragment extends DialogFragment {
    private OnTimeSelectedListener listener;

    /**
     * Receives the picked hour as HOUR_OF_DAY, from 0 to 23.
     */
    interface OnTimeSelectedListener {
        void onTimeSelected(int time);
    }

    public static SelectTimeDialogFragment newInstance(OnTimeSelectedListener listener) {
        SelectTimeDialogFragment fragment = new SelectTimeDialogFragment();
        // The listener is kept in a field, not in the arguments bundle. It may be null, in which
        // case confirming only closes the dialog.
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_select_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final TextView timeText = view.findViewById(R.id.txt_time);
        // Starts from the current time, so only the hour is overwritten. The minutes stay but are
        // never shown, since the pattern prints a literal ':00'.
        final Calendar calendar = Calendar.getInstance();
        // With no stored value the dialog opens at hour 7.
        calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getInstance().getInt(
                "warning_time_of_day", 7));
        // For hour 7 this prints '7:00 AM' in an English locale; the AM/PM marker follows the
        // default locale.
        final SimpleDateFormat formatter = new SimpleDateFormat("h':00' a", Locale.getDefault());
        timeText.setText(formatter.format(calendar.getTime()));

        view.findViewById(R.id.btn_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to HOUR rolls over the day: 11 PM plus one shows '12:00 AM', and
                // HOUR_OF_DAY then reads 0 rather than 24.
                calendar.add(Calendar.HOUR, 1);
                timeText.setText(formatter.format(calendar.getTime()));
            }
        });

        view.findViewById(R.id.btn_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going down from 12 AM wraps the same way, to 11 PM, which reads back as 23.
                calendar.add(Calendar.HOUR, -1);
                timeText.setText(formatter.format(calendar.getTime()));
            }
        });

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimeSelected(calendar.get(Calendar.HOUR_OF_DAY));
                }
                dismiss();
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }
}
