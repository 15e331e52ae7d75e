package it.torlefen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.util.Constants;
import it.torlefen.util.MyUtility;

public class InfoFragment extends Fragment {

	private static final String TAG = "InfoActivity";

	MaterialActivity materialActivity;
	Activity activity;
	View viewRoot;
	private int clickNumber;
	private String appName;
	private String appDescr;
	/**
	 * Read once in connectView, so the share actions use the value from when the view was created.
	 */
	private boolean vibrationStatus;
	private Vibrator vibrator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewRoot = inflater.inflate(R.layout.fragment_info, container, false);
		activity = getActivity();
		materialActivity = (MaterialActivity) activity;
		setHasOptionsMenu(true);
		connectView();
		Resources res = getResources();
		appName = res.getString(R.string.app_name);
		appDescr = res.getString(R.string.app_description);
		vibrator = materialActivity.getVibratorService();
		return viewRoot;
	}

	private LinearLayout getNewItem(int title, int text) {
		// Resolves both string resource ids and hands the text to the String overload.
		return getNewItem(getString(title), getString(text));
	}

	private LinearLayout getNewItem(String title, String text) {
		// Inflated with no parent, so the caller must add the row to a container.
		LinearLayout ll = (LinearLayout) View.inflate(materialActivity, R.layout.item_info, null);
		TextView term = ll.findViewById(R.id.title);
		TextView description = ll.findViewById(R.id.text);
		term.setText(title);
		description.setText(text);
		return ll;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void connectView() {
		vibrationStatus = materialActivity.getVibrationStatus();
		LinearLayout contentLinearLayout = viewRoot.findViewById(R.id.contentLinearLayout);

		// Rows appear on screen in the order they are added here.
		contentLinearLayout.addView(getNewItem(R.string.app_name, R.string.text_home));
		contentLinearLayout.addView(getNewItem(R.string.random, R.string.text_random));
		contentLinearLayout.addView(getNewItem(R.string.title_activity_ingredients, R.string.text_search_ingredients));
		contentLinearLayout.addView(getNewItem(R.string.favorite, R.string.text_favorite));
		contentLinearLayout.addView(getNewItem(R.string.my_cocktail, R.string.text_creation));
		contentLinearLayout.addView(getNewItem(R.string.title_activity_online, R.string.text_online));
		contentLinearLayout.addView(getNewItem(R.string.title_activity_alcohol_test, R.string.text_bac));
		contentLinearLayout.addView(getNewItem(R.string.title_share, R.string.text_share));
		contentLinearLayout.addView(getNewItem(R.string.title_theme, R.string.text_theme));
		contentLinearLayout.addView(getNewItem(R.string.title_widget, R.string.text_widget));

		TextView copyright = viewRoot.findViewById(R.id.copyright);
		String version;
		try {
			// If the package lookup fails, the version is shown as an empty string and view
			// creation goes on.
			final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			version = "";
		}

		// Appends the version label and version on a new line after the text already in the
		// layout, e.g. existing text T and version 2.1 give "T \n<label>: 2.1".
		copyright.setText(String.format("%s \n%s: %s", copyright.getText(), getResources().getString(R.string.
				version), version));
		clickListener(copyright);
	}

	private void clickListener(View v) {
		v.setOnClickListener(this::onClick);
	}

	private void setSuperUser(String text) {
		// Takes materialActivity again from activity and does nothing when there is no host.
		materialActivity = (MaterialActivity) activity;
		if (materialActivity != null) {
			// Null or empty text turns the flag off and keeps any stored password; non-empty text
			// turns it on and stores the text.
			boolean superUser = text != null && !text.isEmpty();
			SharedPreferences prefs = materialActivity.getSharedPreferences();
			prefs.edit().putBoolean("SUPER_USER", superUser).apply();
			if (superUser) prefs.edit().putString("SUPER_USER_PASSWORD", text).apply();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_info_details, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_share:
				shareOther();
				return true;
			case R.id.action_facebook:
				shareOnFacebook();
				return true;
			// The home action is consumed here without doing anything.
			case android.R.id.home:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void shareOnFacebook() {
		if (vibrator != null && vibrationStatus) {
			vibrator.vibrate(Constants.SHOT_VIBRATION);
		}
		// The share dialog is used only when the package is installed and the SDK says it can show
		// link content; if installed but unable to show, nothing happens.
		boolean appInstalled = new MyUtility().isAppInstalled(activity, "com.facebook.katana");
		Log.d(TAG, appInstalled ? "FB found" : "FB NOT found");

		if (appInstalled) {
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setQuote(appDescr)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=it.torlefen"))
						.build();
				materialActivity.getShareDialogFB().show(linkContent);
			}
		} else {
			materialActivity.showSnackBar(R.string.noFacebook, R.style.SnackBarAlert);
		}
	}

	public void shareOther() {
		if (vibrator != null && vibrationStatus) {
			vibrator.vibrate(Constants.SHOT_VIBRATION);
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		// Html.fromHtml turns the markup into styled text for the shared extra.
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<h2>" + appName + "</h2><p>" + appDescr + "</p><i>https://play.google.com/store/apps/details?id=it.torlefen</i>"));
		startActivity(Intent.createChooser(sendIntent, "Share using"));
	}

	// Five taps on the copyright text open the super user password dialog
	private void onClick(View v) {
		clickNumber++;
		// The fifth tap reaches the threshold; the counter is reset after the dialog is shown, so
		// five more taps are needed to open it again.
		if (clickNumber >= 5) {
			final EditText editText = new EditText(activity);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			String passString = materialActivity.getSharedPreferences().getString("SUPER_USER_PASSWORD", null);
			// Prefills the stored password, or leaves the field empty when none is stored.
			editText.setText(passString);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(R.string.manage_online_cocktail)
					.setView(editText)
					.setPositiveButton(android.R.string.yes, (dialog, which) -> setSuperUser(editText.getText().toString()))
					.setNegativeButton(android.R.string.no, (dialog, which) -> setSuperUser(null))
					.setIcon(R.drawable.ic_action_edit);
			// Touches outside the dialog do not dismiss it, so it closes through one of its
			// buttons.
			builder.show().setCanceledOnTouchOutside(false);
			clickNumber = 0;
		}
	}
}
