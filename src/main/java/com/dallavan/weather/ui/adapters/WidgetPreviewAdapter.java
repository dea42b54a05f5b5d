/*
 * Shows four fixed notification preview images and marks the one whose index is stored under
 * notification_position. The stored index is read once in the constructor, and afterwards only
 * setSelectedPosition moves the mark, rebinding every item. A tap only reports the position to the
 * listener, so the mark moves only when the caller then calls setSelectedPosition.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.Arrays;
import java.util.List;

/**
 * Previews of the four notification styles, as drawable ids in notification_position order. The
 * applied style is marked; a tap reports the position.
 */
public class WidgetPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * List order is the meaning of the index stored in notification_position; reordering changes
     * which style a saved index selects.
     */
    private final List<Integer> items = Arrays.asList(R.drawable.preview_notification_1,
            R.drawable.preview_notification_2, R.drawable.preview_notification_3,
            R.drawable.preview_notification_4);
    private final WidgetSelectListener listener;
    private int selectedPosition;

    public WidgetPreviewAdapter(Context context, WidgetSelectListener listener) {
        this.listener = listener;
        // When the preference is missing, the first preview is marked.
        this.selectedPosition = AppPreferences.getInstance().getInt("notification_position", 0);
    }

    public List<Integer> getItems() {
        return items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding every item clears the old mark and draws the new one without tracking the
        // previous index.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_preview, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView.findViewById(R.id.image_view)).setImageResource(items.get(position));
        // The text view acts as the mark; a selected index outside 0..3 leaves every preview
        // unmarked.
        holder.itemView.findViewById(R.id.text_view).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onPositionSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface WidgetSelectListener {
        void onPositionSelected(int position);
    }
}
