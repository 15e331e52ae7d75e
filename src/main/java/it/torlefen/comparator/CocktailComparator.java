package it.torlefen.comparator;

import it.torlefen.model.CocktailObject;

import java.util.Comparator;

public class CocktailComparator implements Comparator<CocktailObject> {
    /**
     * Comparatore che riordina per nome di cocktail o per grado alcolico
     */

    private int orderBy; //1 per grado alcolico, altrimenti per nome cocktail

    public CocktailComparator(int orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public int compare(CocktailObject object1, CocktailObject object2) {
        // A null or empty abv sorts first; two of them compare equal.
        if (orderBy == 1) { //grado alcolico
            //controllo null e vuoto
            if (object1.getAbv() == null || object1.getAbv().isEmpty()) {
                return (object2.getAbv() == null || object2.getAbv().isEmpty()) ? 0 : -1;
            } else if (object2.getAbv() == null || object2.getAbv().isEmpty()) {
                return 1;
            }

            // Integer.valueOf throws NumberFormatException for non-integer text such as "12.5".
            Integer abvValue1 = Integer.valueOf(object1.getAbv());
            Integer abvValue2 = Integer.valueOf(object2.getAbv());
            return abvValue1.compareTo(abvValue2);

        } else { //nome cocktail
            return object1.getName().compareTo(object2.getName());
        }
    }
}
