/*
 * Supplies the content for drawer items that are shown as fragments, chosen by the item's
 * position. onAttach parses the position from the fragment's tag and, for nearby spots and
 * recently added, starts a Comm server request before any view exists. onCreateView reads the same
 * position from the arguments and inflates a matching list, or returns null. AppMenu ties each
 * drawer position, by ordinal, to a title string and an icon name.
 */
package com.brinodex.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinodex.MainActivity;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.discoverspotlights.DiscoverSpotlightsAdapter;
import com.brinodex.discoverspotlights.SpotlightActivity;
import com.brinodex.filter.CategoryFilters;
import com.brinodex.location.CurrentLocation;
import com.brinodex.location.LocationException;
import com.brinodex.logger.LogUtils;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.spotlist.SpotListAdapter;
import com.brinodex.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment that appears in the "content_frame", shows a menu item
 */
public class MenuFragment extends Fragment {

	/**
	 * Argument key under which MenuClickListener.showFragment stores the drawer position.
	 */
	public static final String MENU_ITEM_POSITION = "menu_item_position";
	private MainActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the request methods and the discover list's click handler.
		mainActivity = (MainActivity) getActivity();

		Preferences preferences = new Preferences(activity);
		User user = preferences.getCurrentUser();
		try {
			// The tag is the decimal position set when the fragment was added, for example "2". A
			// non-numeric tag throws NumberFormatException, which is not caught here.
			int position = Integer.parseInt(getTag());

			AppMenu menuItem = AppMenu.values()[position];
			// Only ITEM_2 and ITEM_4 load data on attach.
			switch (menuItem) {
			case ITEM_2:
				// Nearby spots
				getNearbySpots(user);
				break;
			case ITEM_4:
				// Recently added
				getLatestSpots(user);
				break;
			default:
				break;
			}
		} catch (LocationException e) {
			mainActivity.showError(getResources().getString(
					R.string.network_no_location), "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getSelectedLayout(inflater, container);
	}

	public View getSelectedLayout(LayoutInflater inflater, ViewGroup container) {

		View returnView = null;
		// Positions 0 to 7 map to AppMenu by ordinal; any other value throws.
		int position = getArguments().getInt(MENU_ITEM_POSITION);
		LogUtils.LOGD("FRAGMENTS", "MenuFragment position: " + position);
		AppMenu menuItem = AppMenu.values()[position];

		// ITEM_6 and ITEM_7 return null, as do ITEM_0, ITEM_1 and ITEM_3 through default, leaving
		// the fragment without a view.
		switch (menuItem) {
		case ITEM_2:
			// Nearby spots
			returnView = getNearbySpotsView(inflater, container);
			break;
		case ITEM_4:
			// Recently added
			returnView = getRecentlyAddedView(inflater, container);
			break;
		case ITEM_5:
			// Discover
			returnView = getDiscoverSpotlightsView(inflater, container);
			break;
		case ITEM_6:
			// Add spot
			returnView = getAddSpotView(inflater, container);
			break;
		case ITEM_7:
			// General
			returnView = getGeneralInfoView(inflater, container);
			break;
		default:
			break;
		}

		return returnView;
	}

	private View getHelpAndFeedbackView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_planet, container,
				false);
		return rootView;
	}

	private View getSettingsView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_planet, container,
				false);
		return rootView;
	}

	private View getAddSpotView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	private View getDiscoverSpotlightsView(LayoutInflater inflater,
			ViewGroup container) {
		// hide the footer
		hideFooter();
		ListView rootView = (ListView) inflater.inflate(
				R.layout.fragment_discover_spotlights, container, false);
		final Activity activity = getActivity();
		DiscoverSpotlightsAdapter spotlightsAdapter = new DiscoverSpotlightsAdapter(
				activity);
		rootView.setAdapter(spotlightsAdapter);

		rootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mainActivity,
						SpotlightActivity.class);
				// The clicked row's index is passed to SpotlightActivity as "position".
				intent.putExtra("position", position);

				mainActivity.startActivity(intent);
				mainActivity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});

		return rootView;
	}

	/**
	 * Hides the footer layout.
	 */
	private void hideFooter() {
		LinearLayout footer = (LinearLayout) getActivity().findViewById(
				R.id.footer);
		footer.setVisibility(View.GONE);
	}

	private View getNotificationView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_planet, container,
				false);
		return rootView;
	}

	private View getGeneralInfoView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	private View getRecentlyAddedView(LayoutInflater inflater,
			ViewGroup container) {

		ListView rootView = (ListView) inflater.inflate(
				R.layout.fragment_recently_added, container, false);
		final Activity activity = getActivity();
		// Uses the same layout and adapter as the nearby view, starting empty, but with the flag
		// false instead of true.
		SpotListAdapter spotListAdapter = new SpotListAdapter(activity,
				new ArrayList<>(), false);
		rootView.setAdapter(spotListAdapter);
		return rootView;
	}

	private void getLatestSpots(User user) {
		// The progress message is shown only when the activity reference is set.
		if (mainActivity != null) {
			mainActivity.showProgress(
					getString(R.string.loading_recently_added_spots), "");
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getUserId());
		// Both filter values come from the shared CategoryFilters instance, so the request follows
		// the current filter choice.
		params.put("filter", CategoryFilters.getInstance().toString());
		params.put("time", CategoryFilters.getInstance()
				.getMostSkateable());

		// Comm receives the activity, a DATATYPE for the response, the endpoint and null as its
		// fourth argument.
		Comm comm = new Comm(mainActivity, DATATYPE.LATEST_SPOTS,
				Properties.GET_LATEST_SPOTS_V4_2, null);
		comm.execute(params);
	}

	private View getNearbySpotsView(LayoutInflater inflater, ViewGroup container) {
		ListView rootView = (ListView) inflater.inflate(
				R.layout.fragment_recently_added, container, false);
		final Activity activity = getActivity();
		SpotListAdapter spotListAdapter = new SpotListAdapter(activity,
				new ArrayList<>(), true);
		rootView.setAdapter(spotListAdapter);
		return rootView;
	}

	private void getNearbySpots(User user) throws LocationException {
		if (mainActivity != null) {
			mainActivity.showProgress(
					getString(R.string.loading_nearby_spots), "");
		}

		Map<String, String> params = new HashMap<String, String>();
		// Coordinates come from the shared CurrentLocation instance and are sent as strings.
		params.put("sCurrent_longitude",
				String.valueOf(CurrentLocation.getInstance()
						.getLongitude()));
		params.put("sCurrent_latitude",
				String.valueOf(CurrentLocation.getInstance()
						.getLatitude()));
		params.put("userId", user.getUserId());
		// Every nearby request sends counter "0" and shops "false".
		params.put("counter", "0");
		params.put("filter", CategoryFilters.getInstance().toString());
		params.put("time", CategoryFilters.getInstance()
				.getMostSkateable());
		params.put("shops", "false");

		Comm comm = new Comm(mainActivity, DATATYPE.CLOSEST_SPOTS,
				Properties.GET_CLOSEST_SPOTS, null);
		comm.execute(params);
	}

	/**
	 * Declaration order matters: each ordinal is a drawer position used by MenuClickListener and
	 * MenuFragment. Reordering the constants would shift the ITEM_3 check and every fixed case
	 * number.
	 */
	public enum AppMenu {

		ITEM_0(R.string.menu_header_item, ""),
		ITEM_1(R.string.menu_my_spotlists, "list"),
		ITEM_2(R.string.menu_nearby_spots, "nearby"),
		ITEM_3(R.string.menu_view_map, "map"),
		ITEM_4(R.string.menu_recently_added, "clock"),
		ITEM_5(R.string.menu_discover_spotlights, "star"),
		ITEM_6(R.string.menu_add_spot, "plus"),
		ITEM_7(R.string.menu_general, "general");

		private final int resourceId;
		/** Determines which icon to use */
		private final String iconImageName;

		/**
		 * Sets the resource id and the icon image name.
		 * 
		 * @param resourceId
		 * @param iconImagename
		 */
		private AppMenu(int resourceId, String iconImagename) {
			this.resourceId = resourceId;
			this.iconImageName = iconImagename;
		}

		public int getResourceId() {
			return resourceId;
		}

		public String getIconImageName() {
			return iconImageName;
		}

		/**
		 * Throws ArrayIndexOutOfBoundsException outside 0 to 7; for example, position 3 returns
		 * "map".
		 */
		public static String getImageNameFromPosition(int position) {
			AppMenu item = AppMenu.values()[position];
			return item.getIconImageName();
		}

	}

}
