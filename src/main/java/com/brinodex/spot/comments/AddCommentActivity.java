/*
 * Collects a comment for one spot, given by the "spotId" extra, and sends it to the server along
 * with the current user's id. The ADD_COMMENT reply is handled in onEvent while the activity is
 * registered, between onStart and onStop. That reply sets RESULT_OK and closes the screen, while
 * leaving with back returns no result.
 */
package com.brinodex.spot.comments;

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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AddCommentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		
		Intent intent = getIntent();
		final String spotId = intent.getStringExtra("spotId");
		
		TextView addCommentBtn = (TextView) findViewById(R.id.addCommentBtn);
		addCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				EditText commentEdt = (EditText) findViewById(R.id.commentEdt);
				// If the field is empty, a toast is shown and nothing is sent. Text made only of
				// spaces has a nonzero length and is sent.
				if(validComment(commentEdt)) {
					Preferences preferences = new Preferences(AddCommentActivity.this);
					User user = preferences.getCurrentUser();
					String comment = commentEdt.getText().toString();
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("spotId", spotId);
					params.put("userId", user.getUserId());
					// The server keys are "spotId", "userId" and "Text", each with a string value.
					params.put("Text", comment);
					
					Comm comm = new Comm(AddCommentActivity.this, DATATYPE.ADD_COMMENT,
							Properties.ADD_COMMENT, null);
					comm.execute(params);				
				}				
		    }
			
			private boolean validComment(EditText commentEdt) {
				// EditText.length counts the characters currently in the field, so only a field
				// with no characters fails.
				if(commentEdt.length() == 0) {
					Toast.makeText(AddCommentActivity.this,
						"You need to enter a comment", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;	
			}
		});
		
		FrameLayout layout = (FrameLayout) findViewById(R.id.addCommentBackBtn);
        layout.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
         });
        
        FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}
	
	@Override
	public void onBackPressed()
	{
		// No setResult is called here, so the caller receives RESULT_CANCELED, the Activity
		// default.
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// This must stay paired with the unregister in onStop, so the activity receives replies
		// only while it is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}		
	
	
	public void onEvent(EventMessage msg)
	{		
		if(msg.getType() == DATATYPE.ADD_COMMENT) {
			// The result is set before finish so that it reaches the caller.
			setResult(RESULT_OK);
			finish();
		}
	}

}
