/*
 * Lists the comments of one spot, received as the "comments" Parcelable extra, and lets the user
 * open a commenter's profile or post a new comment. Posting sends ADD_COMMENT. Its reply, handled
 * in onEvent, marks the result RESULT_OK and requests the spot's comments again. The COMMENTS
 * reply then replaces the rows, clears the input and scrolls to the end. Events are handled only
 * between onStart and onStop.
 */
package com.brinodex.spot.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import com.brinodex.user.UserActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewAllComments extends Activity {
	
	/**
	 * Set once in onCreate, then read by the post listener and by onEvent for the reload request.
	 */
	private String spotId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all_comments);
		
		Intent intent = getIntent();
		ArrayList<Comment> comments = intent.getParcelableArrayListExtra("comments");
		spotId = intent.getStringExtra("spotId");
				
		// Later COMMENTS replies clear and refill this same adapter instead of setting a new one.
		ArrayAdapter<Comment> adapter = new CommentsAdapter(this, comments);
        ListView viewAllCommentsListView = (ListView) findViewById(R.id.viewAllCommentsListView);
        viewAllCommentsListView.setAdapter(adapter);
        
        View backBtn = findViewById(R.id.viewAllCommentsBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{	
				onBackPressed();				
			}
		});
        
        // OnItemClickListener: opens the commenting user's profile
        viewAllCommentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {                  
        		// The Comment is taken from the adapter, so after a reload it comes from the
        		// refreshed rows.
        		Comment comment = (Comment) parent.getAdapter().getItem(position);
        		
        		Context context = view.getContext();
                Intent intent = new Intent(context, UserActivity.class);
                // The profile screen opens with the commenter's "userId", not the current user's.
                intent.putExtra("userId", comment.getUserId());
                startActivity(intent);
                // Called right after startActivity so that opening the profile uses these
                // animations.
                overridePendingTransition(R.anim.animation1, R.anim.animation2);
                
            }
        });
        
        TextView addCommentBtn = (TextView) findViewById(R.id.addCommentBtn);
        addCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				EditText commentEdt = (EditText) findViewById(R.id.commentEdt);
				// Empty input is ignored silently, with no toast. Text made only of spaces has a
				// nonzero length and is sent.
				if(commentEdt.getText().length() != 0) {
					Preferences preferences = new Preferences(ViewAllComments.this);
					User user = preferences.getCurrentUser();
					String comment = commentEdt.getText().toString();
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("spotId", spotId);
					params.put("userId", user.getUserId());
					params.put("Text", comment);
					
					Comm comm = new Comm(ViewAllComments.this, DATATYPE.ADD_COMMENT,
							Properties.ADD_COMMENT, null);
					comm.execute(params);				
				}				
		    }
		});
        
        FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}	
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}	
	
	@Override
	public void onStart()
	{
		super.onStart();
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
			// RESULT_OK is set now and is still in place when the user later presses back, because
			// onBackPressed sets no result of its own.
			setResult(RESULT_OK);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("spotId", spotId);
			// The spot's comments are requested again instead of adding the new one locally, so
			// the rows shown come from the COMMENTS reply.
			Comm comm = new Comm(this, DATATYPE.COMMENTS, Properties.GET_COMMENTS, null);
			comm.execute(params);
		} else if(msg.getType() == DATATYPE.COMMENTS) {
			ListView viewAllCommentsListView = (ListView) findViewById(R.id.viewAllCommentsListView);
			@SuppressWarnings("unchecked")
			ArrayList<Comment> list = (ArrayList<Comment>) msg.getData();
			@SuppressWarnings("unchecked")
			ArrayAdapter<Comment> adapter = (ArrayAdapter<Comment>) viewAllCommentsListView.getAdapter();
			// Cleared first so that the reply replaces the shown rows instead of being appended to
			// them.
			adapter.clear();
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
			
			// Empty edittext
			EditText commentEdt = (EditText) findViewById(R.id.commentEdt);
			// The field is cleared only after the reload, so the typed text stays if the post or
			// the reload never gets a reply.
			commentEdt.setText("");
			Toast.makeText(this, "Comment was added!", Toast.LENGTH_LONG).show();
			
			// Close keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding the keyboard needs the input field's window token. After this the list
			// selects its last row, for example index 4 when there are 5 comments.
			imm.hideSoftInputFromWindow(commentEdt.getWindowToken(), 0);
			
			// Select last comment
			viewAllCommentsListView.setSelection(adapter.getCount() - 1);
		}
	}
}
