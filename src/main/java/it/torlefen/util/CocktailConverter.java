/*
 * Copies a local cocktail into a new remote one: ingredient newlines become "- " and the language
 * comes from the default locale.
 */
package it.torlefen.util;

import it.torlefen.model.CocktailObject;
import it.torlefen.model.RemoteCocktail;

import java.util.Locale;

public class CocktailConverter {
  /**
   * Converts a CocktailObject into a RemoteCocktail object
   *
   * @param cocktail the Cocktail object to convert
   */
  public static RemoteCocktail buildRemoteCocktail(CocktailObject cocktail) {
    String name = cocktail.getName();
    String ingredients = cocktail.getIngredients();
    String process = cocktail.getProcess();
    String username = cocktail.getUsername();
    // Only online state 2 counts as visible; any other value sends 0.
    boolean visible = (cocktail.getOnline() == 2);

    // Example: "Rum\nLime" becomes "Rum- Lime"; null or empty ingredients pass through unchanged.
    if (ingredients != null && !ingredients.isEmpty()) { ingredients = ingredients.replace("\n", "- "); }

    RemoteCocktail cocktailTo = new RemoteCocktail();

    cocktailTo.setId(cocktail.getIdOnline());
    cocktailTo.setName(name);
    cocktailTo.setIngredients(ingredients);
    cocktailTo.setProcess(process);
    cocktailTo.setUsername(username);
    cocktailTo.setLang(Locale.getDefault().getLanguage());
    cocktailTo.setVisible(visible ? 1 : 0);
    cocktailTo.setEmail(cocktail.getEmail());

    return cocktailTo;
  }
}
