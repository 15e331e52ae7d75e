package it.torlefen.comparator;

import it.torlefen.model.CocktailObject;

import java.util.Comparator;

public class CocktailOnlineComparator implements Comparator<CocktailObject> {
    /**
     * Comparatore che riordina per data, nome o valutazione
     */

    private int orderBy; //0 per data, 1 per nome, altrimenti per valutazione

    public CocktailOnlineComparator(int orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public int compare(CocktailObject object1, CocktailObject object2) {
        if (orderBy == 0) { //date
            // Arguments are swapped, so the newest insert date comes first.
            return object2.getInsertdate().compareTo(object1.getInsertdate());
        } else if (orderBy == 1) { //nome cocktail
            return object1.getName().compareTo(object2.getName());
        } else {
            // Arguments are swapped here too, so the highest rating comes first.
            return object2.getRating().compareTo(object1.getRating());
        }
    }
}
