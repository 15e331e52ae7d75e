/*
 * Binds CocktailObject items to cocktail_object rows, and the int type given to the constructor
 * (compared with the CType values LOCAL, ONLINE and MINE) decides what each row shows. LOCAL rows
 * get the favorite marker, a colored ABV badge and a gray-backed icon. Other types hide those and
 * show the insert date instead. ONLINE rows add the ownership cloud, the rating and a name color
 * from the approval state. MINE rows add a cloud icon chosen by online status and a
 * pending-approval label. For every type the name and ingredients are set last, and a tap opens
 * DisplayCocktailFragmentParallax with the tapped object and the same type.
 */
package it.torlefen.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.CocktailUtil;
import it.torlefen.fragment.DisplayCocktailFragmentParallax;
import it.torlefen.model.CocktailObject;
import it.torlefen.util.UserEmailFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RAdapter extends RecyclerView.Adapter<RAdapter.ViewHolder> {

    private final ArrayList<CocktailObject> itemsData;
    private final Activity activity;
    private final CocktailUtil imgUtil;
    /**
     * This value is read once from UserEmailFetcher. It is compared with each object's getEmail on
     * ONLINE rows to decide whether the cloud view shows.
     */
    private final String email;
    /**
     * The type is fixed for the adapter's life. It decides the binding and is also the type passed
     * on when a row is opened.
     */
    private final int type;

    public RAdapter(Activity activity, int type, ArrayList<CocktailObject> itemsData) {
        this.itemsData = itemsData;
        this.type = type;
        this.activity = activity;
        email = UserEmailFetcher.getSharedEmailSHA(activity);
        imgUtil = new CocktailUtil();
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorAccentCustom, tv, true);

    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View baseView;
        private TextView name;
        private TextView ingredient;
        private TextView ranking;
        private TextView abv;
        private TextView language;
        private TextView pending_approval;
        private TextView last_update;
        private RatingBar ratingBar;
        private ImageView favorite;
        private ImageView ico;
        private ImageView cloud;

        IMyViewHolderClicks mListener;
        /**
         * The accent color is resolved from the theme once per holder and used as the fill of the
         * favorite badge background.
         */
        int color;

        ViewHolder(View parentView, IMyViewHolderClicks listener) {
            super(parentView);
            baseView = parentView;
            View ripple = parentView.findViewById(R.id.ripple);
            ripple.setOnClickListener(this);
            this.mListener = listener;

            TypedValue typedValue = new TypedValue();
            baseView.getContext().getTheme().resolveAttribute(R.attr.colorAccentCustom, typedValue, true);
            color = typedValue.data;
        }

        @Override
        public void onClick(View v) {
            mListener.onOpenCocktail(this.getAdapterPosition(), v);
        }

        /**
         * The setup runs only on the first call, so the cType given then holds for this holder.
         * Because the adapter's type never changes, every call passes the same value. The favorite
         * view's background has to be a GradientDrawable for the cast to succeed.
         */
        ImageView getFavorite(int cType) {
            if (favorite == null) {
                favorite = baseView.findViewById(R.id.favorite);
                if (cType == CocktailObject.CType.ONLINE.getValue()) {
                    favorite.setImageResource(R.drawable.ic_like);
                }
                GradientDrawable bgShape = (GradientDrawable) favorite.getBackground();
                bgShape.setColor(color);
            }
            return favorite;
        }

        public TextView getAbv() {
            if (abv == null) {
                abv = baseView.findViewById(R.id.textViewAbv);
            }
            return abv;
        }

        public TextView getLanguage() {
            if (language == null) {
                language = baseView.findViewById(R.id.language);
            }
            return language;
        }

        TextView getRanking() {
            if (ranking == null) {
                ranking = baseView.findViewById(R.id.ranking);
                // The ranking view is made visible on first lookup, and onBindViewHolder then sets
                // its final visibility from the rating.
                ranking.setVisibility(View.VISIBLE);
            }
            return ranking;
        }

        TextView getLastUpdate() {
            if (last_update == null) {
                last_update = baseView.findViewById(R.id.last_update);
            }
            return last_update;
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

        TextView getPendingApproval() {
            if (pending_approval == null) {
                pending_approval = baseView.findViewById(R.id.pending_approval);
            }
            return pending_approval;
        }

        ImageView getIco() {
            if (ico == null) {
                ico = baseView.findViewById(R.id.icon);
            }
            return ico;
        }

        ImageView getCloud() {
            if (cloud == null) {
                cloud = baseView.findViewById(R.id.cloud);
            }
            return cloud;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder myViewHolder, int position) {
        ImageView ico = myViewHolder.getIco();
        TextView name = myViewHolder.getName();
        TextView ingredient = myViewHolder.getIngredient();
        TextView abv = myViewHolder.getAbv();


        CocktailObject cocktailObject = itemsData.get(position);
        ImageView favorite = myViewHolder.getFavorite(type);
        // Approval is read once here. It is used for the ONLINE name color and for the MINE
        // pending-approval label.
        int approved = cocktailObject.getApproved();

        //torlefen
        if (type == CocktailObject.CType.LOCAL.getValue()) {
            if (cocktailObject.getFavorite() == 1) {
                favorite.setVisibility(View.VISIBLE);
            } else {
                favorite.setVisibility(View.GONE);
            }
            String abvText = cocktailObject.getAbv();
            // getAbvColor returns 0 when no color applies, and the badge is then hidden.
            int id = CocktailUtil.getAbvColor(abvText);
            if (id != 0) {
                abv.setVisibility(View.VISIBLE);
                int mColor = ContextCompat.getColor(activity, id);
                GradientDrawable bgShape = (GradientDrawable) abv.getBackground();
                bgShape.setColor(mColor);
                // %% is a literal percent sign, so an abvText of "12" is shown as "12%".
                abv.setText(String.format("%s%%", abvText));
            } else {
                abv.setVisibility(View.GONE);
            }
            //se il nome è già impostato non ricarico l'immagine
            if (!name.getText().equals(cocktailObject.getName())) {
                int genericImage = imgUtil.findGenericImage(cocktailObject.getImageName(), activity, true);
                Bitmap source = BitmapFactory.decodeResource(activity.getResources(),
                        genericImage);
                int mColor = ContextCompat.getColor(activity, R.color.kitkat_gray_light);
                Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas canvas = new Canvas(dest);
                canvas.drawColor(mColor);
                canvas.drawBitmap(source, 0, 0, null);
                ico.setImageBitmap(dest);
            }
        } else {
            // Icon, favorite and ABV are hidden for every non-LOCAL row. The ONLINE branch below
            // turns the favorite back on for favorite objects.
            ico.setVisibility(View.GONE);
            favorite.setVisibility(View.GONE);
            abv.setVisibility(View.GONE);

            Long insertDate = cocktailObject.getInsertdate();
            TextView last_update = myViewHolder.getLastUpdate();
            if (insertDate != null) {
                // The pattern comes from a string resource and is formatted with Locale.ITALY.
                // insertDate is passed to Date as milliseconds, and a null value hides the date
                // line.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(activity.getResources().getString(R.string.date_format_pattern), Locale.ITALY);
                last_update.setVisibility(View.VISIBLE);
                last_update.setText(simpleDateFormat.format(new Date(insertDate)));
            } else {
                last_update.setVisibility(View.GONE);
            }

            if (type == CocktailObject.CType.ONLINE.getValue()) {
                //riempio cloud se è una mia ricetta
                if (email != null) {
                    View cloudSHA = myViewHolder.getCloud();
                    if (cocktailObject.getEmail() != null && cocktailObject.getEmail().equals(email)) {
                        cloudSHA.setVisibility(View.VISIBLE);
                    } else {
                        cloudSHA.setVisibility(View.GONE);
                    }
                }
                if (cocktailObject.getFavorite() == 1) {
                    favorite.setVisibility(View.VISIBLE);
                } else {
                    favorite.setVisibility(View.GONE);
                }
                TextView ranking = myViewHolder.getRanking();
                Integer count = cocktailObject.getRating();
                // A null or zero rating hides the view, while a rating of 7 is shown as "+7".
                if (count != null && count > 0) {
                    ranking.setText(String.format("+%s", cocktailObject.getRating()));
                    ranking.setVisibility(View.VISIBLE);
                } else {
                    ranking.setVisibility(View.GONE);
                }
                // An unapproved object (approved 0) gets its name in colorAccent; any other value
                // gives black.
                int colorId = approved == 0 ? R.color.colorAccent : R.color.color_black;
                name.setTextColor(activity.getResources().getColor(colorId));
            } else if (type == CocktailObject.CType.MINE.getValue()) {
                View pendingApproval = myViewHolder.getPendingApproval();
                ImageView cloudSHA = myViewHolder.getCloud();
                int online = cocktailObject.getOnline();
                // An online value of 1 shows ic_cloud and 2 shows ic_cloud_blue; any other value
                // hides the cloud.
                switch (online) {
                    case 1:
                        cloudSHA.setVisibility(View.VISIBLE);
                        cloudSHA.setImageResource(R.drawable.ic_cloud);
                        break;
                    case 2:
                        cloudSHA.setVisibility(View.VISIBLE);
                        cloudSHA.setImageResource(R.drawable.ic_cloud_blue);
                        break;
                    default:
                        cloudSHA.setVisibility(View.GONE);
                }

                // The pending label shows only when online is 2 and approved is 0.
                if (cocktailObject.getOnline() == 2) {
                    pendingApproval.setVisibility(approved == 0 ? View.VISIBLE : View.GONE);
                } else {
                    pendingApproval.setVisibility(View.GONE);
                }
            }
        }

        name.setText(cocktailObject.getName());
        // Newlines become "- ", so "Gin\nTonic" is shown as "Gin- Tonic".
        ingredient.setText(cocktailObject.getIngredients().replace("\n", "- "));
    }


    interface IMyViewHolderClicks {
        void onOpenCocktail(int position, View v);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //@checkstyle LineLength (1 line)
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cocktail_object, null);
        return new ViewHolder(v, (position, caller) -> {
            try {
                //cerco l'oggetto a posizione "position" nel mio array list
                CocktailObject cocktailObject = itemsData.get(position);
                ((MaterialActivity) activity).openCocktailFragment(new DisplayCocktailFragmentParallax(), DisplayCocktailFragmentParallax.class.getName(), cocktailObject, type);
            } catch (Exception e) {
                // Failures while opening the detail, such as an out-of-range position or a failed
                // cast, are only logged.
                Log.e("RAdapter", "error loading RAdapter", e);
            }
        });

    }


    @Override
    public int getItemCount() {
        return itemsData.size();
    }


}
