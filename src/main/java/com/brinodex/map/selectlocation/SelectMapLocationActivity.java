/*
 * Lets the user choose a location by panning a map; the camera centre at the moment the confirm
 * text is tapped is returned as a Location in the result intent. The SearchView delivers queries
 * to this activity as ACTION_SEARCH intents and chosen suggestions as ACTION_VIEW intents.
 * handleIntent turns each into a restart of one of two loaders over PlaceProvider URIs. Only the
 * details loader's result is acted on: the camera animates to that place at zoom 16.
 */
package com.brinodex.map.selectlocation;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.brinodex.FontHandler;
import com.brinodex.R;
import com.brinodex.logger.LogUtils;
import com.brinodex.map.searchplaces.PlaceProvider;

public class SelectMapLocationActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Loader ids; onCreateLoader and onLoadFinished branch on them to tell a text search from a
	 * place-details lookup.
	 */
	private static final int SEARCH_LOADER = 0;
	private static final int DETAIL_LOADER = 1;

	private GoogleMap map;
	
	private LatLng target;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_select_location_map);
		MapFragment mapFragment = (MapFragment)getFragmentManager()
                .findFragmentById(R.id.fragmentMap2);
        map = mapFragment.getMap();
        
        FrameLayout backBtn = (FrameLayout) findViewById(R.id.selectLocationBackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
		
		// Only an initial value; createLocation reads the camera again at confirm time.
		target = map.getCameraPosition().target;
		
		TextView btn = (TextView) findViewById(R.id.locationSelectedTxt);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				
				data.putExtra("isLibraryImage", false);
				data.putExtra("location", createLocation());
				// Hands the caller's intent data back unchanged alongside the chosen location.
				data.setData(getIntent().getData());
				setResult(RESULT_OK, data);
				
				finish();
				
				overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
				
			}
		});
		
		initiateSearchView();
		
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Intents arriving while the activity is already open take the same path as the launching
		// intent.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent.getAction() != null) {
		    if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
		    	String search = intent.getStringExtra(SearchManager.QUERY);
		    	Bundle queryBundle = new Bundle();
		    	queryBundle.putString("search", search);
		    	// restartLoader drops any earlier loader with this id, so a new query replaces the
		    	// previous one.
		    	getLoaderManager().restartLoader(SEARCH_LOADER, queryBundle, this);
		    } else {
				if (intent.getAction().equals(Intent.ACTION_VIEW)) {
					// A chosen suggestion carries its place reference in EXTRA_DATA_KEY, which
					// becomes the details loader's selection argument.
					String reference = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
					Bundle detailsBundle = new Bundle();
					detailsBundle.putString("reference", reference);
					getLoaderManager().restartLoader(DETAIL_LOADER, detailsBundle, this);
				}
		    }
		}
	}

	private void initiateSearchView() {
		SearchManager searchManager =
	            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Retrieves the view and constructs its SearchableInfo object
		SearchView searchView = (SearchView) findViewById(R.id.select_location_map_search);
		searchView.setSearchableInfo(
		               searchManager.getSearchableInfo(getComponentName()));
		
		// Keeps the search field always expanded and without a submit button, so queries are sent
		// from the keyboard.
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(false);
	}

	private Location createLocation() {
		// Re-reads the camera so the result matches what is on screen when confirming, not at
		// start-up.
		target = map.getCameraPosition().target;
		// The provider name is only a label on the Location object.
		Location location = new Location("location");
		location.setLongitude(target.longitude);
		location.setLatitude(target.latitude);
		LogUtils.LOGD("SELECT_LOCATION", "longitude: " + target.longitude + " latitide: " + target.latitude);
		return location;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// An unknown id falls through and returns null.
		CursorLoader loader = null;
		if (id == SEARCH_LOADER) {
			// The search text is passed as the single selection argument; PlaceProvider is
			// expected to read it from there.
			loader = new CursorLoader(getBaseContext(),
					PlaceProvider.SEARCH_URI, null, null, new String[]{ args.getString("search") }, null);
		} else if (id == DETAIL_LOADER) {
			loader = new CursorLoader(getBaseContext(),
					PlaceProvider.DETAILS_URI, null, null, new String[]{ args.getString("reference") }, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int loaderId = loader.getId();
		switch (loaderId) {
			case SEARCH_LOADER:
				// do nothing.
				break;
			case DETAIL_LOADER:
				// Get the latitude & longitude	
				Double latitude = null;
				Double longitude = null;
				// Every row overwrites the previous values, so the last row wins. Columns 1 and 2
				// hold latitude and longitude as strings, and a non-numeric value makes
				// parseDouble throw.
				while(cursor.moveToNext()) {
					LogUtils.LOGD("SEARCHPACTIVITY", "latitude: " + cursor.getString(1) + " longitude: " + cursor.getString(2));
					latitude = Double.parseDouble(cursor.getString(1));
					longitude = Double.parseDouble(cursor.getString(2));
				}
				// Zoom to the location
				if (latitude != null && longitude != null) {
					// Zoom 16 is close enough to show individual streets.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16f));
				} else {
					Toast.makeText(this, "The place could not be found", Toast.LENGTH_LONG).show();
				}
				break;
			default:
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
