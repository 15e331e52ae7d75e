/*
 * Lets the user count how many of each of 13 listed drinks were had, then totals them into the
 * shared AlcoholTest held by MaterialActivity. onCreateView takes the counts array from that
 * AlcoholTest, and connectView builds one row per drink with a title, a subtitle, a counter and
 * minus and plus buttons whose clicks update the array. saveState sums the counts and the alcohol
 * per drink and writes both back to the AlcoholTest as strings, together with the array.
 */
package it.torlefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.model.AlcoholTest;
import it.torlefen.util.AlcoholUtility;

public class AlcoholTestChoseFragment extends Fragment {

	View viewRoot;
	MaterialActivity materialActivity;
	Activity activity;
	AlcoholTest alcoholTest;
	private int[] itemList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewRoot = inflater.inflate(R.layout.fragment_alcohol_test_chose, container, false);
		activity = getActivity();
		this.materialActivity = (MaterialActivity) getActivity();
		alcoholTest = this.materialActivity.getAlcoholBo();
		// When the AlcoholTest already has an array, this field points at that same array, so
		// every button click changes the shared counts directly.
		itemList = alcoholTest.itemList;
		this.setHasOptionsMenu(true);

		connectView();
		return viewRoot;
	}

	/**
	 * For counts {2,0,0,0,0,0,1,0,0,0,0,0,0}, cocktailNumber is 3 and alcoholValue is 2 ×
	 * alcoholConsumed(0) + 1 × alcoholConsumed(6). Zero counts are skipped.
	 */
	public void saveState() {

		int cocktailNumber = 0;
		float alcoholValue = 0f;
		for (int i = 0; i < itemList.length; i++) {
			if (itemList[i] != 0) {
				cocktailNumber += itemList[i];
				alcoholValue += alcoholConsumed(i) * itemList[i];
			}
		}
        alcoholTest.cocktailNumberString = String.valueOf(cocktailNumber);

		alcoholTest.alcoholConsumedString = String.valueOf(alcoholValue);
		alcoholTest.itemList = itemList;
	}

	/**
	 * Index i here must match the drink_<i> row built in connectView, since both use the same
	 * position. Any index outside 0 to 12 contributes 0.
	 */
	private float alcoholConsumed(int i) {
		switch (i) {
		case 0:
			return AlcoholUtility.calculateAlcoholConsumed(8f, 150);
		case 1:
			return AlcoholUtility.calculateAlcoholConsumed(19f, 100);
		case 2:
			return AlcoholUtility.calculateAlcoholConsumed(28f, 70);
		case 3:
			return AlcoholUtility.calculateAlcoholConsumed(13f, 125);
		case 4:
			return AlcoholUtility.calculateAlcoholConsumed(15f, 75);
		case 5:
			return AlcoholUtility.calculateAlcoholConsumed(20f, 75);
		case 6:
			return AlcoholUtility.calculateAlcoholConsumed(5f, 400);
		case 7:
			return AlcoholUtility.calculateAlcoholConsumed(8f, 400);
		case 8:
			return AlcoholUtility.calculateAlcoholConsumed(7f, 125);
		case 9:
			return AlcoholUtility.calculateAlcoholConsumed(11f, 125);
		case 10:
			return AlcoholUtility.calculateAlcoholConsumed(30f, 40);
		case 11:
			return AlcoholUtility.calculateAlcoholConsumed(40f, 40);
		case 12:
			return AlcoholUtility.calculateAlcoholConsumed(60f, 40);
		default:
			return 0;
		}
	}

	public void connectView() {

		// A missing array is replaced by 13 zeros; it reaches the AlcoholTest only when saveState
		// writes it back.
		if (itemList == null) {
			itemList = new int[13];
		}

		final LinearLayout llContainer = viewRoot.findViewById(R.id.containerLinearLayout);

		final String packageName = activity.getPackageName();
		for (int i = 0; i < 13; i++) {

			// Each row is inflated with no parent and attached by addView at the end of the loop.
			ViewGroup rowView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.test_item, null);

			// add layout
			for (int y = 0; y < rowView.getChildCount(); y++) {

				ViewGroup child = (ViewGroup) rowView.getChildAt(y);

				if (R.id.textLinearLayout == child.getId()) {
					for (int t = 0; t < child.getChildCount(); t++) {

						if (R.id.title_0 == child.getChildAt(t).getId()) {

							// Title and subtitle text come from string resources looked up by
							// name, drink_<i> and drink_sub_<i>, so one of each is needed for
							// every one of the 13 rows.
							String res = "drink_" + i;
							final int resource = getResources().getIdentifier(res, "string", packageName);
							TextView tv = (TextView) child.getChildAt(t);
							tv.setText(resource);

						} else if (R.id.title_sub_0 == child.getChildAt(t).getId()) {

							String res = "drink_sub_" + i;
							final int resource = getResources().getIdentifier(res, "string", packageName);
							TextView tv = (TextView) child.getChildAt(t);
							tv.setText(resource);

						}
					}
				} else if (R.id.actionLinearLayout == child.getId()) {

					for (int t = 0; t < child.getChildCount(); t++) {

						if (R.id.minus_0 == child.getChildAt(t).getId()) {
							ImageView iv = (ImageView) child.getChildAt(t);

							StringBuilder sb = new StringBuilder();
							sb.append(activity.getResources().getString(R.string.title_activity_alcohol_test_chose));
							sb.append("_m_");
							sb.append(t);
							iv.setContentDescription(sb.toString());

							// The loop index is copied into a final local so the click handler
							// writes to this row's slot after the loop has moved on.
							final int itemIndex = i;

							iv.setOnClickListener(v -> {
								// The clicked button's parent is the action layout, which also
								// holds this row's item_0 counter; the counter's text, not the
								// array, is the value read.
								ViewGroup parentRow = (ViewGroup) v.getParent();

								// find the counter in the clicked row
								for (int x = 0; x < parentRow.getChildCount(); x++) {

									if (R.id.item_0 == parentRow.getChildAt(x).getId()) {
										TextView integerView = (TextView) parentRow.getChildAt(x);

										int value = Integer.parseInt(integerView.getText().toString());

										// Decrements stop at zero, so no count goes negative; at
										// zero the click changes nothing.
										if (value > 0) {
											value = value - 1;

											itemList[itemIndex] = value;

											integerView.setText(String.valueOf(value));
										}
									}
								}
							});
						}

						else if (R.id.plus_0 == child.getChildAt(t).getId()) {
							ImageView iv = (ImageView) child.getChildAt(t);

							StringBuilder sb = new StringBuilder();
							sb.append(activity.getResources().getString(R.string.title_activity_alcohol_test_chose));
							sb.append("_p_");
							sb.append(t);
							iv.setContentDescription(sb.toString());

							final int itemIndex = i;

							iv.setOnClickListener(v -> {
								ViewGroup parentRow = (ViewGroup) v.getParent();
								// find the counter in the clicked row
								for (int x = 0; x < parentRow.getChildCount(); x++) {

									if (R.id.item_0 == parentRow.getChildAt(x).getId()) {
										TextView integerView = (TextView) parentRow.getChildAt(x);
										int value = Integer.parseInt(integerView.getText().toString());
										// Increments have no upper limit.
										value = value + 1;
										itemList[itemIndex] = value;

										integerView.setText(String.valueOf(value));

									}

								}
							});

						} else if (R.id.item_0 == child.getChildAt(t).getId()) {

							TextView tvIntegerItem = (TextView) child.getChildAt(t);
							// The counter starts from the stored count, so coming back to this
							// screen shows the earlier choices.
							tvIntegerItem.setText(String.valueOf(itemList[i]));
						}
					}
				}
			}

			llContainer.addView(rowView);

		}

	}

}
