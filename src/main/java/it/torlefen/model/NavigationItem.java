/*
 * Builds the navigation menu entries from the Navigation enum. Each constant ties a fragment class
 * to a title string resource and two drawables, a plain icon and one for the selected state.
 * getNavigationItems turns every constant, in declaration order, into a NavigationItem whose text
 * is resolved through the given Context and whose arrayIndex is the constant's ordinal. Because of
 * that, an item's position in the returned list equals its arrayIndex, and reordering the
 * constants changes both.
 */
package it.torlefen.model;

import android.app.Activity;
import android.content.Context;

import it.torlefen.R;
import it.torlefen.fragment.AlcoholTestFragment;
import it.torlefen.fragment.CategoriesFragment;
import it.torlefen.fragment.FavoriteFragment;
import it.torlefen.fragment.InfoFragment;
import it.torlefen.fragment.MainFragment;
import it.torlefen.fragment.MyCocktailFragment;
import it.torlefen.fragment.OnlineCocktailFragment;
import it.torlefen.fragment.RandomFragment;
import it.torlefen.fragment.SearchIngredientsFragment;
import it.torlefen.fragment.SettingsFragment;
import it.torlefen.fragment.SubmitCocktailFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavigationItem implements Serializable {

    private String text;
    private int icon;
    private int iconSelected;
    /**
     * The Class object of the fragment to show for this entry; no fragment is created here.
     */
    private Class<?> fragmentClass;

    /**
     * Ordinal of the source constant, from 0 for MAIN up to 10 for INFO.
     */
    private int arrayIndex;

    /**
     * Private, so items come only from Navigation.getNavigationItems. The title is looked up once
     * here, so the text stays in the language active at creation unless setText replaces it.
     */
    private NavigationItem(Navigation navigation, Context context) {
        text = context.getString(navigation.getTitle());
        this.icon = navigation.getIco();
        this.iconSelected = navigation.getIcoSelected();
        this.arrayIndex = navigation.ordinal();
        this.fragmentClass = navigation.getFragmentClass();
    }

    public int getArrayIndex() {
        return arrayIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    /**
     * Declaration order is significant, because ordinals become the arrayIndex of each
     * NavigationItem and the order of the menu list.
     */
    public enum Navigation {

        MAIN(MainFragment.class, R.string.title_activity_display_message, R.drawable.ic_drink_bar_cocktails, R.drawable.ic_drink_bar_cocktails_black),
        RANDOM(RandomFragment.class, R.string.title_activity_random, R.drawable.ic_shaker_gray, R.drawable.ic_shaker_black),
        INGREDIENTS(SearchIngredientsFragment.class, R.string.title_activity_ingredients, R.drawable.ic_search_gray, R.drawable.ic_search_black),
        FAVORITE(FavoriteFragment.class, R.string.title_activity_favorite, R.drawable.ic_like_gray, R.drawable.ic_like_black),
        CATEGORIES(CategoriesFragment.class, R.string.title_activity_categories, R.drawable.ic_tag_gray, R.drawable.ic_tag_black),
        MY_COCKTAILS(MyCocktailFragment.class, R.string.title_activity_my_cocktail, R.drawable.ic_bunch_gray, R.drawable.ic_bunch_black),
        ONLINE(OnlineCocktailFragment.class, R.string.title_activity_online, R.drawable.ic_globe_gray, R.drawable.ic_globe_black),
        SENT(SubmitCocktailFragment.class, R.string.title_activity_send, R.drawable.ic_send, R.drawable.ic_send_black),
        ALCOHOL_TEST(AlcoholTestFragment.class, R.string.title_activity_alcohol_test, R.drawable.ic_beer_gray, R.drawable.ic_beer_black),
        SETTINGS(SettingsFragment.class, R.string.title_activity_settings, R.drawable.ic_settings_gray, R.drawable.ic_settings_black),
        INFO(InfoFragment.class, R.string.title_activity_info, R.drawable.ic_info_gray, R.drawable.ic_info_black);

        private final Class<?> fragmentClass;
        private final int title;
        private final int ico;
        private final int icoSelected;

        Navigation(Class<?> fragmentClass, int title, int ico, int icoSelected) {
            this.fragmentClass = fragmentClass;
            this.title = title;
            this.ico = ico;
            this.icoSelected = icoSelected;
        }

        /**
         * Creates a new list on each call with one item per constant, so item i has arrayIndex i;
         * with the eleven constants the list holds eleven items.
         */
        public static List<NavigationItem> getNavigationItems(Activity activity) {
            List<NavigationItem> list = new ArrayList<>();
            for (Navigation navigation : Navigation.values()) {
                list.add(new NavigationItem(navigation, activity));
            }
            return list;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }

        public int getTitle() {
            return title;
        }

        public int getIco() {
            return ico;
        }

        public int getIcoSelected() {
            return icoSelected;
        }
    }

}
