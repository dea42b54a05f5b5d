/*
 * Lists daily forecast details in a RecyclerView and mixes native ad rows in by position.
 * getItemViewType marks every third position as an ad row, and onCreateViewHolder inflates one of
 * two ad layouts for it. onBindViewHolder fills a randomly chosen ad from NativeAdManager's list
 * into that row, then fills the daily fields from items at the same position. Ad rows therefore
 * still display the forecast at their own index, and the item count equals the forecast list size.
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
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.UnitFormatter;
import com.bstech.weatherlib.models.AlertInfo;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.List;
import java.util.Random;

import lib.weather.data.utils.DateFormatter;

public class DailyDetailsAdapter extends RecyclerView.Adapter<DailyDetailsAdapter.DailyViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_DAILY = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_AD_COMPACT = 2;
    private Context context;
    private String timeZoneId;
    /**
     * Ads are read once at construction; ads added to the manager later reach this adapter only if
     * the returned list is shared rather than copied.
     */
    private List<UnifiedNativeAd> nativeAds;
    private List<AlertInfo> items;
    private String timeFormat;

    public DailyDetailsAdapter(Context context, List<AlertInfo> items, String timeZoneId) {
        this.context = context;
        this.items = items;
        this.timeZoneId = timeZoneId;
        this.timeFormat = AppUtils.getTimePattern();
        // timeFormat comes from AppUtils once, so sunrise and sunset keep that pattern until a new
        // adapter is made.
        this.nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    @NonNull
    @Override
    public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both ad types share NativeAdsViewHolder and differ only in layout, which lets
        // onBindViewHolder cast any non-daily holder to it.
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_ads, parent, false);
            return new NativeAdsViewHolder(view);
        } else if (viewType == TYPE_AD_COMPACT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_ads_2, parent, false);
            return new NativeAdsViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_detail, parent, false);
        return new DailyViewHolder(view);
    }

    /**
     * Appends one space so a label and its value are separated, e.g. a label resource plus "45%"
     * becomes the label, a space, then "45%".
     */
    private String getLabel(int resId) {
        return context.getString(resId) + " ";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DailyViewHolder holder, int position) {
        // Ad filling is skipped when no ads are loaded or ad removal is active, leaving the ad
        // view as the layout inflated it.
        if (getItemViewType(position) != TYPE_DAILY && !nativeAds.isEmpty() && !MyApplication.removeAdActive) {
            Random r = new Random();
            // A new random index on every bind means a scrolled-back row can show a different ad
            // than before.
            UnifiedNativeAd ad = nativeAds.get(r.nextInt(nativeAds.size()));
            populateAdView(ad, ((NativeAdsViewHolder) holder).adView);
        }
        // Runs for ad rows too, since their holder inherits every daily field.
        AlertInfo item = items.get(position);

        holder.iconWeather.setImageResource(DateFormatter.getWeatherIconRes(context, item.iconCode, false));

        // The minimum and maximum are each followed by the _do label and a space, joined by "~ ",
        // in the form min, label, "~ ", max, label.
        holder.textTemperature.setText(
                UnitFormatter.formatTemperature(item.minTemp) + getLabel(R.string._do) + "~ "
                        + UnitFormatter.formatTemperature(item.maxTemp) + getLabel(R.string._do));

        holder.textDate.setText(DateFormatter.formatDateTime(timeZoneId, item.time, "EEE, MMM dd"));

        holder.textWeather.setText(item.description);

        holder.textPrecipitation.setText(getLabel(R.string.precipitation)
                + UnitFormatter.formatPrecipitation(item.precipitation));

        holder.textThunderstorm.setText(getLabel(R.string.thunderstorm)
                + item.thunderstormProbability + "%");

        holder.textCloudCover.setText(getLabel(R.string.cloud_cover)
                + item.cloudCover + "%");

        holder.textMoonPhase.setText(getLabel(R.string.moon_phase)
                + item.moonPhase);

        holder.textWindSpeed.setText(getLabel(R.string.wind_speed)
                + UnitFormatter.formatWindSpeed(item.windSpeed));

        holder.textWindDirection.setText(getLabel(R.string.wind_direction)
                + item.windDirection);

        // Sunrise and sunset are formatted in the location's time zone, not the device zone, using
        // the pattern loaded in the constructor.
        holder.textSunRise.setText(getLabel(R.string.sun_rise)
                + DateFormatter.formatDateTime(timeZoneId, item.sunrise, timeFormat));

        holder.textSunSet.setText(getLabel(R.string.sun_set)
                + DateFormatter.formatDateTime(timeZoneId, item.sunset, timeFormat));

        holder.textRainProbability.setText(getLabel(R.string.rain_probability)
                + item.rainProbability + "%");

        holder.textSnowProbability.setText(getLabel(R.string.snow_probability)
                + item.snowProbability + "%");
    }

    /**
     * Registers each asset view with the ad view, fills the text and images from the ad, and hides
     * assets the ad does not provide.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            adView.getIconView().setVisibility(View.GONE);
        }
        // Show the star rating if present, otherwise fall back to the advertiser.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                // INVISIBLE rather than GONE keeps the advertiser slot's space, so the layout does
                // not shift when both the rating and the advertiser are missing.
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        // Handing over the ad last means all asset views are registered before the ad view takes
        // the ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Every third row is an ad row, alternating between the two ad layouts.
    @Override
    public int getItemViewType(int position) {
        // Example: positions 0 and 6 give TYPE_AD, 3 and 9 give TYPE_AD_COMPACT, and 1, 2, 4 and 5
        // give TYPE_DAILY.
        if (position % 3 == 0)
            if (position % 2 == 0)
                return TYPE_AD;
            else return TYPE_AD_COMPACT;

        return TYPE_DAILY;
    }

    class DailyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_temperature)
        TextView textTemperature;
        @BindView(R.id.text_weather)
        TextView textWeather;
        @BindView(R.id.text_precipitation)
        TextView textPrecipitation;
        @BindView(R.id.text_wind_speed)
        TextView textWindSpeed;
        @BindView(R.id.text_wind_direction)
        TextView textWindDirection;
        @BindView(R.id.text_cloud_cover)
        TextView textCloudCover;
        @BindView(R.id.text_sun_rise)
        TextView textSunRise;
        @BindView(R.id.text_sun_set)
        TextView textSunSet;
        @BindView(R.id.text_moon_phase)
        TextView textMoonPhase;
        @BindView(R.id.text_thunderstorm)
        TextView textThunderstorm;
        @BindView(R.id.text_rain_probability)
        TextView textRainProbability;
        @BindView(R.id.text_snow_probability)
        TextView textSnowProbability;

        DailyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Adds the ad view field; its constructor relies on the parent's ButterKnife.bind call, which
     * binds adView too when run on this subtype.
     */
    class NativeAdsViewHolder extends DailyViewHolder {
        @BindView(R.id.ad_view)
        UnifiedNativeAdView adView;

        NativeAdsViewHolder(View view) {
            super(view);
        }
    }
}
