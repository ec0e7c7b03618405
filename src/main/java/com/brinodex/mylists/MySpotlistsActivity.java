/*
 * Shows the current user's spotlists in a swipe-menu list whose first two rows are fixed (own
 * added spots and bookmarked spots) and whose remaining rows are user-created lists. onCreate
 * sends three server requests through Comm. The replies arrive as EventMessage objects over
 * EventBus, which is registered only between onStart and onStop. onEvent merges them into the
 * wrapped ArrayAdapter, fills the counts of the two fixed rows and hides the progress panel.
 * Tapping a row opens MySpotlistActivity, and swiping a row reveals Edit and Delete buttons;
 * results of the add, edit and open screens return through onActivityResult, which updates the
 * adapter in place or fetches the lists again.
 */
package com.brinodex.mylists;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.widget.WrapperListAdapter;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.logger.LogUtils;
import com.brinodex.mylists.swipemenulistview.SwipeMenu;
import com.brinodex.mylists.swipemenulistview.SwipeMenuAdapter;
import com.brinodex.mylists.swipemenulistview.SwipeMenuCreator;
import com.brinodex.mylists.swipemenulistview.SwipeMenuItem;
import com.brinodex.mylists.swipemenulistview.SwipeMenuListView;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.Spot;
import com.brinodex.user.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySpotlistsActivity extends Activity {

	/**
	 * Request codes tell onActivityResult which child screen has returned.
	 */
	private static final int REQUEST_CODE_ADD_SPOTLIST = 0;
	private static final int REQUEST_CODE_EDIT_SPOTLIST = 1;
	private static final int REQUEST_CODE_OPEN_SPOTLIST = 2;
	private User user;
	/**
	 * Set by the MY_ADDED_SPOTS event and null until then; the click listener ignores taps on row
	 * 0 while it is null, and the bookmarked list works the same way for row 1.
	 */
	private ArrayList<Spot> myAddedSpots;
	private ArrayList<Spot> myBookmarkedSpots;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_spotlists);
		// Every onEvent call hides this panel, so it goes away on the first reply of any type, not
		// after all three.
		showProgress("Loading spotlists...", "");
		Preferences preferences = new Preferences(this);
		this.user = preferences.getCurrentUser();
		SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.mySpotLists2);
		
		initiateSwipeToDelete(listView);
		
		// The adapter must be set before the replies arrive because onEvent unwraps it from the
		// list view; the MySpotlistsAdapter constructor puts the two fixed rows at positions 0 and
		// 1, which onEvent and the click listener index directly.
		listView.setAdapter(new MySpotlistsAdapter(this, new ArrayList<Spotlist>()));
		// The three requests are independent, and onEvent handles each reply in the order it is
		// posted.
		getMyAddedSpots(this.user);
		getMyBookmarkedSpots(this.user);
		getMySpotlistsSpots(this.user);
		TextView addListTxt = (TextView) findViewById(R.id.addListTxt);
		addListTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySpotlistsActivity.this, AddSpotlistActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_SPOTLIST);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});

		FrameLayout layout = (FrameLayout) findViewById(R.id.mySpotlistsBackBtn);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}

	private void getMySpotlistsSpots(User user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getUserId());
		Comm comm = new Comm(this, DATATYPE.MY_SPOTLISTS, Properties.GET_MY_SPOTLISTS, null);
		comm.execute(params);
	}
	
	private void getMyAddedSpots(User user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getUserId());
		Comm comm = new Comm(this, DATATYPE.MY_ADDED_SPOTS, Properties.GET_MY_ADDED_SPOTS, null);
		comm.execute(params);		
	}
	
	private void getMyBookmarkedSpots(User user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getUserId());
		Comm comm = new Comm(this, DATATYPE.MY_BOOKMARKED_SPOTS, Properties.GET_MY_BOOKMARKED_SPOTS, null);
		comm.execute(params);		
	}
	

	public void showProgress(String headline, String message) {
		View progressView = findViewById(R.id.progressView);
		if (progressView != null) {
			((TextView) progressView.findViewById(R.id.progressHeadlineTxt)).setText(headline);
			((TextView) progressView.findViewById(R.id.progressMessageTxt)).setText(message);

			progressView.setVisibility(View.VISIBLE);
			progressView.setAlpha(1);
			// Slides the panel 112 pixels down; hideProgress moves it back to 0.
			progressView.animate().translationY(112);
		}
	}

	private void hideProgress() {
		View progressView = findViewById(R.id.progressView);
		if (progressView != null) {
			// Reverses the slide and fades the panel out, but its visibility stays VISIBLE.
			progressView.animate()
					.translationY(0)
					.alpha(0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			ListView listView = (ListView) findViewById(R.id.mySpotLists2);
			// The list view's adapter is a SwipeMenuAdapter that wraps the MySpotlistsAdapter, so
			// it is unwrapped to change the rows.
			ArrayAdapter<Spotlist> adapter = (ArrayAdapter<Spotlist>) ((SwipeMenuAdapter) listView.getAdapter()).getWrappedAdapter();
			if (requestCode == REQUEST_CODE_ADD_SPOTLIST) {
				String listName = intent.getStringExtra("listName");
				if (this.user != null) {
					// The new list is appended with the returned id (or -1 if the extra is
					// missing), zero spots and a null image id, so neither image branch in getView
					// runs for it.
					adapter.add(new Spotlist(intent.getIntExtra("listId", -1), listName, 0, null));
					adapter.notifyDataSetChanged();
				}
			}
			else if (requestCode == REQUEST_CODE_EDIT_SPOTLIST) {
				String listName = intent.getStringExtra("listName");
				// The row position travels as a string, set by the Edit handler; a non-numeric
				// value makes the rename silently skipped.
				String position = intent.getStringExtra("position");
				try {
					int positionAsInt = Integer.parseInt(position);
					Spotlist spotlist = adapter.getItem(positionAsInt);
					spotlist.setName(listName);
					adapter.notifyDataSetChanged();
				}
				catch (NumberFormatException e) {
					
				}
			}
			else if (requestCode == REQUEST_CODE_OPEN_SPOTLIST) {
				// Coming back from an opened list fetches all lists again; rows that already exist
				// are updated in place, new ids are appended, and rows missing from the reply
				// stay.
				getMySpotlistsSpots(this.user);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Events posted while the activity is stopped are not delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onEvent(EventMessage eventMessage) {
	    ListView listView = (ListView)findViewById(R.id.mySpotLists2);
	    WrapperListAdapter wrapperListAdapter = (WrapperListAdapter)listView.getAdapter(); 
	    @SuppressWarnings("unchecked") 
		ArrayAdapter<Spotlist> adapter = (ArrayAdapter<Spotlist>) wrapperListAdapter.getWrappedAdapter();
		
	    if (eventMessage.getType() == DATATYPE.MY_SPOTLISTS) {
	    	// Merges by id: with adapter ids [-1, -2, 7] and a reply holding ids 7 and 9, row 7
	    	// gets its name and count refreshed and 9 is appended.
	    	List<Spotlist> spotlists = (List<Spotlist>) eventMessage.getData();
	    	if (spotlists != null) {
				for (Spotlist spotlist : spotlists) {
					if (!spotlistExistsInAdapter(adapter, spotlist)) {
							adapter.add(spotlist);
						}
					adapter.notifyDataSetChanged();
				}
	    	}
	    }
	    else if (eventMessage.getType() == DATATYPE.MY_ADDED_SPOTS) {
	    	this.myAddedSpots = (ArrayList<Spot>) eventMessage.getData();  
	    	// The count of added spots goes to fixed row 0 and the count of bookmarked spots to
	    	// row 1; the row objects are changed directly and redrawn by the notify below.
	    	Spotlist spotlist = adapter.getItem(0);
	    	spotlist.setNbrOfSpots(this.myAddedSpots.size());
	    }
	    else if (eventMessage.getType() == DATATYPE.MY_BOOKMARKED_SPOTS) {
	    	this.myBookmarkedSpots = (ArrayList<Spot>) eventMessage.getData();  
	    	Spotlist spotlist = adapter.getItem(1);
	    	spotlist.setNbrOfSpots(this.myBookmarkedSpots.size());
	    }
	    else if (eventMessage.getType() == DATATYPE.USER_SPOTLIST) {
	    }

	    adapter.notifyDataSetChanged();
		hideProgress();

		// The item click listener is set again after every event and captures the current adapter.
		setSpotlistsClickListener(listView, adapter);
	}

	/**
	 * Matches by id and, on a match, copies the incoming name and count onto the existing row
	 * before returning true, so a duplicate is both detected and applied.
	 */
	private boolean spotlistExistsInAdapter(ArrayAdapter<Spotlist> adapter, Spotlist spotlist) {
		boolean result = false;
		Spotlist spotlistInAdapter;
		for (int i = 0; i < adapter.getCount(); i++) {
			spotlistInAdapter = adapter.getItem(i);
			if (spotlistInAdapter.getId() == spotlist.getId()) {
				spotlistInAdapter.setName(spotlist.getName());
				spotlistInAdapter.setNbrOfSpots(spotlist.getNbrOfSpots());
				result = true;
				break;
			}
		}
		return result;
	}

	private void setSpotlistsClickListener(ListView listView, final ArrayAdapter<Spotlist> adapter) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.LOGD("", "Item: " + adapter.getItem(position));
				Intent intent = new Intent(MySpotlistsActivity.this, MySpotlistActivity.class);
				ArrayList<Spot> spots; 
				Spotlist spotlist;
				String title;
				ListType listType;
				// Rows 0 and 1 hand their spot list to the MySpotlistIntentData singleton instead
				// of the intent, and do nothing until the matching reply has arrived; other rows
				// do nothing when their count is 0.
				if (position == 0) {
					spots = MySpotlistsActivity.this.myAddedSpots;
					if (spots == null) {
						return;
					}
					MySpotlistIntentData.Data data = MySpotlistIntentData.getInstance();
					data.setData(spots);
					
					title = getString(R.string.my_spotlist);
					listType = ListType.MY_OWN;
				}
				else if (position == 1) {
					spots = MySpotlistsActivity.this.myBookmarkedSpots;
					if (spots == null) {
						return;
					}
					MySpotlistIntentData.Data data = MySpotlistIntentData.getInstance();
					data.setData(spots);
					
					title = getString(R.string.my_spotlists_favorites);
					listType = ListType.FAVORITES;
				}
				else {
					spotlist = adapter.getItem(position);
					title = spotlist.getName();
					listType = ListType.USER_CREATED;
					if (spotlist.getNbrOfSpots() == 0)
						return;
				}
				
				spotlist = adapter.getItem(position);
				// The id is sent as a string; the fixed rows send -1 or -2.
				intent.putExtra("spotListId", "" + spotlist.getId());
				intent.putExtra("listName", title);
				intent.putExtra("listType", listType.toString());
				startActivityForResult(intent, REQUEST_CODE_OPEN_SPOTLIST);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});
		
	}
	
	/**
	 * Ids stored on the menu items; the switch in onMenuItemClick goes by the menu index, not by
	 * these ids.
	 */
	public static final int DELETE_BUTTON = 0;
	private static final int EDIT_BUTTON = 1;
	
	private void initiateSwipeToDelete(SwipeMenuListView listView) {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu, int position) {
				// The order of these two calls fixes the menu indexes: Edit is 0 and Delete is 1.
				setupEdit(menu);
				setupDelete(menu);
			}

			private void setupEdit(SwipeMenu menu) {
				SwipeMenuItem editItem = addButton(EDIT_BUTTON, "Edit", 
						Color.rgb(201, 201, 206));
				menu.addMenuItem(editItem);
			}

			private void setupDelete(SwipeMenu menu) {
				SwipeMenuItem deleteItem = addButton(DELETE_BUTTON, "Delete", 
						Color.rgb(249, 63, 37));
				menu.addMenuItem(deleteItem);
			}

			private SwipeMenuItem addButton(int buttonId, String title, int color) {
				// create the menu item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setId(buttonId);
				// set item background
				openItem.setBackground(new ColorDrawable(color));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle(title);
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				return openItem;
			}
		};

		// set creator
		listView.setMenuCreator(creator);
		
		// listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			    ListView listView = (ListView)findViewById(R.id.mySpotLists2);
			    SwipeMenuAdapter swipeMenuAdapter = (SwipeMenuAdapter)listView.getAdapter(); 
			    @SuppressWarnings("unchecked") ArrayAdapter<Spotlist> adapter = (ArrayAdapter<Spotlist>) swipeMenuAdapter.getWrappedAdapter();
			    
				Spotlist spotlist = adapter.getItem(position);
				Intent editSpotlistIntent;
				
				// index is the item's position in the menu: edit is added first, delete second
				switch (index) {
				case 0:
					editSpotlistIntent = new Intent(MySpotlistsActivity.this, EditSpotlistActivity.class);
					editSpotlistIntent.putExtra("listName", spotlist.getName());
					editSpotlistIntent.putExtra("position", String.valueOf(position));
					editSpotlistIntent.putExtra("listId", String.valueOf(spotlist.getId()));
					startActivityForResult(editSpotlistIntent, REQUEST_CODE_EDIT_SPOTLIST);
					overridePendingTransition(R.anim.animation1, R.anim.animation2);
					break;
				case 1:
					// The row is removed locally first and then the delete request is sent; its
					// USER_SPOTLIST reply only triggers the common refresh and hides the progress
					// panel in onEvent.
					adapter.remove(spotlist);
					adapter.notifyDataSetChanged();
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("catid", String.valueOf(spotlist.getId()));
					Comm comm = new Comm(MySpotlistsActivity.this, DATATYPE.USER_SPOTLIST, Properties.DELETE_USER_SPOTLIST, null);
					comm.execute(params);			
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		// The second call replaces this value, so only direction 1 stays in effect.
		listView.setSwipeDirection(-1);
		
		listView.setSwipeDirection(1);
	}	
	
	private int dp2px(int dp) {
		// For DIP units, applyDimension multiplies dp by the display density.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
