/*
 * Serializable pair of an ingredients text and a checked flag, both set in the constructor and
 * changeable through setters; the text is not checked.
 */
package it.torlefen.model;

import java.io.Serializable;

public class Ingredients implements Serializable {

    private boolean checked;
    private String ingredients;

    public Ingredients(boolean checked, String ingredients) {
        this.checked = checked;
        this.ingredients = ingredients;

    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

}
