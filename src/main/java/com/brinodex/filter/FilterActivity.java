/*
 * Lets the user choose spot filters and stores each choice in the shared CategoryFilters instance
 * as soon as a button is tapped. There are three groups of buttons: Street, DIY and Park (pick
 * one), eleven obstacle features that toggle on and off independently, and Weekday or Weekend
 * (pick one). onCreate resolves the highlight colours, wires every button to onClick and then
 * highlights the filters already stored. Apply finishes with RESULT_OK and back finishes with
 * RESULT_CANCELED. Neither one undoes the edits already written to the shared instance.
 */
package com.brinodex.filter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.R;

public class FilterActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Shared filter set that every handler edits in place, so choices made here remain in the
	 * singleton after the screen finishes, whatever result code is set.
	 */
	private CategoryFilters filters = CategoryFilters.getInstance();
	
	/**
	 * Resolved colour ints, filled in onCreate before loadActiveFilters runs; they are null until
	 * then, and setTextColor unboxes them, so they must be set before any view is recoloured.
	 */
	private Integer SKATESPOTSBLUE = null;
	private Integer SKATESPOTSGRAYTEXT = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		
		SKATESPOTSBLUE = getResources().getColor(R.color.skatespotsblue);
		SKATESPOTSGRAYTEXT = getResources().getColor(R.color.skatespotstextgray);
		
		findViewById(R.id.filterStreetBtn).setOnClickListener(this);
		findViewById(R.id.filterDIYBtn).setOnClickListener(this);
		findViewById(R.id.filterParkBtn).setOnClickListener(this);
		
		findViewById(R.id.filterStairsBtn).setOnClickListener(this);
		findViewById(R.id.filterGapBtn).setOnClickListener(this);
		findViewById(R.id.filterHandrailBtn).setOnClickListener(this);
		findViewById(R.id.filterHubbaBtn).setOnClickListener(this);
		findViewById(R.id.filterLedgeBtn).setOnClickListener(this);
		findViewById(R.id.filterFlatbarBtn).setOnClickListener(this);
		findViewById(R.id.filterBankBtn).setOnClickListener(this);
		findViewById(R.id.filterBumpBtn).setOnClickListener(this);
		findViewById(R.id.filterManualBtn).setOnClickListener(this);
		findViewById(R.id.filterWallrideBtn).setOnClickListener(this);
		findViewById(R.id.filterTransitionBtn).setOnClickListener(this);
		
		findViewById(R.id.filterWeekdayBtn).setOnClickListener(this);
		findViewById(R.id.filterWeekendBtn).setOnClickListener(this);
		
		findViewById(R.id.applyFiltersBtn).setOnClickListener(this);
		findViewById(R.id.clearFiltersBtn).setOnClickListener(this);
		
		// The header back area ends the screen exactly like the hardware back key: RESULT_CANCELED
		// plus the reverse slide animation.
		FrameLayout filterBackBtn = (FrameLayout)findViewById(R.id.filterBackBtn);
		filterBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
			}
		});
		
		// Runs after the colours are resolved, so filters stored by an earlier visit show up
		// highlighted when the screen reopens.
		loadActiveFilters();
		
		FontHandler.setBlueBackArrow(this,  R.id.backArrowBtn);
	}
	
	/**
	 * Maps each stored filter name to its button by resource name, e.g. "Gap" becomes
	 * "filterGapBtn", then turns it blue and tags it true so selectUnselect treats the next tap as
	 * a deselect. The Street/DIY/Park and Weekday/Weekend buttons are tagged too, though only the
	 * toggle buttons read their tag.
	 */
	private void loadActiveFilters() {
		for (String filterName : filters.getAll()) {
			// Button ids follow the pattern "filter<Name>Btn"
			String buttonName = "filter" + filterName + "Btn";
			int id = getResources().getIdentifier(buttonName, "id", getPackageName());
			TextView view = (TextView) findViewById(id);
			view.setTextColor(SKATESPOTSBLUE);
			view.setTag(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Street, DIY and Park are mutually exclusive: the tapped one is added and turns blue,
			// the other two are removed and grayed. Tapping the one already selected just re-adds
			// it, so this group can only be emptied by Clear.
			case R.id.filterStreetBtn:
				((TextView)findViewById(R.id.filterStreetBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView)findViewById(R.id.filterDIYBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterParkBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				filters.add("Street");
				filters.remove("DIY");
				filters.remove("Park");
				break;
			case R.id.filterDIYBtn:
				((TextView)findViewById(R.id.filterStreetBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterDIYBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView)findViewById(R.id.filterParkBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				filters.add("DIY");
				filters.remove("Street");
				filters.remove("Park");
				break;
			case R.id.filterParkBtn:
				((TextView)findViewById(R.id.filterStreetBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterDIYBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterParkBtn)).setTextColor(SKATESPOTSBLUE);
				filters.add("Park");
				filters.remove("Street");
				filters.remove("DIY");
				break;
			
			
			
			// Feature buttons toggle independently; each keeps its selected state in its own view
			// tag.
			case R.id.filterStairsBtn:
			case R.id.filterGapBtn:
			case R.id.filterHandrailBtn:
			case R.id.filterHubbaBtn:
			case R.id.filterLedgeBtn:
			case R.id.filterFlatbarBtn:
			case R.id.filterManualBtn:
			case R.id.filterBumpBtn:
			case R.id.filterBankBtn:
			case R.id.filterWallrideBtn:
			case R.id.filterTransitionBtn:
				selectUnselect(v.getId());
				break;
			
				
				
			// Weekday and Weekend follow the same one-of-two rule as the spot types, with no tag
			// state.
			case R.id.filterWeekdayBtn:
				((TextView)findViewById(R.id.filterWeekdayBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView)findViewById(R.id.filterWeekendBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				filters.add("Weekday");
				filters.remove("Weekend");
				break;
			case R.id.filterWeekendBtn:
				((TextView)findViewById(R.id.filterWeekdayBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterWeekendBtn)).setTextColor(SKATESPOTSBLUE);
				filters.add("Weekend");
				filters.remove("Weekday");
				break;
			
				
			case R.id.applyFiltersBtn:
				reloadSpotsWithFilters();
				break;
			// Empties the shared set, grays every button and sets the feature buttons' tags to
			// false so their next tap selects again.
			case R.id.clearFiltersBtn:
				filters.clear();
				((TextView)findViewById(R.id.filterStreetBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterDIYBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterParkBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				
				((TextView)findViewById(R.id.filterStairsBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterGapBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterHandrailBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterHubbaBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterLedgeBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterFlatbarBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterBankBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterBumpBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterManualBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterWallrideBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterTransitionBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				
				((TextView)findViewById(R.id.filterStairsBtn)).setTag(false);
				((TextView)findViewById(R.id.filterGapBtn)).setTag(false);
				((TextView)findViewById(R.id.filterHandrailBtn)).setTag(false);
				((TextView)findViewById(R.id.filterHubbaBtn)).setTag(false);
				((TextView)findViewById(R.id.filterLedgeBtn)).setTag(false);
				((TextView)findViewById(R.id.filterFlatbarBtn)).setTag(false);
				((TextView)findViewById(R.id.filterBankBtn)).setTag(false);
				((TextView)findViewById(R.id.filterBumpBtn)).setTag(false);
				((TextView)findViewById(R.id.filterManualBtn)).setTag(false);
				((TextView)findViewById(R.id.filterWallrideBtn)).setTag(false);
				((TextView)findViewById(R.id.filterTransitionBtn)).setTag(false);
				
				((TextView)findViewById(R.id.filterWeekdayBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				((TextView)findViewById(R.id.filterWeekendBtn)).setTextColor(SKATESPOTSGRAYTEXT);
				break;
		}
	}
	
	/**
	 * Only reports RESULT_OK; the filters are already in the shared instance from the individual
	 * taps.
	 */
	private void reloadSpotsWithFilters() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}
	
	
	/**
	 * The view tag holds the selected state; null (never tapped and not loaded as active) counts
	 * as unselected. The filter name is the button's visible text, so that text must match the id
	 * segment loadActiveFilters builds from it: a button showing "Ledge" must have id
	 * filterLedgeBtn. Example: first tap on Ledge sees tag null, turns blue, adds "Ledge" and sets
	 * the tag true; the second tap grays it, removes "Ledge" and sets the tag false.
	 */
	private void selectUnselect(int id) {
		TextView view = (TextView)findViewById(id);
		Object selected = view.getTag();
		
		if(selected == null || !(Boolean)selected) {
			view.setTextColor(SKATESPOTSBLUE);
			filters.add(view.getText().toString());
			view.setTag(true);
		} else {
			view.setTextColor(SKATESPOTSGRAYTEXT);
			filters.remove(view.getText().toString());
			view.setTag(false);
		}
	}
	
}
