/*
 * Maps cocktail data to Android resources: an alcohol strength becomes a color resource id, and an
 * image name becomes a drawable id with a generic fallback. Private enums list spirit, glass and
 * color values.
 */
package it.torlefen.database;

import android.content.Context;

import it.torlefen.R;

public class CocktailUtil {

    /**
     * Returns 0 for a null or empty string, otherwise a color resource id. For example "0" gives
     * dark_green, "15" gives holo_gray_dark and "40" gives red. A non-numeric string makes
     * parseInt throw NumberFormatException.
     */
    public static int getAbvColor(String strAbv) {


        if (strAbv == null || strAbv.isEmpty()) {
            return 0;
        } else {
            Integer abv = Integer.parseInt(strAbv);

            int abvColor = R.color.red;
            if (abv == 0) {
                abvColor = R.color.dark_green;
            } else if (abv <= 20) {
                abvColor = R.color.holo_gray_dark;
            }
            return abvColor;
        }

    }

    //ricava l'immagine dal nome, con prefisso "c_ico_" se richiesto; altrimenti l'immagine generica
    public int findGenericImage(String imgName, Context context, boolean useIconPrefix) {

        // For example, useIconPrefix true with "mojito" looks up "c_ico_mojito". With false, the
        // plain name is used.
        String drawableName = (useIconPrefix ? "c_ico_" : "") + imgName;

        // getIdentifier returns 0 when no drawable has that name, so an unknown name falls back to
        // the ico_bw drawable.
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (id == 0) {
            id = R.drawable.ico_bw;
        }
        return id;
    }


    /**
     * Each constant carries the display text returned by getText; for example CREME_MENTHE gives
     * "Crème de menthe".
     */
    private enum PrimaryAlcohol {

        AMARETTO("Amaretto"),
        APRICOT("Apricot"),
        BAILEYS("Baileys"),
        BRANDY("Brandy"),
        CACHACA("Cachaca"),
        CAMPARI("Campari"),
        COGNAC("Cognac"),
        CHAMPAGNE("Champagne"),
        COINTREAU("Cointreau"),
        CREME_MENTHE("Crème de menthe"),
        GALLIANO("Galliano"),
        GIN("Gin"),
        MIDORI("Midori"),
        MEZCAL("Mezcal"),
        PISCO("Pisco"),
        PROSECCO("Prosecco"),
        RUM("Rum"),
        SPUMANTE("Spumante"),
        TEQUILA("Tequila"),
        VODKA("Vodka"),
        WHISKY("Whisky");

        String text;

        PrimaryAlcohol(String _text) {
            text = _text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Same pattern as PrimaryAlcohol: the constant name maps to the label returned by getText,
     * such as SMALL_HIGHBALL to "Small Highball".
     */
    private enum Glass {
        HIGHBALL("Highball"),
        SMALL_HIGHBALL("Small Highball"),
        TALL_TUMBLER("Tall Tumbler"),
        MARTINI_COCKTAIL("Martini Cocktail"),
        HURRICANE("Hurricane"),
        COLLINS("Collins"),
        COCKTAIL_MARGARITA("Cocktail Margarita"),
        FLUTE("Flute"),
        TUMBLER("Tumbler"),
        IRISH_COFFEE("Irish Coffee"),
        SHOT("Shot"),
        SMALL_TUMBLER("Small Tumbler"),
        OLD_FASHIONED("Old Fashioned"),
        OLD_FASHIONED_SHOT("Old Fashioned Shot");

        String text;

        Glass(String _text) {
            text = _text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Unlike the other two enums, these constants carry no display text.
     */
    private enum Color {
        BROWN,
        GREEN,
        CLEAR,
        RED,
        WHITE,
        YELLOW,
        PURPLE,
        PINK,
        MULTICOLOR,
        ORANGE,
        BLUE,
        BLACK
    }
}
