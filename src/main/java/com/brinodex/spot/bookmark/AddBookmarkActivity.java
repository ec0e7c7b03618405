/*
 * Lets the user pick one of their spot lists and either add a spot to it or move the spot there
 * from another list, depending on the "moveToOtherList" extra. onCreate starts with an empty list
 * adapter and requests the user's lists, and the reply fills the adapter in onEvent. A row tap
 * sends an add or a move request, and the matching reply ends the activity with RESULT_OK. Replies
 * are handled only while the activity is registered on the event bus, between onStart and onStop.
 */
package com.brinodex.spot.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.mylists.MySpotlistsAdapter;
import com.brinodex.mylists.Spotlist;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.user.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBookmarkActivity extends Activity
{
	/**
	 * The caller passes the row position in as a string. It is only handed back in the result of a
	 * move, so the caller can tell which row moved.
	 */
	private String position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_bookmark);
		
		final Intent intent = getIntent();
		final String spotId = intent.getStringExtra("spotId");		
		position = intent.getStringExtra("position");
        // Defaults to false, so a caller that omits the extra gets the add flow and the add
        // headline.
        final boolean moveToOtherList = intent.getBooleanExtra("moveToOtherList", false);
        
        TextView headline = (TextView) findViewById(R.id.add_favorite_headline);        
        if (!moveToOtherList) {
        	headline.setText(getString(R.string.add_favorite_headline));
        } else {
        	headline.setText(getString(R.string.move_favorite_headline));
        }
        
        final MySpotlistsAdapter mySpotlistsAdapter = new MySpotlistsAdapter(this, new ArrayList<Spotlist>());
        ListView listView = (ListView) findViewById(R.id.addBookmarkListView);
		listView.setAdapter(mySpotlistsAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Spotlist spotlist = mySpotlistsAdapter.getItem(position);

                Map<String, String> params = new HashMap<String, String>();
                params.put("spotId", spotId);
                // The target list id goes to the server as "catid", turned from the Spotlist int
                // id into a string.
                params.put("catid", Integer.toString(spotlist.getId()));

                Comm comm;
                if (!moveToOtherList) {
                    comm = new Comm(AddBookmarkActivity.this, DATATYPE.ADD_BOOKMARK_TO_LIST, Properties.ADD_BOOKMARK_TO_LIST, null);
                } else if (moveToOtherList) {
                    // A move also needs the list the spot leaves, taken from the caller's
                    // "fromSpotListId" extra and sent as "oldcatid".
                    params.put("oldcatid", intent.getStringExtra("fromSpotListId"));
                    comm = new Comm(AddBookmarkActivity.this, DATATYPE.MOVE_BOOKMARK_TO_LIST, Properties.MOVE_BOOKMARK_TO_OTHER_LIST, null);
                } else {
                    throw new RuntimeException("Could not add bookmark, unknown option!");
                }
                comm.execute(params);
            }
        });
		
		// The request is sent after the adapter and click listener are set up, because the reply
		// is appended to this adapter in onEvent.
		getMySpotlistsSpots();
		
		FrameLayout layout = (FrameLayout) findViewById(R.id.addBookmarkBackBtn);
        layout.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
         });
        
        FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}
	
	private void getMySpotlistsSpots()
	{
		Preferences preferences = new Preferences(this);
		User user = preferences.getCurrentUser();
		
		Map<String, String> params = new HashMap<String, String>();
		// The current user's id decides whose lists the server returns.
		params.put("userId", user.getUserId());
		
		Comm comm = new Comm(AddBookmarkActivity.this, DATATYPE.MY_SPOTLISTS,
				Properties.GET_MY_SPOTLISTS, null);
		comm.execute(params);
	}
		
	@Override
	public void onBackPressed()
	{
		finish();
		// Called after finish so that closing uses these animations instead of the default ones.
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Registered in onStart and removed in onStop, so a reply that arrives while the activity
		// is stopped is not handled here.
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
			// An ADD_COMMENT message also closes this screen, without setting a result.
			finish();
		} else if(msg.getType() == DATATYPE.MY_SPOTLISTS) {			
			ListView listView = (ListView) findViewById(R.id.addBookmarkListView);
			// Casts the adapter that onCreate set on this ListView.
			ArrayAdapter<Spotlist> adapter = (ArrayAdapter<Spotlist>) listView.getAdapter();
			@SuppressWarnings("unchecked")
			List<Spotlist> list = (List<Spotlist>) msg.getData();
			
			// Appends without clearing, so a second MY_SPOTLISTS reply would add its lists after
			// the ones already shown.
			adapter.addAll(list);
		} else if(msg.getType() == DATATYPE.ADD_BOOKMARK_TO_LIST) {
			setResult(RESULT_OK);
			finish();			
		} else if(msg.getType() == DATATYPE.MOVE_BOOKMARK_TO_LIST) {
			Intent returnIntent = new Intent();
			// Echoes back the caller's own position string, so an incoming "3" returns as "3".
			returnIntent.putExtra("position", position);			
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
}
