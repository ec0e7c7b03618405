/*
 * Handles every click on the edit-spot form through one listener, mirroring the add-spot form with
 * its own edit-prefixed button ids. The constructor registers this object on each button found in
 * the given Activity, and onClick branches on the clicked view's id. Each button keeps its
 * selected state in its view tag (TRUE on, null or FALSE off) and shows it through its text color,
 * blue when on and gray when off. Spot kinds and public/private are single-choice groups,
 * weekday/weekend allows at most one, features toggle freely, and the save button calls
 * checkSaveData.
 */
package com.brinodex.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.R;
import com.brinodex.location.CurrentLocation;

/**
 * Keeps no record of the selections itself; the edit form's view tags carry all of it, so another
 * listener on the same buttons would see the same state.
 */
public class EditSpotListener implements OnClickListener {
	private final Activity activity;
	/**
	 * Blue used for selected buttons, resolved once in the constructor from the color resource.
	 */
	private Integer SKATESPOTSBLUE = null;

	/**
	 * The Activity must already show the edit layout: a missing id makes findViewById return null,
	 * and the chained setOnClickListener then throws a NullPointerException.
	 */
	public EditSpotListener(Context context) {
		activity = (Activity) context;
		SKATESPOTSBLUE = activity.getResources().getColor(R.color.skatespotsblue);
		activity.findViewById(R.id.saveEditedSpot).setOnClickListener(this);
		activity.findViewById(R.id.editStreetBtn).setOnClickListener(this);
		activity.findViewById(R.id.editDIYBtn).setOnClickListener(this);
		activity.findViewById(R.id.editSkateparkBtn).setOnClickListener(this);
		activity.findViewById(R.id.editStairsBtn).setOnClickListener(this);
		activity.findViewById(R.id.editGapBtn).setOnClickListener(this);
		activity.findViewById(R.id.editRailBtn).setOnClickListener(this);
		activity.findViewById(R.id.editHubbaBtn).setOnClickListener(this);
		activity.findViewById(R.id.editLedgeBtn).setOnClickListener(this);
		activity.findViewById(R.id.editFlatbarBtn).setOnClickListener(this);
		activity.findViewById(R.id.editManualBtn).setOnClickListener(this);
		activity.findViewById(R.id.editBumpBtn).setOnClickListener(this);
		activity.findViewById(R.id.editBankBtn).setOnClickListener(this);
		activity.findViewById(R.id.editTransitionBtn).setOnClickListener(this);
		activity.findViewById(R.id.editWallrideBtn).setOnClickListener(this);
		activity.findViewById(R.id.editWeekendsBtn).setOnClickListener(this);
		activity.findViewById(R.id.editWeekdayBtn).setOnClickListener(this);

		activity.findViewById(R.id.editpublic).setOnClickListener(this);
		activity.findViewById(R.id.editprivate).setOnClickListener(this);
	}

	@Override
	public void onClick(View calling) {
		int callingViewId = calling.getId();
		// Every registered view must be a TextView, or this cast throws ClassCastException before
		// the switch runs.
		String callingViewText = ((TextView) calling).getText().toString();
		Object tag = null;
		switch (callingViewId) {
		case R.id.saveEditedSpot:
			if (this.checkSaveData()) {
			}
			break;
		case R.id.editStreetBtn:
			tag = calling.getTag();
			// Null, which a never-clicked button has, counts as off. The check compares references
			// with Boolean.FALSE, which works because every tag here is set from the Boolean
			// constants. With no else branch, re-clicking the chosen spot kind keeps it selected.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				//add Street Spot
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.editSkateparkBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editSkateparkBtn)).setTag(Boolean.FALSE);
				((TextView) activity.findViewById(R.id.editDIYBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editDIYBtn)).setTag(Boolean.FALSE);
			}
			break;
		case R.id.editDIYBtn:
			tag = calling.getTag();
			// Choosing DIY clears Street and Skatepark. Example: Skatepark on, click DIY, and DIY
			// turns blue while the other two turn gray.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				//add DIY Spot
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.editSkateparkBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editSkateparkBtn)).setTag(Boolean.FALSE);
				((TextView) activity.findViewById(R.id.editStreetBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editStreetBtn)).setTag(Boolean.FALSE);
			}
			break;
		case R.id.editSkateparkBtn:
			tag = calling.getTag();
			// Choosing Skatepark clears the other two spot kinds; the feature buttons are left
			// untouched.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				//add skatepark Spot
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.editStreetBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editStreetBtn)).setTag(Boolean.FALSE);
				((TextView) activity.findViewById(R.id.editDIYBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editDIYBtn)).setTag(Boolean.FALSE);
			}
			break;
		// Each feature button flips only itself between blue/TRUE and gray/FALSE, so any
		// combination of features can be selected.
		case R.id.editStairsBtn:
		case R.id.editGapBtn:
		case R.id.editRailBtn:
		case R.id.editHubbaBtn:
		case R.id.editLedgeBtn:
		case R.id.editFlatbarBtn:
		case R.id.editBankBtn:
		case R.id.editBumpBtn:
		case R.id.editManualBtn:
		case R.id.editWallrideBtn:
		case R.id.editTransitionBtn:
			tag = calling.getTag();
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				//Btn is off, turn on
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
			} else {
				//Btn is on, turn off
				((TextView) activity.findViewById(calling.getId())).setTextColor(Color.GRAY);
				calling.setTag(Boolean.FALSE);
			}
			break;
		case R.id.editWeekdayBtn:
			tag = calling.getTag();
			// Turning Weekday on clears Weekends, and clicking Weekday again turns it off, so this
			// pair allows zero or one choice rather than exactly one.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.editWeekendsBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editWeekendsBtn)).setTag(Boolean.FALSE);
			} else {
				//Btn is on, turn off
				((TextView) activity.findViewById(calling.getId())).setTextColor(Color.GRAY);
				calling.setTag(Boolean.FALSE);
			}
			break;
		case R.id.editWeekendsBtn:
			tag = calling.getTag();
			// Mirror of the Weekday branch. Example: Weekday on, click Weekends, and Weekends
			// turns blue while Weekday turns gray; click Weekends again and neither is on.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.editWeekdayBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editWeekdayBtn)).setTag(Boolean.FALSE);
			} else {
				//Btn is on, turn off
				((TextView) activity.findViewById(calling.getId())).setTextColor(Color.GRAY);
				calling.setTag(Boolean.FALSE);
			}
			break;
		case R.id.editpublic:
			tag = calling.getTag();
			// Public and private are single-choice: picking one grays the other, and clicking the
			// current choice again changes nothing.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.editprivate)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editprivate)).setTag(Boolean.FALSE);
			}
			break;
		case R.id.editprivate:
			tag = calling.getTag();
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.editpublic)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.editpublic)).setTag(Boolean.FALSE);
			}
			break;
		// Any other clicked id leaves every tag and color as it was.
		default:
			break;
		}
	}

	/**
	 * Fetches the current-location singleton and reads the edit form's name field, then shows a
	 * long centered toast asking for a name, categories and a photo, and returns false.
	 */
	private boolean checkSaveData() {
		CurrentLocation thisCLocation = CurrentLocation.getInstance();

		// get spot name
		TextView spotNameView = (TextView) activity.findViewById(R.id.editSpotText);
		String spotName = spotNameView.getText().toString();

		Toast t = Toast.makeText(activity, "Please enter a name, select categories and edit at least one photo before saving!", Toast.LENGTH_LONG);
		// The y offset of 50 moves the centered toast a little below the middle of the screen.
		t.setGravity(Gravity.CENTER, 0, 50);
		t.show();
		return false;
	}

}
