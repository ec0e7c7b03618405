/*
 * Shows nearby spots as pins on an embedded map, with a preview popup for the tapped pin. Once the
 * map is ready it centres on the device location and asks the server, through Comm with type
 * CLOSEST_MAP_SPOTS, for the closest spots. The reply arrives later over EventBus in onEvent,
 * which adds one marker per spot and records each marker-to-spot pair in spotsOnMap. Marker taps
 * use that map to fill the popup and open SpotActivity, while camera moves and refreshes hide the
 * popup. Events are only received between onStart and onStop, when the fragment is registered on
 * the bus.
 */
package com.brinodex.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brinodex.MainActivity;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.filter.CategoryFilters;
import com.brinodex.location.CurrentLocation;
import com.brinodex.location.LocationException;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.brinodex.user.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkateMapFragment extends Fragment implements OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

	/**
	 * Passed when opening SpotActivity; onActivityResult only delegates to super, so the result is
	 * not examined here.
	 */
	private static final int REQUEST_CODE_OPEN_SPOT = 0;
	private MainActivity mainActivity;
	private Comm comm;
	private GoogleMap map;
	/**
	 * Keys are the markers added in onEvent; it is cleared every time the map's markers are
	 * cleared, so a tap never finds a spot from an earlier load.
	 */
	private Map<Marker, Spot> spotsOnMap = new HashMap<Marker, Spot>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached for later calls; the cast throws ClassCastException if the host activity is not a
		// MainActivity.
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container no view is created and the map is never requested, so onMapReady is
		// not called.
		if (container == null) {
			view = null;
		} else {
			view = inflater.inflate(R.layout.fragment_map, container, false);

			// Initializing map
			SupportMapFragment mapFrag = ((SupportMapFragment) getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.fragmentMap));
			// onMapReady is called back later with the map instance.
			mapFrag.getMapAsync(this);

		}
		return view;
	}

	private void loadBanner() {
		AdView mAdView = (AdView) mainActivity.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		mAdView.loadAd(request);
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		final CurrentLocation currentlocation = CurrentLocation.getInstance();
		// If the location throws LocationException, the camera, spot load, refresh button and
		// camera listener are all skipped, but the banner is still loaded after the catch.
		try {
			double latitude = currentlocation.getLatitude();
			double longitude = currentlocation.getLongitude();
			map.setMyLocationEnabled(true);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					latitude, longitude), 12));
			// Arguments are longitude first, then latitude.
			getClosestSpots(longitude, latitude);
			View refreshBtn = getView().findViewById(
					R.id.refreshSkateMapBtn);

			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refresh searches around the current camera centre, unlike refreshMap, which
					// uses the device location.
					LatLng latLng = map.getCameraPosition().target;
					// Markers and their spot entries are cleared together so that stale markers
					// cannot be looked up.
					map.clear();
					spotsOnMap.clear();
					getClosestSpots(latLng.longitude, latLng.latitude);

				}
			});
			map.setOnCameraChangeListener(this);
		} catch (LocationException e) {
			mainActivity.showError(
					getResources().getString(R.string.network_no_location), "");
		}
		loadBanner();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// commitAllowingStateLoss does not throw if the activity has already saved its state,
		// which can happen by the time the view is destroyed.
		if (map != null) {
			MainActivity activity = (MainActivity) getActivity();
			FragmentManager fm = activity.getSupportFragmentManager();
			Fragment fragment = (fm
					.findFragmentById(R.id.fragmentMap));
			if (fragment != null) {
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.remove(fragment).commitAllowingStateLoss();
			}
			map = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing to be done
	}

	/**
	 * Nothing is returned; the server reply is posted as an EventMessage of type CLOSEST_MAP_SPOTS
	 * and handled in onEvent, which hides the progress shown here.
	 */
	private void getClosestSpots(double longitude, double latitude) {
		mainActivity.showProgress(getString(R.string.loading_spots), "");
		Preferences preferences = new Preferences(mainActivity);
		User currentUser = preferences.getCurrentUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sCurrent_longitude", String.valueOf(longitude));
		params.put("sCurrent_latitude", String.valueOf(latitude));
		params.put("userId", currentUser.getUserId());
		params.put("counter", "0");
		params.put("filter", CategoryFilters.getInstance().toString());
		params.put("time", CategoryFilters.getInstance().getMostSkateable());
		params.put("shops", "false");
		comm = new Comm(mainActivity, DATATYPE.CLOSEST_MAP_SPOTS,
				Properties.GET_CLOSEST_SPOTS, null);
		comm.execute(params);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true at the end consumes the tap, so the map does not move its camera to the
		// marker, which would otherwise fire onCameraChange and hide this popup straight away.
		final Spot spot = spotsOnMap.get(marker);

		LinearLayout spotPopup = (LinearLayout) mainActivity
				.findViewById(R.id.mapSpotPopupLayout);
		spotPopup.setVisibility(View.VISIBLE);

		final FrameLayout mapLayout = (FrameLayout) getActivity().findViewById(
				R.id.map_layout);
		final ImageView imgView = (ImageView) spotPopup
				.findViewById(R.id.mapSpotImg);
		// The image stays hidden behind the progress bar until Picasso reports success; on error
		// both stay as set here.
		imgView.setVisibility(View.GONE);

		LinearLayout spotImgProgressBarLayout = (LinearLayout) mapLayout
				.findViewById(R.id.mapPopupImageProgressBarLayout);
		spotImgProgressBarLayout.setVisibility(View.VISIBLE);

		final StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(Properties.GET_IMAGE);
		// Only the first image id is used, for example id 42 gives GET_IMAGE +
		// "42.jpg?width=300&height=300&bgcolor=white".
		urlBuilder.append(spot.getImageIds().get(0));
		urlBuilder.append(".jpg");
		urlBuilder.append("?width=300&height=300&bgcolor=white");
		String url = urlBuilder.toString();
		Picasso.with(mainActivity).load(url).into(imgView, new Callback() {

			@Override
			public void onSuccess() {
				LinearLayout spotImgProgressBarLayout = (LinearLayout) mapLayout
						.findViewById(R.id.mapPopupImageProgressBarLayout);
				spotImgProgressBarLayout.setVisibility(View.GONE);
				imgView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				// Nothing to do
			}
		});
		TextView spotName = (TextView) spotPopup
				.findViewById(R.id.mapSpotNameTxt);
		spotName.setText(spot.getName());

		TextView row1Txt = (TextView) spotPopup
				.findViewById(R.id.mapSpotRow1Txt);
		String bustLevel = getBustLevelByLanguage(spot.getBustFactor()
				.toLowerCase());
		String bestTime = getBestTimeByLanguage(spot.getBestTime()
				.toLowerCase());
		final String bustText = mainActivity.getString(R.string.bust);
		String addressFieldTxt = String.format("%s %s %s %s spot ",
				capitalizeFirstLetter(bustLevel), bustText, "\u2022",
				capitalizeFirstLetter(bestTime));
		SpannableString spannableString = new SpannableString(addressFieldTxt);
		// Pieces are joined by single spaces, so the bullet sits at index bustLevel.length() + 1 +
		// bustText.length() + 1; for example "Low bust • …" puts it at 3 + 4 + 2 = 9, and the span
		// [9, 10) halves only the bullet. Capitalising does not change lengths, so the offsets
		// still hold.
		spannableString.setSpan(new RelativeSizeSpan(.5f), bustLevel.length()
				+ bustText.length() + 2,
				bustLevel.length() + bustText.length() + 3, 0);
		row1Txt.setText(spannableString);

		TextView row2Txt = (TextView) spotPopup
				.findViewById(R.id.mapSpotRow2Txt);

		// The singular word is used only for a count of exactly 1; 0 and larger counts take the
		// plural.
		String likes = String.format("%d %s", spot.getLikesCount(), spot
				.getLikesCount() == 1 ? mainActivity
				.getString(R.string.spotlist_item_like) : mainActivity
				.getString(R.string.spotlist_item_likes));

		String comments = String.format("%d %s", spot.getCommentsCount(), spot
				.getCommentsCount() == 1 ? mainActivity
				.getString(R.string.spotlist_item_comment) : mainActivity
				.getString(R.string.spotlist_item_comments));


		StringBuilder likesBuilder = new StringBuilder();
		likesBuilder.append(likes);
		likesBuilder.append(" \u2022 ");
		likesBuilder.append(comments);

		SpannableString likesCommentsSpannableString = new SpannableString(
				likesBuilder.toString());
		// The bullet follows likes plus one space, for example "3 likes" (7 chars) puts it at
		// index 8, and the span [8, 9) halves only the bullet.
		likesCommentsSpannableString.setSpan(new RelativeSizeSpan(.5f),
				likes.length() + 1, likes.length() + 2, 0);

		row2Txt.setText(likesCommentsSpannableString);

		// The listener is replaced on each marker tap, so the popup always opens the most recently
		// tapped spot.
		spotPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mainActivity, SpotActivity.class);
				// The spot travels as an Intent extra, so Spot must be Serializable or Parcelable.
				intent.putExtra("spot", spot);

				startActivityForResult(intent, REQUEST_CODE_OPEN_SPOT);
				mainActivity.overridePendingTransition(R.anim.animation1,
						R.anim.animation2);

			}
		});

		// Without returning true the spot previous popup will appear
		return true;
	}

	/**
	 * The first matching substring wins, in the order low, middle, high. Unrecognised input gives
	 * an empty string, which leaves the popup row starting with a space but keeps the span offsets
	 * valid.
	 */
	private String getBustLevelByLanguage(String bustLevel) {
		String localBustLevel = "";
		if (bustLevel.contains("low")) {

			localBustLevel = mainActivity.getString(R.string.low);

		} else if (bustLevel.contains("middle")) {

			localBustLevel = mainActivity.getString(R.string.medium);

		} else if (bustLevel.contains("high")) {

			localBustLevel = mainActivity.getString(R.string.high);

		}

		return localBustLevel;
	}

	/**
	 * The same pattern applies: checks run in order, and no match returns an empty string.
	 */
	private String getBestTimeByLanguage(String bestTime) {
		String localBestTime = "";
		if (bestTime.contains("weekends")) {

			localBestTime = mainActivity.getString(R.string.weekend);

		} else if (bestTime.contains("weekdays")) {

			localBestTime = mainActivity.getString(R.string.weekday);

		} else if (bestTime.contains("anytime")) {

			localBestTime = mainActivity.getString(R.string.anytime);

		}

		return localBestTime;
	}

	private String capitalizeFirstLetter(String word) {
		// The empty case is handled separately because substring(0, 1) would throw on an empty
		// string.
		return word.length() == 0 ? word : word.substring(0, 1).toUpperCase()
				+ word.substring(1);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration and unregistration are paired with onStart and onStop so that events are
		// only delivered while the fragment is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onEvent(EventMessage eventMsg) {
		// The bus is shared with other event types, so only closest-map-spot replies are handled
		// here.
		if (eventMsg.getType() == DATATYPE.CLOSEST_MAP_SPOTS) {
			@SuppressWarnings("unchecked")
			List<Spot> spots = (List<Spot>) eventMsg.getData();
			if (spots != null) {
				for (Spot spot : spots) {
					try {
						// Coordinates arrive as strings; a spot whose coordinates do not parse is
						// skipped, and the rest of the list is still added.
						double latitude = Double.parseDouble(spot.getLatitude());
						double longitude = Double.parseDouble(spot
								.getLongitude());
						BitmapDescriptor spotIcon = getTypeIcon(spot);
						if (spotIcon != null) {
							// An anchor of (0, 1) places the icon's bottom-left corner on the spot
							// position.
							Marker marker = map.addMarker(new MarkerOptions()
									.icon(spotIcon).anchor(0, 1)
									.position(new LatLng(latitude, longitude)));
							map.setOnMarkerClickListener(this);
							spotsOnMap.put(marker, spot);
						}
					} catch (NumberFormatException numberFormatException) {
						// If latitude or longitude or unvalid, the item is not
						// added
					}
				}
				mainActivity.hideProgress();
			}
		}
	}

	private BitmapDescriptor getTypeIcon(Spot spot) {
		// Street pin is the default. Inside each kind, the secret assignment runs after the
		// favorite one, so for example a DIY spot that is both favorite and secret gets
		// diypinsecret. A skate spot that is none of DIY, park or street keeps the street pin, and
		// shops get the shop pin only when they are not skate spots.
		int typeIdIcon = R.drawable.streetpin;
		if (spot.isSkateSpot()) {
			// A secret spot's pin takes precedence over a favorite one
			if (spot.isDIY()) {
				typeIdIcon = R.drawable.diypin;
				if (spot.isFavorite()) {
					typeIdIcon = R.drawable.diypinfav;
				}
				if (spot.isSecret()) {
					typeIdIcon = R.drawable.diypinsecret;
				}
			} else if (spot.isPark()) {
				typeIdIcon = R.drawable.parkpin;
				if (spot.isFavorite()) {
					typeIdIcon = R.drawable.parkpinfav;
				}
				if (spot.isSecret()) {
					typeIdIcon = R.drawable.parkpinsecret;
				}
			} else if (spot.isStreet()) {
				if (spot.isFavorite()) {
					typeIdIcon = R.drawable.streetpinfav;
				}
				if (spot.isSecret()) {
					typeIdIcon = R.drawable.streetpinsecret;
				}
			}
		} else if (spot.isShop()) {
			typeIdIcon = R.drawable.shoppin;
		}

		return BitmapDescriptorFactory.fromResource(typeIdIcon);
	}

	public void refreshMap() {
		// The map may be null here, before onMapReady or after onDestroyView, while the spot
		// entries are cleared in either case.
		if (map != null) {
			map.clear();
		}
		spotsOnMap.clear();
		try {
			CurrentLocation currentlocation = CurrentLocation.getInstance();
			double latitude = currentlocation.getLatitude();
			double longitude = currentlocation.getLongitude();
			// Any open popup is hidden before reloading, since its spot may vanish with the
			// cleared markers.
			hideSpotPreviewPopup();
			getClosestSpots(longitude, latitude);
		} catch (LocationException e) {
			mainActivity.showError(
					getResources().getString(R.string.network_no_location), "");
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Any camera change, including user panning and zooming, closes the popup.
		hideSpotPreviewPopup();
	}

	private void hideSpotPreviewPopup() {
		// Hiding the spot popup
		LinearLayout spotPopup = (LinearLayout) mainActivity
				.findViewById(R.id.mapSpotPopupLayout);

		// findViewById returns null when the popup layout is not in the activity's current view
		// hierarchy.
		if (spotPopup != null) {
			spotPopup.setVisibility(View.GONE);
		}

	}

}
