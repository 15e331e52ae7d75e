/*
 * Turns the NavigationItem list into drawer rows and reports taps through IMyViewHolderClicks with
 * the tapped row's adapter position. Which screen to open is left to the listener. Selection is
 * worked out at bind time by matching each item's fragment class name against the activity's
 * current navigation. A row therefore changes its look only when it is bound again, for example
 * after notifyDataSetChanged. The adapter keeps the list it is given, so changes to that list show
 * only after a notify call.
 */
package it.torlefen.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.manager.ThemeManager;
import it.torlefen.model.NavigationItem;

import java.util.List;

/**
 * Drawer rows, one per NavigationItem, with icon and text. The row of the current navigation
 * (MaterialActivity.getNavigationTmp) shows its selected icon on the selection colour of the
 * stored theme.
 */
public class RNavDrawerAdapter extends RecyclerView.Adapter<RNavDrawerAdapter.ViewHolder> {

    private final MaterialActivity activity;
    private final List<NavigationItem> itemsData;
    private final IMyViewHolderClicks listener;

    public RNavDrawerAdapter(MaterialActivity activity, List<NavigationItem> itemsData,
                             IMyViewHolderClicks listener) {
        this.activity = activity;
        this.itemsData = itemsData;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View baseView;
        private final ImageView icon;
        private final TextView text;
        // background of the layout, restored on rows that are not selected
        private final Drawable defaultBackground;
        IMyViewHolderClicks mListener;

        /**
         * Each holder registers itself once as the click listener of its whole row; rebinding
         * never touches the listener.
         */
        ViewHolder(View parentView, IMyViewHolderClicks listener) {
            super(parentView);
            baseView = parentView;
            parentView.setOnClickListener(this);
            this.mListener = listener;
            icon = parentView.findViewById(R.id.icon);
            text = parentView.findViewById(R.id.title);
            // This is read before any bind has set a colour, so it is the layout's own background.
            // Holders are recycled, so the else branch needs it to clear the colour of a row that
            // was selected earlier.
            defaultBackground = parentView.getBackground();
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the row is being removed or before a data change has been
            // laid out; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(position, v);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder myViewHolder, int position) {
        NavigationItem item = itemsData.get(position);
        myViewHolder.text.setText(item.getText());

        // If getNavigationTmp returns null, equals gives false and no row is selected.
        boolean selected = item.getFragmentClass().getName().equals(activity.getNavigationTmp());
        if (selected) {
            // The colour is looked up on every bind of the selected row, so a theme change shows
            // on the next bind.
            int color = ContextCompat.getColor(activity,
                    ThemeManager.choseSelectedColor(ThemeManager.getStoredTheme(activity)));
            myViewHolder.icon.setImageResource(item.getIconSelected());
            myViewHolder.baseView.setBackgroundColor(color);
        } else {
            myViewHolder.icon.setImageResource(item.getIcon());
            myViewHolder.baseView.setBackground(myViewHolder.defaultBackground);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_drawer_item, viewGroup, false);
        return new ViewHolder(v, listener);
    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    public interface IMyViewHolderClicks {
        void onItemClick(int position, View v);
    }
}
