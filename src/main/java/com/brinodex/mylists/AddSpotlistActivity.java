/*
 * Sends a new spotlist name, together with the current user's id, to the server through Comm, then
 * waits for a USER_SPOTLIST event on the EventBus and hands the name and the server's id back to
 * the calling activity. The bus registration lives only between onStart and onStop, so a reply
 * that arrives while the activity is stopped is not delivered here. A successful reply finishes
 * with RESULT_OK, and back finishes with RESULT_CANCELED, both through closeActivity.
 */
package com.brinodex.mylists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.user.User;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/*
 * The activity is responsible for creating a spotlist.
 * The entered name is sent to the server.
*/
public class AddSpotlistActivity extends Activity {
	/**
	 * Set when the request is sent so that onEvent can return it with the new id; it stays null if
	 * nothing was sent.
	 */
	private String spotlistName;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_spotlist);		
		
		TextView createSpotListBtn = (TextView) findViewById(R.id.createSpotListBtn);
		createSpotListBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EditText spotlistNameEdt = (EditText) findViewById(R.id.spotlistNameEdt);
				// An empty name shows a toast and sends no request.
				if (validName(spotlistNameEdt)) {
					Preferences preferences = new Preferences(AddSpotlistActivity.this);
					User user = preferences.getCurrentUser();
					spotlistName = spotlistNameEdt.getText().toString();
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", user.getUserId());
					params.put("catname", spotlistName);
					// The DATATYPE passed here is the type that onEvent matches on the reply.
					Comm comm = new Comm(AddSpotlistActivity.this, DATATYPE.USER_SPOTLIST, Properties.ADD_USER_SPOTLIST, null);
					comm.execute(params);					
				}
			}
			
			/*
			 * Helper method to check that a spotlist name was entered
			 * @return boolean, if false, a Toast is shown
			*/
			private boolean validName(EditText spotlistNameEdt) {
				boolean valid = true;
				// Only empty text is rejected, so a name made only of spaces passes.
				if (spotlistNameEdt.length() == 0) {
					Toast.makeText(AddSpotlistActivity.this, "You need to enter a name", Toast.LENGTH_LONG).show();
					valid = false;
				}
				
				return valid;
			}
		});		
		
		// set action back to previous activity when "back" button is clicked
		FrameLayout layout = (FrameLayout) findViewById(R.id.addspotlistBackBtn);
	    layout.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            onBackPressed();
	        }
	    });
	    
	    FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before finish so the caller receives it.
		this.setResult(RESULT_CANCELED);
		closeActivity();
	}
	
    private void closeActivity() {
	    finish();
	    overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
    
    public void onEvent(EventMessage eventMessage) {
    	if (eventMessage.getType() == DATATYPE.USER_SPOTLIST) {
    		Intent intent = new Intent();
    		intent.putExtra("listName", spotlistName);
    		// The reply must be a JSON string whose "Data" field holds the new list id, so
    		// {"Data":42} gives listId 42.
    		intent.putExtra("listId", JsonParser.parseString((String) eventMessage.getData()).getAsJsonObject().get("Data").getAsInt());
    		this.setResult(RESULT_OK, intent);
    		closeActivity();
    	}
    }    
}
