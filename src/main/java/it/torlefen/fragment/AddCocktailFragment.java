/*
 * Shows an editable form for a cocktail's name, ingredients and process and saves it through
 * SaveCocktailUtil. The cocktail to edit and its type come from the hosting MaterialActivity when
 * the view is created, and connectView fills the fields from it, or leaves them empty when there
 * is none. The save action reads the trimmed fields and replaces the held cocktail with whatever
 * the save returns, so later saves work on that result.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.util.Constants;
import it.torlefen.util.MyUtility;
import it.torlefen.util.SaveCocktailUtil;

public class AddCocktailFragment extends Fragment {

	View viewRoot;
	private EditText cocktailName;
	private EditText ingredients;
	private EditText process;
	public CocktailObject cocktail;
	private Vibrator vibrator;
	private boolean vibrationStatus;
	int type;

	Activity activity;

	MaterialActivity materialActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewRoot = inflater.inflate(R.layout.fragment_add_cocktail, container, false);

		activity = getActivity();

		this.materialActivity = (MaterialActivity) getActivity();

		vibrator = materialActivity.getVibratorService();
		cocktail = this.materialActivity.getCocktail();
		type = this.materialActivity.getType();
		// An online cocktail (the owner's, from its detail) is edited through its copy among my
		// cocktails, which holds the local id the save works on.
		if (cocktail != null && type == CocktailObject.CType.ONLINE.getValue())
			cocktail = new AABDatabaseManager(materialActivity).getMyCocktailByName(cocktail.getName());
		connectView();
		this.setHasOptionsMenu(true);
		// The fragment is not kept across configuration changes; a new instance reloads its
		// cocktail from the activity.
		setRetainInstance(false);
		return viewRoot;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_save_cocktail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			saveCocktail(true);
			return true;
		// The home item is consumed here without any action, so it never reaches the superclass
		// handler.
		case android.R.id.home:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void connectView() {
		  cocktailName = viewRoot.findViewById(R.id.name);
		  process = viewRoot.findViewById(R.id.process);
		  ingredients = viewRoot.findViewById(R.id.ingredients);
		  
		  if (cocktail != null) { cocktailName.setText(cocktail.getName());
		  process.setText(cocktail.getProcess());
		  ingredients.setText(cocktail.getIngredients()); }

		// Vibration on save stays on unless this preference file holds PREF_VIBRATION set to
		// false.
		SharedPreferences prefs = activity.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
		this.vibrationStatus = prefs.getBoolean("PREF_VIBRATION", true);
	}
	
	/**
	 * Applies the name and ingredient formatting of RemoteCocktailDTO.style to a RemoteCocktail,
	 * without its process and username steps: words go through upperCaseFirstChar, and
	 * "-"-separated ingredients are placed one per line. Errors are only logged.
	 */
	protected void style(RemoteCocktail remoteCocktail) {
		try {
			// name
			String[] nameTmp = remoteCocktail.getName().split(" ");
			StringBuilder sbName = new StringBuilder();
			for (String member : nameTmp) {
				sbName.append(MyUtility.upperCaseFirstChar(member));
				sbName.append(" ");
			}
			remoteCocktail.setName(sbName.toString().trim());

			// ingredients
			String[] ingTmp = remoteCocktail.getIngredients().split("-");
			StringBuilder sbIng = new StringBuilder();
			for (int i = 0; i < ingTmp.length; i++) {
				sbIng.append(MyUtility.upperCaseFirstChar(ingTmp[i]));
				sbIng.append(" ");

				if (i != ingTmp.length - 1) {
					sbIng.append("\n");
				}
			}
			remoteCocktail.setIngredients(sbIng.toString().trim());

		} catch (Exception e) {
			Log.e("RemoteCocktailDTO", e.getMessage());
		}
	}

	/**
	 * The finish flag is passed straight to SaveCocktailUtil; the options menu always sends true.
	 * Only the process text goes through upperCaseFirstChar here, while name and ingredients are
	 * just trimmed.
	 */
	public void saveCocktail(boolean finish) {
		if (vibrator != null && this.vibrationStatus) {
			vibrator.vibrate(Constants.SHOT_VIBRATION);
		}

		String cocktailNameString = cocktailName.getText().toString().trim();
		String ingredientsString = ingredients.getText().toString().trim();
		String processString = MyUtility.upperCaseFirstChar(process.getText().toString().trim());
		SaveCocktailUtil sc = new SaveCocktailUtil(materialActivity);
		// A null cocktail is handed on as is, and the returned object, possibly null, becomes the
		// one later saves use.
		this.cocktail = sc.saveCocktail(finish, cocktailNameString, ingredientsString, processString, cocktail);

		if (cocktail != null) {
			this.cocktail.setName(this.cocktail.getName());
			this.cocktail.setIngredients(this.cocktail.getIngredients());
			this.cocktail.setProcess(this.cocktail.getProcess());
		}

	}

}
