/*
 * Shows a list of Ingredients rows, each with a checkbox, and keeps the checked state in the model
 * objects so it survives view recycling. A row can be checked two ways. Tapping the checkbox runs
 * its listener, which writes the box's new state to the model. Tapping the row flips the checkbox
 * found among the row layout's children and then fires that listener. getItemsData returns this
 * same list so callers can read which items are checked, and cleanList unchecks them all and
 * rebinds.
 */
package it.torlefen.adapter;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.CheckBox;

import it.torlefen.R;
import it.torlefen.model.Ingredients;

import java.util.ArrayList;

public class RAdapterIngredients extends RecyclerView.Adapter<RAdapterIngredients.ViewHolder> {
    private ArrayList<Ingredients> itemsData;


    public RAdapterIngredients(ArrayList<Ingredients> itemsData) {
        this.itemsData = itemsData;
    }

    /**
     * This returns the adapter's own list field, so a caller's changes to it reach the rows after
     * a notify call.
     */
    public ArrayList<Ingredients> getItemsData() {
        return itemsData;
    }

    public void cleanList() {
        for (Ingredients ingredients : itemsData) {
            ingredients.setChecked(false);
        }
        // The notify call makes every bound row reread the model, so visible checkboxes clear
        // their marks too.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView ingredient;
        private TextView abv;
        private ImageView favorite;
        private CheckBox checkbox;
        IMyViewHolderClicks mListener;
        private View baseView;
        int color;

        ViewHolder(View parentView, IMyViewHolderClicks listener) {
            super(parentView);
            baseView = parentView;
            // The click listener is on relative_layout, so the caller handed to onItemClick is
            // that view. The click lambda only acts when the caller is a RelativeLayout.
            View relativeLayout = parentView.findViewById(R.id.relative_layout);
            relativeLayout.setOnClickListener(this);
            this.mListener = listener;
            TypedValue typedValue = new TypedValue();
            baseView.getContext().getTheme().resolveAttribute(R.attr.colorAccentCustom, typedValue, true);
            color = typedValue.data;
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(this.getAdapterPosition(), v);
        }

        public TextView getName() {
            if (name == null) {
                name = baseView.findViewById(R.id.textViewName);
            }
            return name;
        }

        public TextView getIngredient() {
            if (ingredient == null) {
                ingredient = baseView.findViewById(R.id.textViewIngredient);
            }
            return ingredient;
        }

        public TextView getAbv() {
            if (abv == null) {
                abv = baseView.findViewById(R.id.textViewAbv);
            }
            return abv;
        }

        CheckBox getCheckbox() {
            if (checkbox == null) {
                checkbox = baseView.findViewById(R.id.checkbox);
            }
            return checkbox;
        }

        public ImageView getFavorite() {
            if (favorite == null) {
                favorite = baseView.findViewById(R.id.favorite);
                GradientDrawable bgShape = (GradientDrawable) favorite.getBackground();
                bgShape.setColor(color);
            }
            return favorite;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder myViewHolder, int position) {
        TextView ingredient = myViewHolder.getIngredient();
        CheckBox checkbox = myViewHolder.getCheckbox();

        Ingredients ingredientsObject = itemsData.get(position);
        String ingredientsText = ingredientsObject.getIngredients();

        // The checked state is set from the model on every bind, so a recycled checkbox never
        // keeps another row's mark.
        checkbox.setCheckedImmediately(ingredientsObject.isChecked());
        ingredient.setText(ingredientsText.replace("\n", "- "));

        // The tags tie both views to the object bound now, and the checkbox listener reads the
        // object back from its tag.
        checkbox.setTag(ingredientsObject);
        ingredient.setTag(ingredientsObject);

        checkbox.setOnClickListener(v -> {
            CheckBox buttonView = (CheckBox) v;
            ((Ingredients) buttonView.getTag()).setChecked(buttonView.isChecked());
            // This writes to the tagged object and to the object at the bound position. These are
            // the same object as long as the list has not changed since binding.
            itemsData.get(position).setChecked(buttonView.isChecked());
        });
    }


    interface IMyViewHolderClicks {
        void onItemClick(int position, View v);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //@checkstyle LineLength (1 line)
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ingredient_object, null);
        return new ViewHolder(v, (position, caller) -> {
            try {
                Ingredients ingredientsObject = itemsData.get(position);
                // Only a RelativeLayout caller is handled, and only its first CheckBox child is
                // toggled.
                if (caller instanceof RelativeLayout) {
                    RelativeLayout relativeLayout = (RelativeLayout) caller;
                    for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                        View view = relativeLayout.getChildAt(i);
                        if (view instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) view;
                            // Take an unchecked box: checked becomes true and is set on both the
                            // view and the model. callOnClick then runs the bind listener, which
                            // reads isChecked as true and stores it again. setChecked must come
                            // first, or the listener would write back the old state.
                            boolean checked = !checkBox.isChecked();
                            checkBox.setChecked(checked);
                            ingredientsObject.setChecked(checked);
                            checkBox.callOnClick();
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("RAdapter", "error loading RAdapter", e);
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

}
