/*
 * Sorts one fixed list of four cocktails with each mode of the local and online comparators and
 * compares the resulting name order. The fixture values are chosen so that every mode gives a
 * different order. Each case sorts its own copy, so every test starts from the same input.
 */
package it.torlefen.comparator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.torlefen.model.CocktailObject;

@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {

    /**
     * Only the name, ABV, insert date and rating are set, since those are the fields the
     * comparators are expected to order by.
     */
    private static CocktailObject c(String name, String abv, long date, int rating) {
        CocktailObject c = new CocktailObject(name, "", "");
        c.setAbv(abv);
        c.setInsertdate(date);
        c.setRating(rating);
        return c;
    }

    /**
     * ABV is given as text: "9" sorts last as a string but first as a number, and Zombie's empty
     * ABV tests the no-value case.
     */
    private static final List<CocktailObject> LIST = Arrays.asList(
            c("Mojito", "13", 300L, 1), c("Americano", "9", 100L, 7), c("Zombie", "", 200L, 3),
            c("Cosmopolitan", "22", 400L, 0));

    /**
     * The list is copied before sorting because Collections.sort works in place and would
     * otherwise reorder the shared fixture.
     */
    private static List<String> sorted(java.util.Comparator<CocktailObject> by) {
        List<CocktailObject> list = new ArrayList<>(LIST);
        Collections.sort(list, by);
        List<String> names = new ArrayList<>();
        for (CocktailObject o : list) {
            names.add(o.getName());
        }
        return names;
    }

    @Test
    public void localSortsByNameOrByAbvAsNumber() {
        assertEquals(Arrays.asList("Americano", "Cosmopolitan", "Mojito", "Zombie"), sorted(new CocktailComparator(0)));
        // "9" before "13" and "22" as numbers (as text it would come last); no ABV comes first
        assertEquals(Arrays.asList("Zombie", "Americano", "Mojito", "Cosmopolitan"), sorted(new CocktailComparator(1)));
    }

    @Test
    public void twoCocktailsWithoutAbvCompareEqual() {
        // An empty ABV and a null ABV both count as missing, and two missing values compare as 0.
        assertEquals(0, new CocktailComparator(1).compare(c("Zombie", "", 0L, 0), c("Bellini", null, 0L, 0)));
    }

    @Test
    public void onlineSortsNewestFirstByNameOrBestRated() {
        // Mode 0 puts the newest first: insert dates 400, 300, 200 and 100 give Cosmopolitan,
        // Mojito, Zombie, Americano.
        assertEquals(Arrays.asList("Cosmopolitan", "Mojito", "Zombie", "Americano"), sorted(new CocktailOnlineComparator(0)));
        // Mode 1 orders alphabetically by name.
        assertEquals(Arrays.asList("Americano", "Cosmopolitan", "Mojito", "Zombie"), sorted(new CocktailOnlineComparator(1)));
        // Mode 2 puts the best rated first: ratings 7, 3, 1 and 0 give Americano, Zombie, Mojito,
        // Cosmopolitan.
        assertEquals(Arrays.asList("Americano", "Zombie", "Mojito", "Cosmopolitan"), sorted(new CocktailOnlineComparator(2)));
    }
}
