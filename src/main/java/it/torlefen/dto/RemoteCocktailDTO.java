/*
 * Turns a table of remote cocktail rows, bound from the "cocktails_users" JSON property, into
 * RemoteCocktail objects. buildRemoteCocktail maps each row's columns by position onto fields,
 * parsing the numbers and the insert date, then passes each object through style, which rewrites
 * the name, ingredients, process and username for display. Unknown JSON properties are ignored
 * when binding.
 */
package it.torlefen.dto;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.torlefen.model.RemoteCocktail;
import it.torlefen.model.RemoteCocktailTable;
import it.torlefen.util.MyUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteCocktailDTO {

	@JsonProperty("cocktails_users")
    public RemoteCocktailTable table;

	/**
	 * Returns null, not an empty list, when the table or its records are missing or empty. Each
	 * record must hold at least 13 entries, read by fixed position. Only columns 4, 5 and 9 to 12
	 * are null-checked; a null there leaves that field at its default.
	 */
	public ArrayList<RemoteCocktail> buildRemoteCocktail() {
		if (table == null || table.records == null || table.records.isEmpty()) {
			return null;
		}
		ArrayList<RemoteCocktail> data = new ArrayList<>();
		for (ArrayList<String> record : table.records) {
			RemoteCocktail cocktail = new RemoteCocktail();
			cocktail.id = Long.valueOf(record.get(0));
			cocktail.name = record.get(1);
			cocktail.ingredients = record.get(2);
			cocktail.process = record.get(3);
			if (record.get(4) != null) {
				cocktail.stars = Integer.valueOf(record.get(4));
			}
			if (record.get(5) != null) {
				cocktail.rank = Integer.valueOf(record.get(5));
			}
			cocktail.email = record.get(6);
			cocktail.username = record.get(7);
			cocktail.lang = record.get(8);
			if (record.get(9) != null) {
				// A date that does not match this pattern is logged and insertdate stays unset,
				// but the row is still added.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
				try {
					cocktail.insertdate = sdf.parse(record.get(9));
				} catch (ParseException e) {
					Log.e("RemoteCocktailDTO", e.getMessage());
				}
			}
			if (record.get(10) != null) {
				cocktail.visible = Integer.valueOf(record.get(10));
			}
			if (record.get(11) != null) {
				cocktail.approved = Integer.valueOf(record.get(11));
			}
			if (record.get(12) != null) {
				cocktail.status = Integer.valueOf(record.get(12));
			}

			style(cocktail);
			
			data.add(cocktail);
		}

		return data;
	}
	
	
	/**
	 * Each space-separated word of the name goes through upperCaseFirstChar and is rejoined with
	 * single spaces. Ingredients are split on "-": for "rum-lime-mint" each of the three pieces
	 * gets a space, and all but the last a newline, so after trim each sits on its own line. Any
	 * exception stops the remaining steps and is only logged.
	 */
	private void style(RemoteCocktail cocktail) {
		try {
			//name
			String[] nameTmp = cocktail.getName().split(" ");
			StringBuilder sbName = new StringBuilder();
			for (String member : nameTmp) {
				sbName.append(MyUtility.upperCaseFirstChar(member));
				sbName.append(" ");
			}
			cocktail.setName(sbName.toString().trim());
			
			//ingredients
			String[] ingTmp = cocktail.getIngredients().split("-");
			StringBuilder sbIng = new StringBuilder();
			for (int i = 0; i < ingTmp.length; i++) {
				sbIng.append(MyUtility.upperCaseFirstChar(ingTmp[i]));
				sbIng.append(" ");
				
				if (i != ingTmp.length -1) {
					sbIng.append("\n");
				}
			}
			cocktail.setIngredients(sbIng.toString().trim());
			
			cocktail.setProcess(MyUtility.upperCaseFirstChar(cocktail.getProcess()));
			
			cocktail.setUsername(MyUtility.upperCaseFirstChar(cocktail.getUsername()));
			
		} catch (Exception e) {
			Log.e("RemoteCocktailDTO", e.getMessage());
		}
	}
}
