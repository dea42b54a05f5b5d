/*
 * Binds the notification settings screen's views and clicks. The constructor finds seven required
 * views (the toolbar, four switches and two text labels) and assigns them to the fragment's
 * package-private fields. It then routes clicks on the time row to onSelectTimeNotification and on
 * the repeat row to onSelectTimeRepeat through debouncing listeners. unbind nulls every field and
 * detaches both listeners, and can run only once per binding.
 */
package com.dallavan.weather.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ziojean.weather.forecast.channel.rada.R;

public class NotificationSettingFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which makes a second unbind throw instead of clearing twice.
     */
    private NotificationSettingFragment target;

    /**
     * The clickable rows are kept only so unbind can take their listeners off; they are not fields
     * of the fragment.
     */
    private View selectTimeNotificationView;

    private View selectTimeRepeatView;

    @UiThread
    public NotificationSettingFragment_ViewBinding(final NotificationSettingFragment target, View source) {
        this.target = target;

        // A view that is missing or of the wrong type makes these lookups throw, and the
        // description string names the field in the error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
        target.switchWarning = Utils.findRequiredViewAsType(source, R.id.switch_warning, "field 'switchWarning'", SwitchCompat.class);
        target.switchVibrate = Utils.findRequiredViewAsType(source, R.id.switch_vibrate, "field 'switchVibrate'", SwitchCompat.class);
        target.switchSound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field 'switchSound'", SwitchCompat.class);
        target.timeNotification = Utils.findRequiredViewAsType(source, R.id.time_notification, "field 'timeNotification'", TextView.class);
        target.textTimeRepeat = Utils.findRequiredViewAsType(source, R.id.time_repeat, "field 'textTimeRepeat'", TextView.class);
        View view;
        // The clickable rows are found without a type check because only setOnClickListener is
        // called on them.
        view = Utils.findRequiredView(source, R.id.select_time_notification, "method 'onSelectTimeNotification'");
        selectTimeNotificationView = view;
        // The debouncing listener helps keep a fast double tap from opening the time dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectTimeNotification();
            }
        });
        view = Utils.findRequiredView(source, R.id.select_time_repeat, "method 'onSelectTimeRepeat'");
        selectTimeRepeatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectTimeRepeat();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationSettingFragment target = this.target;
        // Calling unbind again after the bindings are cleared throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.switchNotification = null;
        target.switchWarning = null;
        target.switchVibrate = null;
        target.switchSound = null;
        target.timeNotification = null;
        target.textTimeRepeat = null;

        // Removing the listeners keeps late clicks from calling methods that use the nulled
        // fields.
        selectTimeNotificationView.setOnClickListener(null);
        selectTimeNotificationView = null;
        selectTimeRepeatView.setOnClickListener(null);
        selectTimeRepeatView = null;
    }
}
