/*
 * Supplies the list of cocktail ingredient names, in Italian or English depending on the language
 * stored in the app's private shared preferences. getIngredientsList reads that preference on each
 * call and hands off to one of two private builders. Each builder creates a fresh list from fixed
 * strings. The only state is the Context kept from construction, which is used just to reach the
 * preferences.
 */
package it.torlefen.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Nothing is cached, so every call rebuilds its list and callers may change the returned list
 * without affecting later calls.
 */
public class DatabaseCocktail {
    /**
     * Used only for getSharedPreferences, so it must stay valid for as long as this object is
     * used.
     */
    private Context context;

    /**
     * No preference is read here, so a language change made after construction still takes effect
     * on the next getIngredientsList call.
     */
    public DatabaseCocktail(Context context) {
        this.context = context;
    }
    /**
     * Returns the Italian list only when the stored language is exactly "it"; any other value,
     * including a missing key, gives the English list.
     */
    public ArrayList<String> getIngredientsList() {
        // The file and key names must match the ones used where the language setting is written,
        // otherwise this read always returns the default.
        SharedPreferences settings = context.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
        // The default "en" applies while the key has never been written, so a first launch shows
        // English.
        String lang = settings.getString("Cocktail.LANGUAGE_CURRRENT", "en");

        // The comparison is exact and case-sensitive: "it" selects Italian, while "IT" or "it_IT"
        // fall through to English.
        if(lang.equals("it")) return getIngredientsITA();
        else return getIngredientsENG();
    }

    /**
     * Builds 76 entries in insertion order, which is the order callers receive. The Italian and
     * English lists differ in length and content, so the same index in each does not name the same
     * ingredient.
     */
    private ArrayList<String> getIngredientsITA() {
        ArrayList<String> ingredients = new ArrayList<>();
        // Entries are plain display strings. Adding one here does not add it to the English list,
        // which has to be edited separately if both languages should offer it.
        ingredients.add("Amaretto di Saronno");
        ingredients.add("Angostura");
        ingredients.add("Aperol");
        ingredients.add("Apricot brandy");
        ingredients.add("Assenzio");
        ingredients.add("Baileys Irish Cream");
        ingredients.add("Bitter");
        ingredients.add("Blue Curacao");
        ingredients.add("Bourbon Whisky");
        ingredients.add("Brandy");
        ingredients.add("Brodo di carne");
        ingredients.add("Cachaca");
        ingredients.add("Caffè");
        ingredients.add("Calvados");
        ingredients.add("Champagne");
        ingredients.add("Chartreuse");
        ingredients.add("Cherry Liqueur");
        ingredients.add("Cognac");
        ingredients.add("Cointreau");
        ingredients.add("Cola");
        ingredients.add("Crema di Cacao");
        ingredients.add("Crema di banana");
        ingredients.add("Crema di latte");
        ingredients.add("Crème de Cassis");
        ingredients.add("Dom Bénédictine");
        ingredients.add("Drumbuie");
        ingredients.add("Dry Sherry");
        ingredients.add("Fragole");
        ingredients.add("Galliano");
        ingredients.add("Gin");
        ingredients.add("Ginger Ale");
        ingredients.add("Ginger Beer");
        ingredients.add("Granatina");
        ingredients.add("Grand Marnier");
        ingredients.add("Gum Syrup");
        ingredients.add("Kahlua");
        ingredients.add("Kirsch Wasser");
        ingredients.add("Latte");
        ingredients.add("Latte di cocco");
        ingredients.add("Lillet Blonde");
        ingredients.add("Lime");
        ingredients.add("Malibù");
        ingredients.add("Maraschino");
        ingredients.add("Martini");
        ingredients.add("Mezcal");
        ingredients.add("Midori");
        ingredients.add("Peychaud's Bitters");
        ingredients.add("Pisco");
        ingredients.add("Porto");
        ingredients.add("Prosecco");
        ingredients.add("Rum");
        ingredients.add("Salamoia di oliva");
        ingredients.add("Sale");
        ingredients.add("Salsa Worcestershire");
        ingredients.add("Scotch Whisky");
        ingredients.add("Spumante");
        ingredients.add("Succo d'arancia");
        ingredients.add("Succo di ananas");
        ingredients.add("Succo di lime");
        ingredients.add("Succo di limone");
        ingredients.add("Succo di mandarino");
        ingredients.add("Succo di melograno");
        ingredients.add("Succo di mirtillo");
        ingredients.add("Succo di pomodoro");
        ingredients.add("Succo di pompelmo");
        ingredients.add("Sweet and Sour Mix");
        ingredients.add("Tabasco");
        ingredients.add("Tennessee Whiskey");
        ingredients.add("Tequila");
        ingredients.add("Triple Sec");
        ingredients.add("Tuorlo d'uovo");
        ingredients.add("Vermut");
        ingredients.add("Vermouth");
        ingredients.add("Vino");
        ingredients.add("Vodka");
        ingredients.add("Whiskey");

        return ingredients;
    }

    /**
     * Builds 90 entries, more than the Italian list, and includes English-only items such as
     * "Campari" and "Nutmeg".
     */
    private ArrayList<String> getIngredientsENG() {
        ArrayList<String> ingredients = new ArrayList<>();
        // Entries are added in alphabetical order and nothing here sorts them, so a new name must
        // be inserted at its place to keep the list sorted.
        ingredients.add("Absinthe");
        ingredients.add("Agave");
        ingredients.add("Amaretto liqueur");
        ingredients.add("Aperol");
        ingredients.add("Apricot brandy");
        ingredients.add("Baileys Irish Cream");
        ingredients.add("Banana");
        ingredients.add("Beef bouillon");
        ingredients.add("Bitter");
        ingredients.add("Blue Curacao");
        ingredients.add("Bourbon");
        ingredients.add("Brandy");
        ingredients.add("Cachaca");
        ingredients.add("Calvados");
        ingredients.add("Campari");
        ingredients.add("Chambord");
        ingredients.add("Champagne");
        ingredients.add("Chartreuse");
        ingredients.add("Coffee");
        ingredients.add("Cognac");
        ingredients.add("Cointreau");
        ingredients.add("Cola");
        ingredients.add("Cranberry juice");
        ingredients.add("Cream");
        ingredients.add("Cream of banana");
        ingredients.add("Cream of coconut");
        ingredients.add("Crème de banana");
        ingredients.add("Crème de cacao");
        ingredients.add("Crème de cassis");
        ingredients.add("Crème de framboise liqueur");
        ingredients.add("Crème de menthe");
        ingredients.add("Crème de mûre");
        ingredients.add("Dom Bénédictine");
        ingredients.add("Drambuie");
        ingredients.add("Dry Sherry");
        ingredients.add("Egg");
        ingredients.add("Espresso");
        ingredients.add("Fresh");
        ingredients.add("Galliano");
        ingredients.add("Gin");
        ingredients.add("Ginger Ale");
        ingredients.add("Ginger Beer");
        ingredients.add("Grand Marnier");
        ingredients.add("Grapefruit juice");
        ingredients.add("Grenadine");
        ingredients.add("Juice");
        ingredients.add("Kahlua");
        ingredients.add("Kirsch Wasser");
        ingredients.add("Lemon juice");
        ingredients.add("Lillet");
        ingredients.add("Lime");
        ingredients.add("Lime juice");
        ingredients.add("Malibu");
        ingredients.add("Maraschino");
        ingredients.add("Martini");
        ingredients.add("Melon Liquor");
        ingredients.add("Mezcal");
        ingredients.add("Midori");
        ingredients.add("Milk");
        ingredients.add("Nutmeg");
        ingredients.add("Orange");
        ingredients.add("Orange juice");
        ingredients.add("Peach");
        ingredients.add("Peychaud's Bitters");
        ingredients.add("Pineapple juice");
        ingredients.add("Pisco");
        ingredients.add("Pomegranate juice");
        ingredients.add("Port");
        ingredients.add("Prosecco");
        ingredients.add("Rum");
        ingredients.add("Salt");
        ingredients.add("Scotch Whisky");
        ingredients.add("Seltz");
        ingredients.add("Spumante");
        ingredients.add("Strawberry");
        ingredients.add("Sweet and Sour Mix");
        ingredients.add("Tabasco");
        ingredients.add("Tangerine juice");
        ingredients.add("Tennessee whiskey");
        ingredients.add("Tequila");
        ingredients.add("Tomato juice");
        ingredients.add("Triple Sec");
        ingredients.add("Vermouth");
        ingredients.add("Vermut");
        ingredients.add("Vodka");
        ingredients.add("Whiskey");
        ingredients.add("Whisky");
        ingredients.add("Whisky Cream");
        ingredients.add("Wine");
        ingredients.add("Worcestershire");

        return ingredients;
    }
}
