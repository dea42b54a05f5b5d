/*
 * Shows a short daily forecast row per DailyForecast, with weekday, day/month date, temperature
 * range, unit, icon and whichever of rain or snow chance is higher. Callers can set the time zone,
 * a click listener, and a fixed item width that is applied only after a non-empty point list has
 * been given through setPoints.
 */
package com.dallavan.weather.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.utils.UnitFormatter;
import com.bstech.weatherlib.models.DailyForecast;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import lib.weather.data.utils.DateFormatter;

public class DailyShortAdapter extends RecyclerView.Adapter<DailyShortAdapter.ViewHolder> {

    private Context context;
    private String timeZoneId;
    /**
     * Width in pixels forced on each row once points is non-empty; if points are set while this is
     * still 0, rows get width 0.
     */
    private int itemWidth = 0;
    /**
     * Owned copy of the caller's points; only its emptiness is read here, as the switch for
     * applying itemWidth.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    private List<DailyForecast> items;
    private OnItemClickListener listener;

    public DailyShortAdapter(Context context, List<DailyForecast> items) {
        this.context = context;
        this.items = items;
        // Defaults to the device zone; setTimeZoneId changes it for rows bound afterwards.
        this.timeZoneId = TimeZone.getDefault().getID();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_short, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Out-of-range positions are ignored instead of throwing from items.get.
        if (position < 0 || position >= items.size()) return;

        DailyForecast dailyForecast = items.get(position);
        holder.textDate.setText(DateFormatter.formatDateTime(timeZoneId, dailyForecast.time, "EEE"));
        holder.textDay.setText(DateFormatter.formatDateTime(timeZoneId, dailyForecast.time, "dd/MM"));
        holder.textTemp.setText(UnitFormatter.formatTemperature(dailyForecast.minTemp)  + " ~ " + UnitFormatter.formatTemperature(dailyForecast.maxTemp));
        holder.textTempUnit.setText(UnitFormatter.getTemperatureUnit(context));
        holder.iconWeather.setImageResource(DateFormatter.getWeatherIconRes(context, dailyForecast.iconCode, false));
        // Ties favour rain: with rain 40 and snow 40, the rain icon and "40%" are shown.
        if (dailyForecast.rainProbability >= dailyForecast.snowProbability) {
            holder.ivChance.setImageResource(R.drawable.ic_chance_of_rain);
            holder.textChance.setText(dailyForecast.rainProbability + "%");
        } else {
            holder.ivChance.setImageResource(R.drawable.ic_chance_of_snow);
            holder.textChance.setText(dailyForecast.snowProbability + "%");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays correct after rows shift; it can
                // be NO_POSITION (-1) while the holder is being removed.
                if (listener != null)
                    listener.onItemClick(holder.getAdapterPosition());
            }
        });

        // Rows bound before setPoints is called keep the width from their layout.
        if (points.size() <= 0) return;
        holder.itemView.getLayoutParams().width = itemWidth;
    }

    /**
     * Does not trigger a rebind; the width reaches rows only when they are next bound, for example
     * through setPoints.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Copies the points rather than keeping the caller's list, and rebinds every row so the width
     * rule takes effect.
     */
    public void setPoints(ArrayList<PointF> points) {
        this.points.clear();
        this.points.addAll(points);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * No rebind is triggered, so rows already shown keep dates formatted in the previous zone
     * until they are bound again.
     */
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_day)
        TextView textDay;
        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        @BindView(R.id.iv_chance)
        ImageView ivChance;
        @BindView(R.id.text_chance)
        TextView textChance;
        @BindView(R.id.text_temp)
        TextView textTemp;
        @BindView(R.id.text_temp_unit)
        TextView textTempUnit;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
