/*
 * Lists widget names from a string array resource, one TextView item per name, and forwards a tap
 * to the listener with the item's current adapter position. The position is the only link to a
 * widget, so a listener such as HomeWidgetsFragment indexes its own table by it.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ziojean.weather.forecast.channel.rada.R;

/**
 * Previews of the seven home-screen widgets, in the order of R.array.widget_names (4x1, 4x2,
 * hourly, daily, 4x4, background 2, background 1). A tap reports the position.
 */
public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String[] names;
    private final OnWidgetSelectListener listener;

    public WidgetAdapter(Context context, OnWidgetSelectListener listener) {
        // The item count is this array's length, so any table indexed by the reported position
        // needs at least as many entries.
        this.names = context.getResources().getStringArray(R.array.widget_names);
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_widget, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(names[position]);
        // Reads the position at click time instead of capturing the bound one, so the index stays
        // current if items move; RecyclerView returns NO_POSITION (-1) for an item no longer in
        // the adapter.
        holder.itemView.setOnClickListener(v -> listener.onWidgetSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public interface OnWidgetSelectListener {
        void onWidgetSelected(int position);
    }
}
