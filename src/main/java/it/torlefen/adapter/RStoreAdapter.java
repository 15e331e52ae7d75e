/*
 * Fills each store row with the title and description of the StoreItem at that position; rows take
 * no clicks. The holder finds its two text views on first use and keeps them, so binding a
 * recycled row again skips findViewById.
 */
package it.torlefen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.model.StoreItem;

import java.util.ArrayList;

/**
 * Store list: one row per StoreItem with its title and description.
 */
public class RStoreAdapter extends RecyclerView.Adapter<RStoreAdapter.ViewHolder> {

    private final ArrayList<StoreItem> itemsData;

    public RStoreAdapter(ArrayList<StoreItem> itemsData) {
        this.itemsData = itemsData;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final View baseView;
        private TextView title;
        private TextView description;

        ViewHolder(View parentView) {
            super(parentView);
            baseView = parentView;
        }

        public TextView getTitle() {
            // The lookup runs only while the field is null; after the first success the same view
            // is returned.
            if (title == null) {
                title = baseView.findViewById(R.id.title);
            }
            return title;
        }

        public TextView getDescription() {
            if (description == null) {
                // The description goes into the view with id text; there is no separate
                // description id.
                description = baseView.findViewById(R.id.text);
            }
            return description;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder myViewHolder, int position) {
        // RecyclerView passes a position from 0 to getItemCount() - 1.
        StoreItem storeItem = itemsData.get(position);
        myViewHolder.getTitle().setText(storeItem.getTitle());
        myViewHolder.getDescription().setText(storeItem.getDescription());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.store_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }
}
