/*
 * Lists LocationModel entries by name and reports taps to a LocationActionListener. A tap on the
 * row calls onLocationSelect, and a tap on the delete view calls onLocationDelete, each with the
 * row's current adapter position. The adapter keeps no selection state and does not change the
 * list itself; removals and the matching notifications are up to the caller.
 */
package com.dallavan.weather.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bstech.weatherlib.models.LocationModel;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    private List<LocationModel> locations;
    private LocationActionListener listener;
    /**
     * Fixed at construction and applied the same way to all rows.
     */
    private boolean hideDeleteButton;

    public LocationAdapter(List<LocationModel> locations, 
                         LocationActionListener listener,
                         boolean hideDeleteButton) {
        this.locations = locations;
        this.listener = listener;
        this.hideDeleteButton = hideDeleteButton;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String fullName = locations.get(position).name;
        // A null name shows an empty row, not the text the recycled row last showed.
        if (fullName != null) {
            holder.textLocation.setText(fullName);
        } else {
            holder.textLocation.setText("");
        }
        // Since the flag never changes, no branch needs to set VISIBLE. With false, the view keeps
        // the layout's visibility.
        if (hideDeleteButton) {
            holder.btnDelete.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind. The index passed is taken from
        // holder.getAdapterPosition() when the click happens, not from the bind-time position.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() returns RecyclerView.NO_POSITION, which is -1, while the
                // row has no current position, such as during a pending removal. The listener
                // receives that value as is.
                listener.onLocationDelete(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLocationSelect(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_location)
        TextView textLocation;

        @BindView(R.id.btn_delete)
        View btnDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface LocationActionListener {
        void onLocationSelect(int position);

        void onLocationDelete(int position);
    }
}
