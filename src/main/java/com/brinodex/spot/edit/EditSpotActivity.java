/*
 * Lets the user edit an existing spot's name, categories, best time and public/private flag, sends
 * the changes to the server, and returns the edited spot to the caller. onCreate reads the spot
 * and its list position from the launching intent, then marks each matching button by colouring it
 * and setting its tag to true. Those tags hold the selection state that getCategories, getBestTime
 * and isSecret read back when saving. Saving starts only after checkSaveData passes, posts an
 * ordered field map through Comm, and in Comm's callback returns RESULT_OK with the position and a
 * cloned spot; going back returns RESULT_CANCELED.
 */
package com.brinodex.spot.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.FontHandler;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.listeners.EditSpotListener;
import com.brinodex.location.LocationException;
import com.brinodex.server.Comm;
import com.brinodex.server.CommCallback;
import com.brinodex.server.DATATYPE;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * View tags hold the selection state of each toggle button: a tag of Boolean true means selected,
 * and a null tag means not selected.
 */
public class EditSpotActivity extends Activity 
{
	//Members
	private Integer SKATESPOTSBLUE = null;
	/**
	 * Spot passed in the intent under "spot"; it supplies the starting field values and the server
	 * id, and is cloned with the edited values once the save completes.
	 */
	private Spot spot;
	
	//Interface
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
	  super.onCreate (savedInstanceState);
	  setContentView (R.layout.activity_edit_spot);
	  // Resolved before the setCategories calls below, because they use this colour to highlight
	  // the selected buttons.
	  SKATESPOTSBLUE = this.getResources().getColor(R.color.skatespotsblue);
	  
	  Intent intent = getIntent();
	  // A missing spot extra makes the next lines throw, while position is never read here and is
	  // only handed back unchanged in the result.
	  spot = intent.getParcelableExtra("spot");
	  final String position = intent.getStringExtra("position");
	  
	  TextView setSpotText = (TextView) findViewById(R.id.editSpotText);
	  setSpotText.setText(spot.getName());
	  // Categories and best time share the semicolon-separated format, so one parser marks both; a
	  // best time of "weekends" tags the weekends button just as a category would.
	  this.setCategories(spot.getCategories());
	  this.setCategories(spot.getBestTime());
	  
	  // Only the private button gets a tag; the public button is only coloured, because isSecret
	  // decides from the private button's tag alone.
	  if (spot.isSecret())
	  {
		  TextView isPrivate = (TextView) this.findViewById(R.id.editprivate);
		  isPrivate.setTextColor(SKATESPOTSBLUE);
		  isPrivate.setTag(true);
	  }
	  else
	  {
		  TextView isPublic = (TextView) this.findViewById(R.id.editpublic);
		  isPublic.setTextColor(SKATESPOTSBLUE);
	  }
	  
	  
	  // EVENT LISTENERS FOR BTNS, DONE BTN
	  new EditSpotListener(this);
	  // Saving starts only when checkSaveData passes, and the activity finishes from the Comm
	  // callback rather than from this click.
	  findViewById(R.id.saveEditedSpot).setOnClickListener(
		new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (checkSaveData())
				{
					try 
					{
						saveUpdatedSpot(spot,position);
					} 
					catch (LocationException  e) 
					{
					}
				}
			}
		}
	  );
	  
	  
	  
	  // Whole wrapper layout goes back to the list
	  FrameLayout rl = (FrameLayout) findViewById(R.id.editSpotBackBtn);
	  rl.setOnClickListener(
		new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{		
				onBackPressed();
			}
		}
	  );
	  
	  FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}

	private void saveUpdatedSpot(final Spot spot,final String position) throws LocationException
	{
		// LinkedHashMap keeps insertion order, so the fields reach Comm as spotId, name, cats,
		// secret, besttime, spottype.
		Map<String, Object> nameValuePairs = new LinkedHashMap<String, Object>();
	    nameValuePairs.put("spotId", spot.getgId());
	    
	    final String name = ((TextView) findViewById(R.id.editSpotText)).getText().toString();
	    nameValuePairs.put("name", name);
	    
	    // getCategories also returns the weekend and weekday button texts when those are selected,
	    // so they land in cats too. Replacing "Street spot" with "Street" makes the sent value
	    // match the "street" case that setCategories recognises when the screen is opened again;
	    // for example, selected labels [Street spot, Gap] become "Street;Gap".
	    final String categories = TextUtils.join(";", getCategories()).replace("Street spot", "Street");
	    nameValuePairs.put("cats", categories);
	    
	    final String secret = this.isSecret();
	    nameValuePairs.put("secret", secret);
	    
	    final String bestTime = this.getBestTime();
	    nameValuePairs.put("besttime", bestTime);
	    
	    // The spot type is fixed to the skate spot type, whatever type the original spot had.
	    final String type = SpotType.SKATESPOT.toString();
	    nameValuePairs.put("spottype", type);
	    
	    Comm comm = new Comm(
	    	EditSpotActivity.this,
	    	DATATYPE.EDIT_SPOT,
	    	Properties.EDIT_SPOT, 
	    	new CommCallback()
	    	{
				@Override
				public void onFinish(Object input) {
					
					// The callback's input is not used: the position string from onCreate goes
					// back unchanged, together with a copy of the spot built from exactly the
					// values that were sent.
					Intent result = new Intent();
					result.putExtra("position", position);
					Spot clonedSpot = spot.clone(name, categories, secret, bestTime, type);
					result.putExtra("spot", clonedSpot);
					
					// Set the result
					EditSpotActivity.this.setResult(RESULT_OK,result);

					EditSpotActivity.this.finish();
				}
	    	}
	    );
	    comm.execute(nameValuePairs);
		
	}

	/**
	 * Comparing tags with == works because setTag(true) autoboxes through Boolean.valueOf, which
	 * returns the shared Boolean.TRUE instance. If both buttons are tagged, the weekday check runs
	 * last and "weekdays" wins; if neither is tagged, the result stays "anytime".
	 */
	public String getBestTime() {
		String besttime = "anytime";
		
		TextView weekends = (TextView) findViewById(R.id.editWeekendsBtn);
		if(weekends.getTag() == Boolean.TRUE)
			besttime = "weekends";
		
		TextView weekday = (TextView) findViewById(R.id.editWeekdayBtn);
		if(weekday.getTag() == Boolean.TRUE)
			besttime = "weekdays";

		return besttime;
	}

	/**
	 * Returns the flag as the string "true" or "false", because it is sent as a text field and
	 * passed to Spot.clone in that form.
	 */
	private String isSecret() {
		String secret = "false";
		
		TextView private_ = (TextView) findViewById(R.id.editprivate);
		if(private_.getTag() == Boolean.TRUE)
			secret = "true";
		
		return secret;
	}

	@Override
	public void onBackPressed()
	{
	    // The result is set before finish so the caller receives a cancel, and
	    // overridePendingTransition comes right after finish so it replaces the default exit
	    // animation.
	    setResult(RESULT_CANCELED);
	    finish();
	    overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------------------
	//Data
	private boolean checkSaveData()
	{
	  boolean result = true;
      TextView spotName = (TextView) findViewById(R.id.editSpotText);
      String name = spotName.getText().toString();
      // The same toast is shown whether the name is empty or no real category is selected.
      if (name.length()<=0 || !this.hasCategories())
      {
        CharSequence text = "Please enter a name before saving!";
        int duration = Toast.LENGTH_LONG;
  
        Toast toast = Toast.makeText(this, text, duration);
        // Centred on screen, shifted 50 pixels down by the y offset.
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
        result = false;
      }
      return result;
	}
	
	private boolean hasCategories()
	{
		// getCategories builds a fresh list on each call, so removing from it here affects nothing
		// else.
		List<String> categories = this.getCategories();
		// The weekend and weekday buttons are read by getCategories but hold best times, not
		// categories, so their labels are dropped before the emptiness check; a selection of only
		// the weekends button leaves an empty list and fails. remove does nothing when a label is
		// absent.
		categories.remove(((TextView) findViewById(R.id.editWeekendsBtn)).getText().toString());
		categories.remove(((TextView) findViewById(R.id.editWeekdayBtn)).getText().toString());
		return !categories.isEmpty();
	}
	
	private void setCategories(String categoriesString) {
		// TextUtils.split returns an empty array for an empty string, so a spot with no categories
		// marks no button.
		String[] categories = TextUtils.split(categoriesString, ";");
		
		for( int i = 0; i < categories.length; i++)
		{
			// Lowercasing with Locale.ROOT keeps the matches independent of the device language.
			// Values that match no case are ignored, and both "weekday" and "weekdays" select the
			// weekday button.
			String categ = categories[i].toLowerCase(Locale.ROOT);
			
			if(categ.equals("street"))
			{
				((TextView) findViewById(R.id.editStreetBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editStreetBtn)).setTag(true);
			}
			else if(categ.equals("skatepark"))
			{
				((TextView) findViewById(R.id.editSkateparkBtn)).setTextColor(SKATESPOTSBLUE);
				findViewById(R.id.editSkateparkBtn).setTag(true);
			}
			else if(categ.equals("diy"))
			{
				((TextView) findViewById(R.id.editDIYBtn)).setTextColor(SKATESPOTSBLUE);
				findViewById(R.id.editDIYBtn).setTag(true);
			}
			else if(categ.equals("stairs"))
			{
				((TextView) findViewById(R.id.editStairsBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editStairsBtn)).setTag(true);
			}
			else if(categ.equals("gap"))
			{
				((TextView) findViewById(R.id.editGapBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editGapBtn)).setTag(true);
			}
			else if(categ.equals("handrail"))
			{
				((TextView) findViewById(R.id.editRailBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editRailBtn)).setTag(true);
			}
			else if(categ.equals("hubba"))
			{
				((TextView) findViewById(R.id.editHubbaBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editHubbaBtn)).setTag(true);
			}
			else if(categ.equals("ledge"))
			{
				((TextView) findViewById(R.id.editLedgeBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editLedgeBtn)).setTag(true);
			}
			else if(categ.equals("flatbar"))
			{
				((TextView) findViewById(R.id.editFlatbarBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editFlatbarBtn)).setTag(true);
			}
			else if(categ.equals("manual pad"))
			{
				((TextView) findViewById(R.id.editManualBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editManualBtn)).setTag(true);
			}
			else if(categ.equals("bump"))
			{
				((TextView) findViewById(R.id.editBumpBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editBumpBtn)).setTag(true);
			}
			else if(categ.equals("bank"))
			{
				((TextView) findViewById(R.id.editBankBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editBankBtn)).setTag(true);
			}
			else if(categ.equals("transition"))
			{
				((TextView) findViewById(R.id.editTransitionBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editTransitionBtn)).setTag(true);
			}
			else if(categ.equals("weekends"))
			{
				((TextView) findViewById(R.id.editWeekendsBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editWeekendsBtn)).setTag(true);
			}
			else if(categ.equals("weekday") || categ.equals("weekdays"))
			{
				((TextView) findViewById(R.id.editWeekdayBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editWeekdayBtn)).setTag(true);
			}
			else if(categ.equals("wallride"))
			{
				((TextView) findViewById(R.id.editWallrideBtn)).setTextColor(SKATESPOTSBLUE);
				((TextView) findViewById(R.id.editWallrideBtn)).setTag(true);
			}	
		}
	}
	
	//Metoden skapar en lista men alla kategorier, sedan baserat på vilka
	//knappar som anses vara intryckta läggs de kategorier
	//som anses anropas.
	
	private List<String> getCategories() 
	{
		// Collects the text of every button whose tag is Boolean true, in a fixed order from
		// street to wallride, including the two best-time buttons; hasCategories and
		// saveUpdatedSpot both rely on that.
		List<String> selCat = new ArrayList<String>();
		
		// kolla kategorier
		
		// street 
		
		Boolean isStreet = (Boolean) findViewById(R.id.editStreetBtn).getTag();
		// Buttons that were never selected have a null tag, so the null check must come before
		// unboxing, which would otherwise throw.
		if(isStreet != null && isStreet)
		{
			String cat = (String) ((TextView) findViewById(R.id.editStreetBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isSkatepark = (Boolean) findViewById(R.id.editSkateparkBtn).getTag();
		if(isSkatepark != null && isSkatepark)
		{
			String cat = (String) ((TextView) findViewById(R.id.editSkateparkBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isDIY = (Boolean) findViewById(R.id.editDIYBtn).getTag();
		if(isDIY != null && isDIY)
		{
			String cat = (String) ((TextView) findViewById(R.id.editDIYBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isStairs = (Boolean) findViewById(R.id.editStairsBtn).getTag();
		if(isStairs != null && isStairs)
		{
			String cat = (String) ((TextView) findViewById(R.id.editStairsBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isGap = (Boolean) findViewById(R.id.editGapBtn).getTag();
		if(isGap != null && isGap)
		{
			String cat = (String) ((TextView) findViewById(R.id.editGapBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isRail = (Boolean) findViewById(R.id.editRailBtn).getTag();
		if(isRail != null && isRail )
		{
			String cat = (String) ((TextView) findViewById(R.id.editRailBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isHubba = (Boolean) findViewById(R.id.editHubbaBtn).getTag();
		if(isHubba != null && isHubba)
		{
			String cat = (String) ((TextView) findViewById(R.id.editHubbaBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isLedge = (Boolean) findViewById(R.id.editLedgeBtn).getTag();
		if(isLedge != null && isLedge)
		{
			String cat = (String) ((TextView) findViewById(R.id.editLedgeBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isFlatbar = (Boolean) findViewById(R.id.editFlatbarBtn).getTag();
		if(isFlatbar != null && isFlatbar)
		{
			String cat = (String) ((TextView) findViewById(R.id.editFlatbarBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isManualPad = (Boolean) findViewById(R.id.editManualBtn).getTag();
		if(isManualPad != null && isManualPad)
		{
			String cat = (String) ((TextView) findViewById(R.id.editManualBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isBump = (Boolean) findViewById(R.id.editBumpBtn).getTag();
		if(isBump != null && isBump)
		{
			String cat = (String) ((TextView) findViewById(R.id.editBumpBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isBank = (Boolean) findViewById(R.id.editBankBtn).getTag();
		if(isBank != null && isBank)
		{
			String cat = (String) ((TextView) findViewById(R.id.editBankBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isTransition = (Boolean) findViewById(R.id.editTransitionBtn).getTag();
		if(isTransition != null && isTransition)
		{
			String cat = (String) ((TextView) findViewById(R.id.editTransitionBtn)).getText();
			selCat.add(cat);
		}
		
		// The best-time buttons are collected like categories; hasCategories strips their labels,
		// while saveUpdatedSpot sends them inside cats.
		Boolean isWeekends = (Boolean) findViewById(R.id.editWeekendsBtn).getTag();
		if(isWeekends != null && isWeekends)
		{
			String cat = (String) ((TextView) findViewById(R.id.editWeekendsBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isWeekday = (Boolean) findViewById(R.id.editWeekdayBtn).getTag();
		if(isWeekday != null && isWeekday)
		{
			String cat = (String) ((TextView) findViewById(R.id.editWeekdayBtn)).getText();
			selCat.add(cat);
		}
		
		Boolean isWallRide = (Boolean) findViewById(R.id.editWallrideBtn).getTag();
		if(isWallRide != null && isWallRide)
		{
			String cat = (String) ((TextView) findViewById(R.id.editWallrideBtn)).getText();
			selCat.add(cat);
		}
		
		
		return selCat;
	}
	//------------------------------------------------------------------------------------------------------------------------------------------------
}
