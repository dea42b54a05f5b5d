/*
 * Presents twelve fixed drawable wallpapers as rows and lets the user mark one as selected.
 * selectedIndex starts from the "wallpaper_number" preference, and each bind shows the check mark
 * only on the row at that index. A tap moves the index and rebinds all rows. The adapter does not
 * write the choice back; getSelectedIndex exposes it to the caller.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.utils.AppPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ziojean.weather.forecast.channel.rada.R;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {
    /**
     * Row order equals array order, so a row's position is also the wallpaper index kept in
     * selectedIndex.
     */
    private int[] wallpaperResIds = {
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
    private Context context;
    private int selectedIndex = 0;

    public WallpaperAdapter(Context context) {
        this.context = context;
        // The stored value is used as is. A value outside 0..11 matches no position, so every
        // check mark stays hidden until a row is tapped.
        selectedIndex = AppPreferences.getInstance().getInt("wallpaper_number", 0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context)
                .load(wallpaperResIds[position])
                .apply(new RequestOptions()
                        .centerCrop())
                .into(holder.ivWallpaper);

        // Both branches set visibility, so a recycled row drops the check mark of the position it
        // showed before.
        if (position == selectedIndex) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is taken from holder.getAdapterPosition() at click time, not captured
                // at bind time.
                selectedIndex = holder.getAdapterPosition();
                // A full rebind is needed because the previously checked row must hide its mark.
                // Moving from 2 to 5, for example, changes both row 2 and row 5.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always twelve, the length of the fixed array.
        return wallpaperResIds.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_wallpaper)
        ImageView ivWallpaper;
        @BindView(R.id.iv_check)
        ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
