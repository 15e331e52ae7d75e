/*
 * Describes drink categories: each Category carries an id, a localized title and description, and
 * an image name, and is built only by Type.getCategories, since its constructor is private. The
 * nested Type enum holds the data for every category. Constants made with the five-argument
 * constructor are shown in lists, while those made with only text and color are left out of lists
 * but still resolve a color through getColor. The Activity passed to getCategories turns the
 * string resources into the title and description text.
 */
package it.torlefen.model;

import android.app.Activity;

import it.torlefen.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    private String id;
    private String title;
    private String description;
    private String imageName;

    /**
     * Private, so instances come only from Type.getCategories, where id is the Type text, for
     * example "PreDinner" for PRE.
     */
    private Category(String id, String title, String description, String imageName) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageName = imageName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public enum Type {

        PRE("PreDinner", R.color.yellow, R.string.category_PreDinner, R.string.category_PreDinner_info, "americano"),
        AFTER("AfterDinner", R.color.brown, R.string.category_AfterDinner, R.string.category_AfterDinner_info, "espresso_martini"),
        LONG("LongDrink", R.color.color_black, R.string.category_LongDrink, R.string.category_LongDrink_info, "moscow_mule"),
        SHORT("ShortDrink", R.color.color_black),
        MEDIUM("MediumDrink", R.color.color_black),
        ANY("AnyTime", R.color.dark_violet, R.string.category_AnyTime, R.string.category_AnyTime_info, "cosmopolitan"),
        ENERGIZING("Energizing", R.color.red, R.string.category_Energizing, R.string.category_Energizing_info, "irish_coffee"),
        DISSETANTE("ThirstQuenching", R.color.blue, R.string.category_ThirstQuenching, R.string.category_ThirstQuenching_info, "pina_colada"),
        ANALCOLICO("NonAlcoholic", R.color.green, R.string.category_NonAlcoholic, R.string.category_NonAlcoholic_info, "screwdriver"),
        SPARKLINGS("Sparklings", R.color.pink, R.string.category_Sparklings, R.string.category_Sparklings_info, "spritz"),
        JULEP("JULEP", R.color.color_black),
        SLING("SLING", R.color.color_black),
        SOUR("SOUR", R.color.color_black);

        private int title;
        private int info;
        private String icon;
        private String text;

        private int color;

        /**
         * True only for constants built with the five-argument constructor; getCategories uses it
         * to skip the rest.
         */
        private boolean inList;


        Type(String text, int color, int title, int info, String icon) {
            this.text = text;
            this.color = color;
            this.title = title;
            this.info = info;
            this.icon = icon;
            inList = true;
        }

        /**
         * Leaves title and info at 0 and icon null, so these constants have no resources to show
         * and are kept out of lists by inList.
         */
        Type(String text, int color) {
            this.text = text;
            this.color = color;
            inList = false;
        }

        /**
         * Walks values() in declaration order, so the returned list follows the order of the
         * constants; for PRE it adds a Category with id "PreDinner", the resolved
         * category_PreDinner strings and image name "americano".
         */
        public static ArrayList<Category> getCategories(Activity activity) {
            ArrayList<Category> list = new ArrayList<>();

            for (Type typeCategory : Type.values()) {

                if (typeCategory.inList)
                    list.add(new Category(typeCategory.getText(), activity.getString(typeCategory.getTitle()), activity.getString(typeCategory.getInfo()), typeCategory.getIcon()));
            }
            return list;
        }

        /**
         * Linear search by exact, case-sensitive text: getColor("PreDinner") returns
         * R.color.yellow, while an unknown or differently cased text such as "predinner" returns
         * 0. A null categoryText matches no constant and also returns 0.
         */
        public static int getColor(String categoryText) {
            int color = 0;
            for (Type typeCategory : Type.values()) {
                if (typeCategory.getText().equals(categoryText)) {
                    color = typeCategory.getColor();
                    break;
                }
            }
            return color;
        }

        public int getTitle() {
            return title;
        }

        public int getInfo() {
            return info;
        }

        public String getIcon() {
            return icon;
        }

        public int getColor() {
            return color;
        }

        public String getText() {
            return text;
        }
    }


}
