/*
 * Shows hourly AirQualityInfo entries in a RecyclerView, with native ad rows mixed in.
 * getItemViewType marks every third position as an ad row, and onCreateViewHolder inflates one of
 * two ad layouts or the detail layout for that type. onBindViewHolder fills an ad row with a
 * randomly chosen ad from the list taken from NativeAdManager at construction. It then fills the
 * detail fields of every row from items.get(position). Ad rows are NativeAdsViewHolder instances,
 * which extend HourlyViewHolder, so an ad layout carries the same detail views as a plain row.
 */
package com.dallavan.weather.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.core.NativeAdManager;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.UnitFormatter;
import com.bstech.weatherlib.models.AirQualityInfo;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ziojean.weather.forecast.channel.rada.R;

import lib.weather.data.utils.DateFormatter;

import java.util.List;
import java.util.Random;

public class HourlyDetailsAdapter extends RecyclerView.Adapter<HourlyDetailsAdapter.HourlyViewHolder> {

    private static final int viewTypeDetails = 0;
    private static final int viewTypeAd = 1;
    private static final int viewTypeAdAlt = 2;
    private Context context;
    private List<AirQualityInfo> items;
    /**
     * Fetched once in the constructor; binds pick from this list, and leave the ad view untouched
     * when it is empty.
     */
    private List<UnifiedNativeAd> nativeAds;
    private String timeZoneId;

    public HourlyDetailsAdapter(Context context, List<AirQualityInfo> items, String timeZoneId) {
        this.context = context;
        this.items = items;
        this.timeZoneId = timeZoneId;
        nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    /**
     * Appends a space so the label is separated from the value concatenated after it.
     */
    private String getLabel(int resourceId) {
        return context.getString(resourceId) + " ";
    }

    /**
     * Registers each asset view with adView before calling setNativeAd at the end. Icon, stars and
     * advertiser get a visibility on every branch, so a recycled ad row does not keep the assets
     * of the ad it showed before.
     */
    private void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        final MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            // With no star rating, the advertiser takes the slot. It is INVISIBLE when absent,
            // which unlike GONE keeps its space in the layout.
            if (ad.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            // When a rating is shown, the advertiser name is hidden even if the ad has one.
            adView.getAdvertiserView().setVisibility(View.GONE);

        }

        // Assign native ad object to the native view.
        adView.setNativeAd(ad);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HourlyViewHolder holder, int position) {

        // Both viewTypeAd and viewTypeAdAlt take this branch; the cast holds because
        // onCreateViewHolder returns a NativeAdsViewHolder for both.
        if (getItemViewType(position) != viewTypeDetails) {
            // With no ads, or with MyApplication.removeAdActive set, populateAdView is skipped and
            // the ad view keeps whatever visibility and content it already had.
            if (!nativeAds.isEmpty() && !MyApplication.removeAdActive) {
                // A new Random picks an index in 0..size-1 on every bind, so a row scrolled back
                // into view can show a different ad. With three ads, nextInt(3) yields 0, 1 or 2.
                UnifiedNativeAd unifiedAd = nativeAds.get(new Random().nextInt(nativeAds.size()));
                populateAdView(unifiedAd, ((NativeAdsViewHolder) holder).adView);
            }
        }

        // This is outside the ad branch, so ad rows also show the item at their own position;
        // items are not skipped or shifted around ads.
        AirQualityInfo item = items.get(position);
        holder.iconWeather.setImageResource(DateFormatter.getWeatherIconRes(context, item.iconCode, false));
        // Read on each bind, so a change to "is_24h_format" shows once rows are rebound.
        boolean is24Hour = AppPreferences.getInstance().getBoolean("is_24h_format", false);

        // Minutes are the quoted literal '00', so only the hour comes from item.time. An hour of
        // 14 formats as "14:00" in 24-hour mode and as "02:00 PM" otherwise, followed by weekday,
        // month and day.
        String pattern = is24Hour
                ? "HH:'00' EEE, MMM dd"
                : "hh:'00' a EEE, MMM dd";

        holder.textDateTime.setText(DateFormatter.formatDateTime(timeZoneId, item.time, pattern));
        holder.textTemperature.setText(UnitFormatter.formatTemperature(item.temperature) + UnitFormatter.getTemperatureUnit(context));
        holder.textWeather.setText(item.weatherText);
        holder.textPrecipitation.setText(getLabel(R.string.precipitation) + UnitFormatter.formatPrecipitation(item.precipitation));
        // Humidity, cloud cover and both probabilities are printed raw with a percent sign; wind
        // direction and UV index are printed raw without one.
        holder.textHumidity.setText(getLabel(R.string.humidity) + item.humidity + "%");
        holder.textDewPoint.setText(getLabel(R.string.dew_point) + UnitFormatter.formatTemperature(item.dewPoint));
        holder.textVisibility.setText(getLabel(R.string.visibility) + UnitFormatter.formatVisibility(item.visibility));
        holder.textWindSpeed.setText(getLabel(R.string.wind_speed) + UnitFormatter.formatWindSpeed(item.windSpeed));
        holder.textWindDirection.setText(getLabel(R.string.wind_direction) + item.windDirection);
        holder.textUVIndex.setText(getLabel(R.string.uv_index) + item.uvIndex);
        holder.textCloudCover.setText(getLabel(R.string.cloud_cover) + item.cloudCover + "%");
        holder.textRainProbability.setText(getLabel(R.string.rain_probability) + item.rainProbability + "%");
        holder.textSnowProbability.setText(getLabel(R.string.snow_probability) + item.snowProbability + "%");
    }

    @NonNull
    @Override
    public HourlyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The two ad types differ only in the layout inflated.
        if (viewType == viewTypeAd) {
            // add native ad
            View ad = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hourly_ads, parent, false);
            return new NativeAdsViewHolder(ad);
        } else if (viewType == viewTypeAdAlt) {
            // add alt ad
            View ad = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hourly_ads_2, parent, false);
            return new NativeAdsViewHolder(ad);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_hourly_details, parent, false);
            return new HourlyViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every item and adds nothing for ads, because ad rows reuse item positions.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions divisible by 3 are ads, alternating by parity. Positions 0 and 6 give
        // viewTypeAdAlt, 3 and 9 give viewTypeAd, and 1, 2, 4 and 5 give viewTypeDetails.
        if (position % 3 == 0) {
            if (position % 2 != 0) {
                return viewTypeAd;
            } else {
                return viewTypeAdAlt;
            }
        } else {
            return viewTypeDetails;
        }
    }

    /**
     * Ad row holder. Its layout must hold ad_view and every detail view, since the superclass
     * constructor binds both through this class's binding.
     */
    class NativeAdsViewHolder extends HourlyViewHolder {
        @BindView(R.id.ad_view)
        UnifiedNativeAdView adView;

        NativeAdsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ButterKnife.bind in the constructor uses the binding that matches the runtime class, so a
     * NativeAdsViewHolder also gets adView filled.
     */
    class HourlyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_date_time)
        TextView textDateTime;

        @BindView(R.id.text_precipitation)
        TextView textPrecipitation;

        @BindView(R.id.text_rain_probability)
        TextView textRainProbability;

        @BindView(R.id.text_snow_probability)
        TextView textSnowProbability;

        @BindView(R.id.icon_weather)
        ImageView iconWeather;

        @BindView(R.id.text_weather)
        TextView textWeather;

        @BindView(R.id.text_temperature)
        TextView textTemperature;

        @BindView(R.id.text_dew_point)
        TextView textDewPoint;

        @BindView(R.id.text_humidity)
        TextView textHumidity;

        @BindView(R.id.text_cloud_cover)
        TextView textCloudCover;

        @BindView(R.id.text_uv_index)
        TextView textUVIndex;

        @BindView(R.id.text_visibility)
        TextView textVisibility;

        @BindView(R.id.text_wind_speed)
        TextView textWindSpeed;

        @BindView(R.id.text_wind_direction)
        TextView textWindDirection;

        HourlyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
