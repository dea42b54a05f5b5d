/*
 * Shows a short hourly forecast list, one row per HourlyForecast. Each row has a time, icon,
 * temperature, unit and the larger of the rain and snow chances. Times are formatted in
 * timeZoneId, which starts as the device's default zone and can be replaced through setTimeZoneId.
 * A replacement applies only to rows bound afterwards, since the setter does not notify the
 * adapter.
 */
package com.dallavan.weather.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.UnitFormatter;
import com.bstech.weatherlib.models.HourlyForecast;
import com.ziojean.weather.forecast.channel.rada.R;

import lib.weather.data.utils.DateFormatter;

import java.util.List;
import java.util.TimeZone;

public class HourlyShortAdapter extends RecyclerView.Adapter<HourlyShortAdapter.ViewHolder> {
    private Context context;
    private List<HourlyForecast> items;
    private String timeZoneId;

    public HourlyShortAdapter(Context context, List<HourlyForecast> items) {
        this.context = context;
        this.items = items;

        // TimeZone.getDefault() is read once here, so a later change of the device zone is not
        // picked up unless setTimeZoneId is called.
        this.timeZoneId = TimeZone.getDefault().getID();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions outside the list leave the row unchanged instead of throwing from items.get.
        if (position < 0 || position >= items.size()) {
            return;
        }
        HourlyForecast hourlyForecast = items.get(position);

        // Fetched on every bind, so each row uses the pattern current at that moment.
        String timePattern = AppUtils.getTimePattern();
        holder.textTime.setText(DateFormatter.formatDateTime(timeZoneId, hourlyForecast.time, timePattern));
        holder.iconWeather.setImageResource(DateFormatter.getWeatherIconRes(context, hourlyForecast.iconCode, false));
        // Concatenation turns the formatted temperature into a String before it is set.
        holder.textTemperature.setText("" + UnitFormatter.formatTemperature(hourlyForecast.temperature));
        holder.textTempUnit.setText(UnitFormatter.getTemperatureUnit(context));

        // Ties go to rain: with 30 and 30 the rain icon shows "30%"; with rain 10 and snow 40 the
        // snow icon shows "40%".
        if (hourlyForecast.rainProbability >= hourlyForecast.snowProbability) {
            holder.ivChance.setImageResource(R.drawable.ic_chance_of_rain);
            holder.textChance.setText(hourlyForecast.rainProbability + "%");
        } else {
            holder.ivChance.setImageResource(R.drawable.ic_chance_of_snow);
            holder.textChance.setText(hourlyForecast.snowProbability + "%");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly_short, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_time)
        TextView textTime;
        @BindView(R.id.text_temperature)
        TextView textTemperature;
        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        @BindView(R.id.iv_chance)
        ImageView ivChance;
        @BindView(R.id.text_chance)
        TextView textChance;
        @BindView(R.id.text_temp_unit)
        TextView textTempUnit;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
