/*
 * Shows the spots of one list, chosen by the listType extra, and lets each row be opened or swiped
 * to reveal buttons that depend on that type. A USER_CREATED list starts empty and is filled when
 * the server's answer arrives as a MY_SPOTLISTS_LIST event. The other types read their spots from
 * MySpotlistIntentData, which must be filled before this screen starts. Swipe buttons either
 * remove rows locally and tell the server, or open child screens whose results come back through
 * onActivityResult. The row position travels as a string extra in both directions.
 */
package com.brinodex.mylists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.brinodex.mylists.swipemenulistview.SwipeMenu;
import com.brinodex.mylists.swipemenulistview.SwipeMenuAdapter;
import com.brinodex.mylists.swipemenulistview.SwipeMenuCreator;
import com.brinodex.mylists.swipemenulistview.SwipeMenuItem;
import com.brinodex.mylists.swipemenulistview.SwipeMenuListView;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.brinodex.spot.bookmark.AddBookmarkActivity;
import com.brinodex.spot.edit.EditSpotActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySpotlistActivity extends Activity {
	/**
	 * Handed to MySpotlistAdapter as its backing list.
	 */
	private List<Spot> spots;
	ListType currentListType = null; // Current listtype opened
    /**
     * Ids given to swipe buttons and matched in onMenuItemClick, so each must be distinct.
     */
    private static final int MOVE_BUTTON = 0;
    public final static int DELETE_BUTTON = 1;
    private static final int EDIT_BUTTON = 2;
    private static final int DELETE_FAVORITE_BUTTON = 3;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_spotlist);
		Intent intent = getIntent();
		// valueOf throws if the extra is missing or names no constant, so the caller must pass
		// MY_OWN, FAVORITES or USER_CREATED as text.
		currentListType = ListType.valueOf(intent.getStringExtra("listType"));
		
		// Get listdata either from the server or through the shared data holder
		if (currentListType.equals(ListType.USER_CREATED)) {
			// The request runs asynchronously, so an empty list is shown until onEvent adds the
			// fetched spots.
			getUserCreatedSpotlist(intent);
			spots = new ArrayList<>();
		} else {
			MySpotlistIntentData.Data data = MySpotlistIntentData.getInstance();
			spots = data.getSpotlist();
		}
		
        final SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.mySpotlistListView);
        listView.setListType(currentListType);
        
        // The list id is captured by the menu click handler and sent with every move or delete.
        initiateSwipeToDelete(listView, intent.getStringExtra("spotListId"));
        listView.setAdapter(new MySpotlistAdapter(this, spots));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads through the list view's own adapter so the item matches the tapped row.
				Spot spot = (Spot) listView.getAdapter().getItem(position);								
				Intent myIntent = new Intent(MySpotlistActivity.this, SpotActivity.class);				
				myIntent.putExtra("spot", spot);
				startActivity(myIntent);
				overridePendingTransition(R.anim.animation1,R.anim.animation2);
			}		
		});
        
        TextView mySpotlistItemNameTxt = (TextView) findViewById(R.id.mySpotslistNameTxt);
        mySpotlistItemNameTxt.setText(intent.getStringExtra("listName"));  
        
     // set action back to previous activity when "back" button is clicked
  		FrameLayout layout = (FrameLayout) findViewById(R.id.mySpotlistBackBtn);
  	    layout.setOnClickListener(new View.OnClickListener() {
  	        @Override
  	        public void onClick(View v) {
  	            onBackPressed();
  	        }
  	    });
  	    
  	    FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);  	    
	}
	
	/*
	 * Depending on the type of list opened; some buttons are available
	 * @param SwipeMenuListView listView,
	 * @param String spotListId, id of the opened spotlist
	 */
	private void initiateSwipeToDelete(SwipeMenuListView listView, final String spotListId) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
  
            @Override
            public void create(SwipeMenu menu, int position) {     
            	
            	// Maps the view type back to a ListType by ordinal, so view type 0 gives MY_OWN, 1
            	// FAVORITES and 2 USER_CREATED. Any other value throws
            	// ArrayIndexOutOfBoundsException.
            	ListType listType = ListType.values()[menu.getViewType()];
                // Buttons are added in call order, so a MY_OWN row gets Edit then Delete, and a
                // USER_CREATED row gets Move then Delete.
                switch(listType) {
	                case MY_OWN:
	            		setupEdit(menu);
	            		setupDelete(menu, MySpotlistActivity.DELETE_BUTTON);
	            		break;
	            	case FAVORITES:
	            		// Favorite rows get a single button with its own id, though its click
	            		// handling sends the same removal request as DELETE_BUTTON.
	            		setupDelete(menu, DELETE_FAVORITE_BUTTON);
	            		break;
	                case USER_CREATED:
	                	setupMove(menu);
	                	setupDelete(menu, MySpotlistActivity.DELETE_BUTTON);
	                	break;
                }
            }     
            
            private void setupEdit(SwipeMenu menu) {
            	SwipeMenuItem editItem = addButton(EDIT_BUTTON, "Edit", Color.rgb(0xC9, 0xC9, 0xCE));
            	menu.addMenuItem(editItem);            	
            }
            
            private void setupMove(SwipeMenu menu) {
            	SwipeMenuItem moveItem = addButton(MOVE_BUTTON, "Move", Color.rgb(0xC9, 0xC9, 0xCE));
            	menu.addMenuItem(moveItem);         	
            }
            
            private void setupDelete(SwipeMenu menu, int id) {
            	SwipeMenuItem deleteItem = addButton(id, "Delete", Color.rgb(0xF9, 0x3F, 0x25));
            	menu.addMenuItem(deleteItem);   	           
            }
            
            // Builds a button but does not attach it; the setup methods add it to the menu.
            private SwipeMenuItem addButton(int id, String title, int color) {
            	SwipeMenuItem button = new SwipeMenuItem(
            			getApplicationContext());
            	button.setId(id);
            	button.setBackground(new ColorDrawable(color));
            	// 90 dp is converted per screen density, for example to 180 px at density 2.0.
            	button.setWidth(dp2px(90));
            	button.setTitle(title);
            	button.setTitleSize(18);
            	button.setTitleColor(Color.WHITE);
            	return button;      	
            }          
        };
        listView.setMenuCreator(creator);

        // handle clicks on the swipe menu buttons
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				ListView listView = (ListView) findViewById(R.id.mySpotlistListView);
	            // The list view wraps MySpotlistAdapter in a SwipeMenuAdapter, so the inner
	            // ArrayAdapter is unwrapped to get and remove spots.
	            ArrayAdapter<Spot> adapter = (ArrayAdapter<Spot>) ((SwipeMenuAdapter) listView.getAdapter()).getWrappedAdapter();
				Spot spot = adapter.getItem(position);
				// index is the button's place in the menu, so the button's id, not the index,
				// decides which action runs.
				SwipeMenuItem menuItem = menu.getMenuItem(index);	
				
				// Decide which operation is in question
				switch (menuItem.getId()) {
	            case MOVE_BUTTON:				
	            	// open intent which list to move spot to
	            	Intent moveSpotIntent = new Intent(MySpotlistActivity.this, AddBookmarkActivity.class);	
	            	moveSpotIntent.putExtra("spotId", spot.getgId());
	            	moveSpotIntent.putExtra("fromSpotListId", spotListId);
	            	moveSpotIntent.putExtra("moveToOtherList", true);
	            	// The position is sent as a string and comes back in the result, so
	            	// onActivityResult knows which row to drop.
	            	moveSpotIntent.putExtra("position", String.valueOf(position));
	            	moveSpotIntent.putExtra("spot", spot);
	            	startActivityForResult(moveSpotIntent, SpotActivity.REQUEST_CODE_MOVE_BOOKMARK);		
	            	overridePendingTransition(R.anim.animation1, R.anim.animation2);
	            	break;
            	case DELETE_BUTTON:
            		// The row disappears before the server is asked, and no handler here acts on
            		// the reply.
            		adapter.remove(spot);
            		adapter.notifyDataSetChanged();

            		Map<String, String> removeParams = new HashMap<String, String>();        			
        			removeParams.put("spotId", spot.getgId());
        			removeParams.put("catid", spotListId);
        			removeParams.put("userId", new Preferences(MySpotlistActivity.this).getCurrentUser().getUserId());
        			Comm removeComm = new Comm(MySpotlistActivity.this, DATATYPE.REMOVE_BOOKMARK_FROM_LIST, Properties.REMOVE_BOOKMARK_FROM_LIST, null);
        			removeComm.execute(removeParams);  		
        			break;
            	case EDIT_BUTTON:        		
            		Intent editSpotIntent = new Intent(MySpotlistActivity.this, EditSpotActivity.class);	
            		editSpotIntent.putExtra("spot", spot);
            		editSpotIntent.putExtra("position", String.valueOf(position));
            		startActivityForResult(editSpotIntent, SpotActivity.REQUEST_CODE_EDIT_SPOT);		
            	overridePendingTransition(R.anim.animation1, R.anim.animation2);
            	break;
            	case DELETE_FAVORITE_BUTTON:            		
            		adapter.remove(spot);
            		adapter.notifyDataSetChanged();
            		
        			Map<String, String> params = new HashMap<String, String>();
        			Preferences preferences = new Preferences(MySpotlistActivity.this);
        			params.put("spotId", spot.getgId());
        			params.put("catid", spotListId);
        			params.put("userId", preferences.getCurrentUser().getUserId());
        			Comm comm = new Comm(MySpotlistActivity.this, DATATYPE.REMOVE_BOOKMARK_FROM_LIST, Properties.REMOVE_BOOKMARK_FROM_LIST, null);
        			comm.execute(params);  
        			break;
            	}
            	return false;
			}
		});
        
        listView.setSwipeDirection(-1);

        listView.setSwipeDirection(1);

	}
    
    /**
     * Converts density-independent pixels to pixels using this screen's display metrics,
     * truncating the result toward zero.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }	
    
    /**
     * Only starts the request; the result arrives later in onEvent as a MY_SPOTLISTS_LIST event.
     */
    private void getUserCreatedSpotlist(Intent intent) {
    	String listId = intent.getStringExtra("spotListId");
    	Map<String, String> params = new HashMap<String, String>();
        params.put("listId", listId);
        Comm comm = new Comm(this, DATATYPE.MY_SPOTLISTS_LIST, Properties.GET_MY_CREATED_SPOTLIST, null);
        comm.execute(params);    	
    }
    
	@Override
	public void onBackPressed() {
		// Returning RESULT_CANCELED tells the caller nothing was moved or edited here.
		this.setResult(RESULT_CANCELED);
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
    	
    	// Only MY_SPOTLISTS_LIST is handled; other event types, such as removal replies, are
    	// ignored.
    	switch(eventMessage.getType()) {
    		case MY_SPOTLISTS_LIST:    			
    			ListView listView = (SwipeMenuListView) findViewById(R.id.mySpotlistListView);
                ArrayAdapter<Spot> adapter = (ArrayAdapter<Spot>) ((SwipeMenuAdapter) listView.getAdapter()).getWrappedAdapter();
                // Appends rather than replaces, so delivering the same list twice would show each
                // spot twice.
                adapter.addAll((List<Spot>) eventMessage.getData());
                adapter.notifyDataSetChanged();    			
    			break;	    		    			
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Any other result code leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SpotActivity.REQUEST_CODE_MOVE_BOOKMARK) {
				// Move spot to different list
				String positionAsString = data.getStringExtra("position");
				// A missing or empty position extra skips the update entirely.
				if (positionAsString != null && positionAsString.length() > 0) {	
					int position = Integer.parseInt(positionAsString);
					
					ListView listView = (SwipeMenuListView) findViewById(R.id.mySpotlistListView);
			        ArrayAdapter<Spot> adapter = (ArrayAdapter<Spot>) ((SwipeMenuAdapter) listView.getAdapter()).getWrappedAdapter();
			        // Moving the last spot would leave the list empty, so the screen ends with
			        // RESULT_OK. The removal below still runs before the activity closes.
			        if (adapter.getCount() == 1) {
			        	this.setResult(RESULT_OK);
			        	this.finish();
			        }			   
					Spot spot = adapter.getItem(position);
					adapter.remove(spot);
					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == SpotActivity.REQUEST_CODE_EDIT_SPOT) {
				// Edit a given spot in the list
				String positionAsString = data.getStringExtra("position");
		    	Spot editedSpot = (Spot) data.getParcelableExtra("spot");
		    	// Unlike the move branch, the position is parsed without a check, so the edit
		    	// screen must always send it back.
		    	int position = Integer.parseInt(positionAsString);
		    	
		    	ListView listView = (SwipeMenuListView) findViewById(R.id.mySpotlistListView);
		        ArrayAdapter<Spot> adapter = (ArrayAdapter<Spot>) ((SwipeMenuAdapter) listView.getAdapter()).getWrappedAdapter();
		        
		        Spot oldSpot = adapter.getItem(position);
				adapter.remove(oldSpot);
				// Removing and then inserting at the same index keeps the edited spot in place;
				// editing row 2 of 5 leaves it at row 2.
				adapter.insert(editedSpot, position);  
		    	adapter.notifyDataSetChanged();
			}
		}		
	}
}
