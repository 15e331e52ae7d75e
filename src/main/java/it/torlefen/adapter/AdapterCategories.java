/*
 * Binds a list of Category items to rows of the cocktail_object layout, and hides the language,
 * ABV, favorite and cloud views that this adapter never uses. Each row shows the category title,
 * its description with newlines turned into "- ", and an icon drawn over a light gray background.
 * A tap reaches the IMyViewHolderClicks lambda made in onCreateViewHolder. That lambda opens
 * CategorySelectedFragment with the tapped category's id through MaterialActivity.
 */
package it.torlefen.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.CocktailUtil;
import it.torlefen.fragment.CategorySelectedFragment;
import it.torlefen.model.Category;

import java.util.ArrayList;

public class AdapterCategories extends RecyclerView.Adapter<AdapterCategories.ViewHolder> {

    private ArrayList<Category> itemsData;
    private CocktailUtil imgUtil;
    /**
     * This field serves as the Context for resources, and it is cast to MaterialActivity on a tap.
     * If the cast fails, the exception is only logged and nothing opens.
     */
    private Activity activity;


    public AdapterCategories(Activity activity, ArrayList<Category> itemsData) {
        this.itemsData = itemsData;
        this.activity = activity;
        imgUtil = new CocktailUtil();
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name, description;
        private ImageView ico;
        IMyViewHolderClicks mListener;
        private View baseView;

        ViewHolder(View parentView, IMyViewHolderClicks listener) {
            super(parentView);
            baseView = parentView;
            // Only the ripple view gets the click listener, so only taps landing on it open the
            // category.
            View ripple = parentView.findViewById(R.id.ripple);
            ripple.setOnClickListener(this);
            this.mListener = listener;

            // These views are hidden once, when the holder is created. That is enough because this
            // adapter never shows them again on bind.
            baseView.findViewById(R.id.language).setVisibility(View.GONE);
            baseView.findViewById(R.id.textViewAbv).setVisibility(View.GONE);
            baseView.findViewById(R.id.favorite).setVisibility(View.GONE);
            baseView.findViewById(R.id.cloud).setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the row's current place in the
            // adapter rather than the place it had when bound.
            mListener.onItemClick(this.getAdapterPosition(), v);
        }

        /**
         * Each view is looked up on first use and then cached, because the same holder is rebound
         * many times.
         */
        public TextView getName() {
            if (name == null) {
                name = baseView.findViewById(R.id.textViewName);
            }
            return name;
        }

        public TextView getDescription() {
            if (description == null) {
                description = baseView.findViewById(R.id.textViewIngredient);
            }
            return description;
        }

        public ImageView getIco() {
            if (ico == null) {
                ico = baseView.findViewById(R.id.icon);
            }
            return ico;
        }
    }

    @Override
    public void onBindViewHolder(AdapterCategories.ViewHolder myViewHolder, int position) {
        ImageView ico = myViewHolder.getIco();
        TextView name = myViewHolder.getName();
        TextView description = myViewHolder.getDescription();

        Category category = itemsData.get(position);
        //se il titolo è già impostato non ricarico l'immagine
        if (!category.getTitle().contentEquals(name.getText())) {
            int genericImage = imgUtil.findGenericImage(category.getImageName(), activity, true);
            Bitmap source = BitmapFactory.decodeResource(activity.getResources(),
                    genericImage);
            int mColor = ContextCompat.getColor(activity, R.color.kitkat_gray_light);
            // The new bitmap has the source's size and config, is filled with gray, and then has
            // the source drawn at the origin. Transparent parts of the icon therefore show gray.
            Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Canvas canvas = new Canvas(dest);
            canvas.drawColor(mColor);
            canvas.drawBitmap(source, 0, 0, null);
            ico.setImageBitmap(dest);
        }
        name.setText(category.getTitle());
        description.setText(category.getDescription().replace("\n", "- "));
    }

    @Override
    public AdapterCategories.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //@checkstyle LineLength (1 line)
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cocktail_object, null);
        return new ViewHolder(v, (position, caller) -> {
            try {
                //cerco l'oggetto a posizione "position" nel mio array list
                Category category = itemsData.get(position);
                CategorySelectedFragment f = new CategorySelectedFragment();
                Bundle args = new Bundle();
                // The fragment receives only the category id, under the key "Category".
                args.putString("Category", category.getId());
                f.setArguments(args);
                ((MaterialActivity) activity).openDetailFragment(f, CategorySelectedFragment.class.getName());
            } catch (Exception e) {
                Log.e("RAdapter", "error loading RAdapter", e);
            }
        });

    }


    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    interface IMyViewHolderClicks {
        void onItemClick(int position, View v);
    }

}
