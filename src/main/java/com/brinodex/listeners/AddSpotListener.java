/*
 * Handles every click on the add-spot form through one listener. The constructor finds each button
 * in the given Activity and registers this object on it, so all clicks reach onClick, which
 * branches on the view id. A button's on/off state is kept in its own view tag (TRUE is on, null
 * or FALSE is off) and shown by its text color: blue for on, gray for off. The three spot kinds
 * and the public/private pair each allow one choice, the weekday/weekend pair allows at most one,
 * and the feature buttons toggle freely; the save button calls checkSaveData.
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
 * One instance serves every registered button and holds no selection state itself, so the view
 * tags are the only record of what the user has chosen.
 */
public class AddSpotListener implements OnClickListener {

	private final Activity activity;
	/**
	 * Resolved color value for selected buttons, read from resources once in the constructor so
	 * each click can reuse it.
	 */
	private Integer SKATESPOTSBLUE = null;

	/**
	 * Needs the Activity whose content view already holds every id below: findViewById returns
	 * null for an id it cannot find, and the chained setOnClickListener would then throw a
	 * NullPointerException. The order of registration does not matter, since every button shares
	 * this listener.
	 */
	public AddSpotListener(Context context) {
		activity = (Activity) context;
		SKATESPOTSBLUE = activity.getResources().getColor(R.color.skatespotsblue);
		activity.findViewById(R.id.saveSpot).setOnClickListener(this);
		activity.findViewById(R.id.addStreetBtn).setOnClickListener(this);
		activity.findViewById(R.id.addDIYBtn).setOnClickListener(this);
		activity.findViewById(R.id.addSkateparkBtn).setOnClickListener(this);
		activity.findViewById(R.id.addStairsBtn).setOnClickListener(this);
		activity.findViewById(R.id.addGapBtn).setOnClickListener(this);
		activity.findViewById(R.id.addRailBtn).setOnClickListener(this);
		activity.findViewById(R.id.addHubbaBtn).setOnClickListener(this);
		activity.findViewById(R.id.addLedgeBtn).setOnClickListener(this);
		activity.findViewById(R.id.addFlatbarBtn).setOnClickListener(this);
		activity.findViewById(R.id.addManualBtn).setOnClickListener(this);
		activity.findViewById(R.id.addBumpBtn).setOnClickListener(this);
		activity.findViewById(R.id.addBankBtn).setOnClickListener(this);
		activity.findViewById(R.id.addTransitionBtn).setOnClickListener(this);
		activity.findViewById(R.id.addWallrideBtn).setOnClickListener(this);
		activity.findViewById(R.id.addWeekendsBtn).setOnClickListener(this);
		activity.findViewById(R.id.addWeekdayBtn).setOnClickListener(this);
		activity.findViewById(R.id.addpublic).setOnClickListener(this);
		activity.findViewById(R.id.addprivate).setOnClickListener(this);
	}

	public void onClick(View calling) {
		int callingViewId = calling.getId();
		// The cast requires every registered view to be a TextView; a click from any other view
		// type would throw ClassCastException here, before the switch runs.
		String callingViewText = ((TextView) calling).getText().toString();
		Object tag = null;
		switch (callingViewId) {
		case R.id.addStreetBtn:
			tag = calling.getTag();
			// A null tag means the button has never been clicked and counts as off. The off test
			// compares references with Boolean.FALSE, so tags must come from the Boolean
			// constants, as every setTag in this class does. This branch has no else, so clicking
			// Street again while it is on leaves it on: a spot kind can be switched to another but
			// not cleared.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				//add Street Spot
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.addSkateparkBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addSkateparkBtn)).setTag(Boolean.FALSE);
				((TextView) activity.findViewById(R.id.addDIYBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addDIYBtn)).setTag(Boolean.FALSE);
			}
			break;
		case R.id.addDIYBtn:
			tag = calling.getTag();
			// Same one-of-three rule as Street. Example: Street on, click DIY, and DIY turns blue
			// while Street and Skatepark turn gray.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				//add DIY Spot
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.addSkateparkBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addSkateparkBtn)).setTag(Boolean.FALSE);
				((TextView) activity.findViewById(R.id.addStreetBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addStreetBtn)).setTag(Boolean.FALSE);
			}
			break;
		case R.id.addSkateparkBtn:
			tag = calling.getTag();
			// Skatepark completes the exclusive group; only the two other spot kinds are cleared,
			// and the feature buttons keep their state.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				//add skatepark Spot
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.addStreetBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addStreetBtn)).setTag(Boolean.FALSE);
				((TextView) activity.findViewById(R.id.addDIYBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addDIYBtn)).setTag(Boolean.FALSE);
			}
			break;
		// Feature buttons are independent: each click flips only the clicked button's tag and
		// color, so any number of them, including none, may be on.
		case R.id.addStairsBtn:
		case R.id.addGapBtn:
		case R.id.addRailBtn:
		case R.id.addHubbaBtn:
		case R.id.addLedgeBtn:
		case R.id.addFlatbarBtn:
		case R.id.addBankBtn:
		case R.id.addBumpBtn:
		case R.id.addManualBtn:
		case R.id.addWallrideBtn:
		case R.id.addTransitionBtn:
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
		case R.id.addWeekdayBtn:
			tag = calling.getTag();
			// Weekday and Weekends exclude each other, but unlike the spot kinds a second click
			// turns the chosen one off, so both may be off. Example: click Weekends and it turns
			// on while Weekday turns gray; click Weekends again and both are off.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.addWeekendsBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addWeekendsBtn)).setTag(Boolean.FALSE);
			} else {
				//Btn is on, turn off
				((TextView) activity.findViewById(calling.getId())).setTextColor(Color.GRAY);
				calling.setTag(Boolean.FALSE);
			}
			break;
		case R.id.addWeekendsBtn:
			tag = calling.getTag();
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.addWeekdayBtn)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addWeekdayBtn)).setTag(Boolean.FALSE);
			} else {
				//Btn is on, turn off
				((TextView) activity.findViewById(calling.getId())).setTextColor(Color.GRAY);
				calling.setTag(Boolean.FALSE);
			}
			break;
		case R.id.addpublic:
			tag = calling.getTag();
			// Public and private follow the spot-kind rule: choosing one clears the other, and
			// clicking the chosen one again changes nothing.
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.addprivate)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addprivate)).setTag(Boolean.FALSE);
			}
			break;
		case R.id.addprivate:
			tag = calling.getTag();
			if ((tag == null) || ((Boolean) tag == Boolean.FALSE)) {
				((TextView) activity.findViewById(calling.getId())).setTextColor(SKATESPOTSBLUE);
				calling.setTag(Boolean.TRUE);
				//if other btn on, turn off
				((TextView) activity.findViewById(R.id.addpublic)).setTextColor(Color.GRAY);
				((TextView) activity.findViewById(R.id.addpublic)).setTag(Boolean.FALSE);
			}
			break;
		case R.id.saveSpot:
			if (this.checkSaveData()) {
			}
			break;
		// Clicks from any view not listed above change no state.
		default:
			break;
		}
	}

	/**
	 * Reads the current-location singleton and the spot name field, then shows a long toast asking
	 * for a name, categories and a photo, and returns false.
	 */
	private boolean checkSaveData() {
		CurrentLocation thisCLocation = CurrentLocation.getInstance();

		// get spot name
		TextView spotNameView = (TextView) activity.findViewById(R.id.AddSpotText);
		String spotName = spotNameView.getText().toString();

		Toast t = Toast.makeText(activity, "Please enter a name, select categories and add at least one photo before saving!", Toast.LENGTH_LONG);
		// Gravity.CENTER with a y offset of 50 places the toast slightly below the middle of the
		// screen instead of at its default bottom position.
		t.setGravity(Gravity.CENTER, 0, 50);
		t.show();
		return false;

	}
}
