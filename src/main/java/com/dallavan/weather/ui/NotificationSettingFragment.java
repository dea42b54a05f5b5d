/*
 * Settings screen for the ongoing weather notification and the warning alarm. The vibrate and
 * sound switches only store booleans in AppPreferences, while the notification switch also starts
 * or stops the notification in MainActivity, and the warning switch, time picker and repeat picker
 * also cancel or schedule alarms through AlarmReceiver. onCreateView has to create prefs, the
 * calendar, the time format and the repeat labels before setupViews, which reads all four. The
 * repeat interval is stored in hours and shown by index: setupViews maps 24, 12, 8, 4 to 3, 2, 1,
 * 0 and repeatIndexToHours maps back.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerBuilder;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.receiver.AlarmReceiver;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationSettingFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.switch_notification)
    SwitchCompat switchNotification;

    @BindView(R.id.switch_warning)
    SwitchCompat switchWarning;

    @BindView(R.id.switch_vibrate)
    SwitchCompat switchVibrate;

    @BindView(R.id.switch_sound)
    SwitchCompat switchSound;

    @BindView(R.id.time_notification)
    TextView timeNotification;

    @BindView(R.id.time_repeat)
    TextView textTimeRepeat;
    /**
     * Their order must match the index mapping, index 0 being 4 hours and index 3 being 24 hours.
     */
    private String[] repeatLabels;

    /**
     * 3 is 24 hours; it stays when the stored hours are not one of the four known values.
     */
    private int repeatIndex = 3;

    /**
     * Only HOUR_OF_DAY is changed; minutes do not show because the format prints a literal ":00".
     */
    private Calendar calendar;
    private AppPreferences prefs;
    /**
     * Hour 7 formats as " 7:00 AM" in an English locale, with a leading space; the AM/PM marker
     * follows the default locale.
     */
    private SimpleDateFormat timeFormat;

    private void setupViews(View view) {
        if (!MyApplication.removeAdActive) {
            FrameLayout frameLayout = view.findViewById(R.id.fl_ad_banner_top);
            AdBannerBuilder.create(requireActivity(), frameLayout)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Defaults: the notification is off, while warnings, vibration and sound are on; the same
        // defaults are repeated in each later read.
        switchNotification.setChecked(prefs.getBoolean("enable_notification", false));
        switchNotification.setOnCheckedChangeListener(this::onNotificationToggled);

        switchWarning.setChecked(prefs.getBoolean("enable_warning_notification", true));
        switchWarning.setOnCheckedChangeListener(this::onWarningToggled);

        switchVibrate.setChecked(prefs.getBoolean("enable_notification_vibrate", true));
        // Vibrate and sound are only stored here and do not change any scheduled alarm.
        switchVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.putBoolean("enable_notification_vibrate", isChecked));

        switchSound.setChecked(prefs.getBoolean("enable_notification_ringtone", true));
        switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> prefs.putBoolean("enable_notification_ringtone", isChecked));

        // The warning hour defaults to 7.
        calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("warning_time_of_day", 7));
        timeNotification.setText(timeFormat.format(calendar.getTime()));
        int timeRepeat = prefs.getInt("warning_time_repeat", 24);
        // map the stored repeat interval in hours to its option index
        switch (timeRepeat) {
            case 24:
                repeatIndex = 3;
                break;
            case 12:
                repeatIndex = 2;
                break;
            case 8:
                repeatIndex = 1;
                break;
            case 4:
                repeatIndex = 0;
        }
        textTimeRepeat.setText(repeatLabels[repeatIndex]);
    }

    private void onNavigationClick(View v) {
        navigateBack();
    }

    /**
     * Casts the host to MainActivity, so the fragment must sit in that activity or the cast
     * throws. The preference is written after the start or stop call.
     */
    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) ((MainActivity) getActivity()).showWeatherNotification();
        else ((MainActivity) getActivity()).stopWeatherNotification();
        prefs.putBoolean("enable_notification", isChecked);
    }

    /**
     * Enabling schedules at "warning_time_of_day". Disabling cancels with the hour from
     * "alarm_time_of_day" and the stored repeat hours.
     */
    private void onWarningToggled(CompoundButton buttonView, boolean isChecked) {
        int repeat = prefs.getInt("warning_time_repeat", 24);
        if (isChecked) {
            int timeOfDay = prefs.getInt("warning_time_of_day", 7);
            AlarmReceiver.scheduleAlarm(getContext(), timeOfDay);
        } else {
            int timeOfDay = prefs.getInt("alarm_time_of_day", 7);
            AlarmReceiver.cancelAlarm(getContext(), timeOfDay, repeat);
        }
        prefs.putBoolean("enable_warning_notification", isChecked);
    }

    public static NotificationSettingFragment newInstance() {
        return new NotificationSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        ButterKnife.bind(this, view);
        prefs = AppPreferences.getInstance();
        calendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat(" h':00' a", Locale.getDefault());

        repeatLabels = getResources().getStringArray(R.array.time_repeats);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when the chosen hour equals "alarm_time_of_day". Otherwise, if warnings are on,
     * the old alarm is cancelled before the new hour is stored and the new alarm is scheduled
     * after it, and the label is updated either way.
     */
    @OnClick(R.id.select_time_notification)
    public void onSelectTimeNotification() {
        SelectTimeDialogFragment timeDialogFragment = SelectTimeDialogFragment.newInstance(new SelectTimeDialogFragment.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int timeOfDay) {
                int alarmTimeOfDay = prefs.getInt("alarm_time_of_day", 7);
                if (timeOfDay != alarmTimeOfDay) {
                    int repeat = prefs.getInt("warning_time_repeat", 24);
                    if (prefs.getBoolean("enable_warning_notification", true)) {
                        AlarmReceiver.cancelAlarm(getContext(), alarmTimeOfDay, repeat);
                    }
                    prefs.putInt("warning_time_of_day", timeOfDay);
                    calendar.set(Calendar.HOUR_OF_DAY, timeOfDay);
                    timeNotification.setText(timeFormat.format(calendar.getTime()));
                    if (prefs.getBoolean("enable_warning_notification", true)) {
                        AlarmReceiver.scheduleAlarm(getContext(), timeOfDay);
                    }
                }
            }
        });
        timeDialogFragment.show(getActivity().getSupportFragmentManager(), "DialogSelectTime");
    }

    /**
     * The dialog preselects repeatIndex; picking the same entry only closes it. On change the
     * alarm is cancelled with the old hours before the new ones are stored, e.g. from index 3 to 1
     * it cancels with 24, stores 8 and schedules at the warning hour. scheduleAlarm receives only
     * the hour.
     */
    @OnClick(R.id.select_time_repeat)
    public void onSelectTimeRepeat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialog2);
        builder.setTitle(R.string.time_to_notify_again)
                .setSingleChoiceItems(repeatLabels, repeatIndex, (dialog, which) -> {
                    if (repeatIndex != which) {
                        // cancel the alarm of the previous interval before scheduling the new one
                        int repeatHours = repeatIndexToHours(repeatIndex);
                        if (prefs.getBoolean("enable_warning_notification", true)) {
                            AlarmReceiver.cancelAlarm(getContext(), prefs.getInt("alarm_time_of_day", 7), repeatHours);
                        }
                        repeatIndex = which;
                        textTimeRepeat.setText(repeatLabels[which]);
                        repeatHours = repeatIndexToHours(repeatIndex);
                        prefs.putInt("warning_time_repeat", repeatHours);
                        if (prefs.getBoolean("enable_warning_notification", true)) {
                            int timeOfDay = prefs.getInt("warning_time_of_day", 7);
                            AlarmReceiver.scheduleAlarm(getContext(), timeOfDay);
                        }
                    }
                    dialog.dismiss();
                }).setNegativeButton(android.R.string.cancel, null).create().show();

    }

    /**
     * Pops this screen off the activity back stack; when detached there is no activity and nothing
     * happens.
     */
    @Override
    public void navigateBack() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * For example, 2 gives 12; every index outside 0 to 2, including 3, gives 24.
     */
    private int repeatIndexToHours(int index) {
        int repeatHours = 24;
        switch (index) {
            case 0:
                repeatHours = 4;
                break;
            case 1:
                repeatHours = 8;
                break;
            case 2:
                repeatHours = 12;
                break;
        }
        return repeatHours;
    }
}
