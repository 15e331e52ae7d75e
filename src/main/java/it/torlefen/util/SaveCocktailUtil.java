package it.torlefen.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.rey.material.widget.Switch;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.model.CocktailObject;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.task.HttpSendRequestTask;

import java.util.Locale;

/**
 * Groups the save, submit and report actions for one MaterialActivity; every outcome is reported
 * to the user through a snack bar on that activity.
 */
public class SaveCocktailUtil
{
	private static final String TAG = "SaveCocktailUtil";
	final MaterialActivity activity;
	private String email = null;
	
	public SaveCocktailUtil(MaterialActivity activity) { this.activity = activity; }

	/**
	 * Hide the soft keyboard
	 */
	public void hideSoftKeyboard()
	{
		View view = this.activity.getCurrentFocus();
		
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	/**
	 * Save a cocktail to the database.
	 * @param alert should the user be alerted in case of error?
	 * @param cocktailName cocktail name
	 * @param cocktailIngredients cocktail ingredients
	 * @param cocktailProcess cocktail process
	 * @param cocktail the cocktail to be updated, set null if it is a new cocktail
	 * @return the saved cocktail (may have new ID), null if a cocktail with the same name already exists
	 */
	public CocktailObject saveCocktail(boolean alert, String cocktailName, String cocktailIngredients, String cocktailProcess, CocktailObject cocktail)
	{
		this.hideSoftKeyboard();
		
		// Trim
		String nameTrim = (cocktailName != null) ? cocktailName.trim() : "";
		String ingredientsTrim = (cocktailIngredients != null) ? cocktailIngredients.trim() : "";
		String processTrim = (cocktailProcess != null) ? cocktailProcess.trim() : "";
		
		// Check if there is a name, ingredients and a process. Otherwise there is nothing to save...
		if (nameTrim.isEmpty() || ingredientsTrim.isEmpty() || processTrim.isEmpty())
		{
			if (alert)
			{
				if (nameTrim.isEmpty())
					this.activity.showSnackBar(R.string.nameRequired, R.style.SnackBarAlert);
				else if (ingredientsTrim.isEmpty())
					this.activity.showSnackBar(R.string.ingredientRequired, R.style.SnackBarAlert);
				else
					this.activity.showSnackBar(R.string.processRequired, R.style.SnackBarAlert);
			}
			
			// Nothing is written here. The caller gets its own object back, which is null for a
			// new cocktail, so this null is not the duplicate-name null below.
			return cocktail;
		}
		
		// Capitalize name and capitalize ingredients
		String[] array = nameTrim.split(" +");
		StringBuilder stringBuilder = new StringBuilder();
		for (String s : array)
		{
			stringBuilder.append(MyUtility.upperCaseFirstChar(s));
			stringBuilder.append(" ");
		}
		// Words are split on runs of spaces, each passes through upperCaseFirstChar, and they are
		// rejoined with one space, with the trailing space trimmed.
		nameTrim = stringBuilder.toString().trim();
		
		// Each "-" in the ingredients starts a new line. For example, "Rum-Lime" builds "Rum
		// \nLime ", which is trimmed to "Rum \nLime".
		array = ingredientsTrim.split("-");
		stringBuilder = new StringBuilder();
		for (int i=0; i<array.length; i++)
		{
			stringBuilder.append(MyUtility.upperCaseFirstChar(array[i]));
			stringBuilder.append(" ");
			if (i != (array.length-1))
				stringBuilder.append("\n");
		}
		ingredientsTrim = stringBuilder.toString().trim();
		// The two replaces leave exactly one space before every line break, whether or not a piece
		// already ended in a space.
		ingredientsTrim = ingredientsTrim.replace(" \n", "\n").replace("\n", " \n");
		
		processTrim = MyUtility.upperCaseFirstChar(processTrim);
		// Keeps the equality check below from ever comparing against null.
		if (processTrim == null)
			processTrim = "";
		
		// There is no need to save unchanged cocktail:
		if (cocktail != null &&
				nameTrim.equals(cocktail.getName()) &&
				ingredientsTrim.equals(cocktail.getIngredients()) &&
				processTrim.equals((cocktail.getProcess() != null) ? cocktail.getProcess() : ""))
		{
			// No write happens, but the user sees the same "saved" message as for a real save.
			if (alert)
				activity.showSnackBar(R.string.saved, R.string.close);
			
			return cocktail;
		}
		else
		{
			// The caller's object is changed in place. The database write below works on a copy
			// loaded by id.
			if(cocktail != null)
			{
				// Update cocktail object values:
				cocktail.setName(nameTrim);
				cocktail.setIngredients(ingredientsTrim);
				cocktail.setProcess(processTrim);
			}
		}
		
		// Alert if cocktail already exists
		if (cocktail == null)
		{
			// Only new cocktails are checked for a name clash, and the match ignores case.
			AABDatabaseManager dbManager = new AABDatabaseManager(this.activity);
			CocktailObject cocktailExists = dbManager.getMyCocktailByName(nameTrim);
			if (cocktailExists != null && !"".equals(cocktailExists.getName()))
			{
				if (nameTrim.equalsIgnoreCase(cocktailExists.getName()))
				{
					this.activity.showSnackBar(R.string.alreadyExist, R.style.SnackBarAlert);
					
					// This is the only path that returns null.
					return null;
				}
			}
		}
		
		// Type 1 is used for both the load and the update on this path.
		AABDatabaseManager dbManager = new AABDatabaseManager(this.activity);
		if (cocktail != null)
		{
			// Save
			CocktailObject updatedCocktail = dbManager.getCocktail(cocktail.getId(), 1);
			
			updatedCocktail.setName(nameTrim);
			updatedCocktail.setIngredients(ingredientsTrim);
			updatedCocktail.setProcess(processTrim);
			
			// If it is a shared cocktail, send an update request to the server:
			if (updatedCocktail.getOnline() != 0)
				this.sentCocktail(updatedCocktail, 1);
			else // Update the database without sending a web request:
			{
				long updateResult = dbManager.updateCocktail(updatedCocktail, 1);
				Log.d(TAG, "Cocktail update, id: " + updateResult);
				this.activity.showSnackBar(R.string.saved, R.string.close);
			}
			
			// For a shared cocktail, the row is rewritten only when the server reply arrives, so
			// the returned object can be ahead of the database.
			return updatedCocktail;
		}
		else
		{
			// Save new object
			CocktailObject newCocktail = new CocktailObject(nameTrim, ingredientsTrim, processTrim);
			// New cocktails start as favorite, unrated and not shared (online 0).
			newCocktail.setFavorite(1);
			newCocktail.setRating(0);
			newCocktail.setOnline(0);
			
			long newId = dbManager.insertMyCocktail(newCocktail);
			// Stores the id returned by the insert so later updates find this row.
			newCocktail.setId(newId);
			
			this.activity.showSnackBar(R.string.saved, R.string.close);
			
			return newCocktail;
		}
	}
	
	/**
	 * Prompt a dialog asking the user's email + username and the cocktail privacy level (public / private)
	 * invoke sentCocktail() to submit the cocktail.
	 */
	public void checkSentCocktailDialog(final CocktailObject cocktail, final int cocktailType)
	{
		// This preferences file name must match the one UserEmailFetcher writes to.
		final SharedPreferences sharedPreferences = this.activity.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
		
		// Get saved username:
		String savedUsername = sharedPreferences.getString("username", "");
		
		// Cocktail privacy switch, enable server side sharing if it is premium.
		LayoutInflater inflater = this.activity.getLayoutInflater();
		@SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.user_email, null);
		final Switch switchButton = dialogLayout.findViewById(R.id.public_switch);
		
		// Get and show saved username:
		final EditText username = dialogLayout.findViewById(R.id.username);
		username.setText(savedUsername);
		
		// Get and show saved email:
		String savedEmail = UserEmailFetcher.getUserEmail(this.activity);
		final EditText email = dialogLayout.findViewById(R.id.email);
		email.setText(savedEmail);
		// Once an email is known, its field is hidden but still filled in, so the submit handler
		// still reads it.
		if(savedEmail != null && !savedEmail.isEmpty())
		{
			dialogLayout.findViewById(R.id.email_title).setVisibility(View.GONE);
			email.setVisibility(View.GONE);
		}
		
		// Show dialog:
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setView(dialogLayout);
		builder.setTitle(R.string.submit_cocktail);
		
		final AlertDialog dialog = builder.create();
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.activity.getString(android.R.string.cancel),
			(dialogInterface, which) -> { });
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.activity.getString(R.string.submit_cocktail), (dialogInterface, which) -> {
			@SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor;
			
			// Get username
			String user = username.getText().toString();
			
			// Get and save email:
			String userEmail = email.getText().toString();
			if(!userEmail.isEmpty())
			{
				// The editor is created only on this branch. An empty email returns first, so the
				// username step below always has an editor.
				editor = sharedPreferences.edit();
				
				UserEmailFetcher.storeSharedPreferencesEmailSHA(userEmail, this.activity);
			}
			else
			{
				this.activity.showSnackBar(R.string.submit_cocktail_email_none, R.style.SnackBarAlert);
				
				return;
			}
			
			// Save username
			if(!user.isEmpty())
			{
				editor.putString("username", user);
				editor.apply();
			}
			else
			{
				this.activity.showSnackBar(R.string.submit_cocktail_user_required, R.style.SnackBarAlert);
				
				return;
			}
			
			cocktail.setUsername(user);
			// Online 2 means the switch is on, 1 means off. Any non-zero value sends later edits
			// in saveCocktail through the server.
			cocktail.setOnline(switchButton.isChecked() ? 2 : 1);
			this.sentCocktail(cocktail, cocktailType);
		});
		dialog.show();
		
		// For non-premium users, turning the switch off opens the premium dialog and turns it back
		// on, so they submit with it on.
		switchButton.setOnClickListener((v) -> {
			if(!this.activity.isPremium(false))
			{
				// Open a dialog telling that it is available only for premium users.
				if(!switchButton.isChecked())
				{
					this.activity.openBePremiumDialog(dialog);
					
					switchButton.setChecked(true);
				}
			}
		});
	}
	
	/**
	 * Submit a cocktail to the server.
	 * @param cocktail the cocktail to be submitted
	 * @param cocktailType the cocktail type
	 */
	public void sentCocktail(final CocktailObject cocktail, final int cocktailType)
	{
		// Check if there is a name, ingredients and a process. Otherwise there is nothing to save...
		if(!this.validateInput(cocktail.getName(), cocktail.getIngredients(), cocktail.getProcess()))
			return;
		
		// Check if email saved
		String email = this.getEmailSHA();
		// This is null when the device has no Google account.
		if(email == null)
		{
			this.activity.showSnackBar(R.string.submit_cocktail_email_none, R.style.SnackBarAlert);
			
			return;
		}
		
		// Set email into the cocktail object
		cocktail.setEmail(email);
		
		// Build remote cocktail object
		RemoteCocktail remoteCocktail = CocktailConverter.buildRemoteCocktail(cocktail);
		
		// Execute cocktail submission:
		// A null id means the request failed. An id of -1 means the server already has the
		// cocktail, and -1 is still stored as idOnline.
		HttpSendRequestTask task = new HttpSendRequestTask(this.activity, id -> {
			if (id != null)
			{
				if(id.equals((long) -1))
					this.activity.showSnackBar(R.string.cocktail_already_sent, 0);
				else
					this.activity.showSnackBar(R.string.cocktail_sent , 0);
				
				AABDatabaseManager dbManager = new AABDatabaseManager(this.activity);
				cocktail.setIdOnline(id);
				long updateResult = dbManager.updateCocktail(cocktail, cocktailType);
				Log.d(TAG, "Cocktail update, id: " + updateResult);
			}
			else
				this.activity.showSnackBar(R.string.cocktail_sent_error, R.style.SnackBarAlert);
		});
		// Uses the thread pool so this request does not wait behind other AsyncTasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, remoteCocktail);
	}
	
	/**
	 * Reports only the first missing field. Input is not trimmed here, so whitespace-only values
	 * pass.
	 */
	public boolean validateInput(String name, String ingredients, String process)
	{
		if(name == null || name.isEmpty())
		{
			this.activity.showSnackBar(R.string.nameRequired, R.style.SnackBarAlert);
			
			return false;
		}
		
		if(ingredients == null || ingredients.isEmpty())
		{
			this.activity.showSnackBar(R.string.ingredientRequired, R.style.SnackBarAlert);
			
			return false;
		}
		
		if(process == null || process.isEmpty())
		{
			this.activity.showSnackBar(R.string.processRequired, R.style.SnackBarAlert);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Invoke email intent to report a cocktail.
	 */
	public void reportCocktail(String name, String ingredients, String process,
	                           String chooserTitle, String subject)
	{
		// Format email
		ingredients = ((ingredients != null) && (!ingredients.isEmpty())) ?
				ingredients.replace("\n", "- ") : ingredients;
		
		// Make an Intent to show a chooser
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		// Add data to the intent, the receiving app will decide what to do with it.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// The HTML body ignores line breaks, hence the "- " join above. The name must be non-null
		// and is upper-cased with the Italian locale.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml("<p><b>"+name.toUpperCase(Locale.ITALIAN)+"</b></p>" +
						"<small><p>" + ingredients +
						"</p></small>" + "<small><p>" + process +
						"</p></small>"));
		
		try
		{
			// When no app can handle the send, the user gets a snack bar instead.
			this.activity.startActivity(Intent.createChooser(emailIntent, chooserTitle));
		}
		catch (ActivityNotFoundException ex)
		{
			this.activity.showSnackBar(R.string.noEmail, R.style.SnackBarAlert);
		}
	}
	
	/**
	 *  Get the email SHA.
	 * Store email/sha on Shared Preferences
	 */
	public String getEmailSHA()
	{
		// Get device email
		String email = UserEmailFetcher.getEmail(this.activity);
		
		// Get SHA
		this.email = UserEmailFetcher.getSHA(email);
		
		// Save shared preferences:
		UserEmailFetcher.storeSharedPreferencesEmailSHA(email, this.activity);
		
		// This also fills the cached value that getEmail returns.
		return this.email;
	}
	
	/**
	 * Get the stored email sha.
	 * If not available, show a progress indicator.
	 */
	public String getEmail()
	{
		// Returns the hash cached by the last getEmailSHA call. Without one, it starts a progress
		// indicator and returns null.
		if (this.email != null)
			return this.email;
		else
			this.activity.startProgress("", this.activity.getResources().getString(R.string.wait) + "...");
		
		return this.email;
	}
}
