/*
 * Drives MainActivity's navigation drawer. It wires the add-spot and filter buttons, reacts to
 * drawer clicks, and swaps content fragments in R.id.content_frame. Positions 0, 1, 6 and 7 open
 * separate activities. The remaining positions go through selectItem, which updates the headline
 * and checked row and then calls showFragment once the drawer has closed. Each fragment is tagged
 * with its position as a string, so getFragment finds it again and it is hidden or shown rather
 * than rebuilt. lastSelected holds the position of the fragment on screen.
 */
package com.brinodex.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.MainActivity;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.filter.FilterActivity;
import com.brinodex.general.GeneralActivity;
import com.brinodex.logger.LogUtils;
import com.brinodex.map.AsyncTaskCallback;
import com.brinodex.map.MapPreloader;
import com.brinodex.mylists.MySpotlistsActivity;
import com.brinodex.spot.addspot.AddSpotActivity;
import com.brinodex.user.UserActivity;

public class MenuClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The last fragment selected.
	 */
	private int lastSelected = 4;
	/**
	 * Set by the preloader callback and null until then; showFragment falls back to a new
	 * SkateMapFragment while it is null.
	 */
	private SkateMapFragment mapFragment;
	private final MainActivity mainActivity;

	public MenuClickListener(MainActivity mainActivity,
			Bundle savedInstanceState) {
		super();
		this.mainActivity = mainActivity;

		// On a fresh start, selectItem(0, 4) sets the headline and checked row for item 0 and
		// registers a drawer listener. The following selectItem(4, 4) overwrites both and replaces
		// that listener, and because its two arguments match it shows fragment 4 at once.
		if (savedInstanceState == null) {
			selectItem(0, lastSelected);
		}
		selectItem(4, lastSelected);

		mainActivity.findViewById(R.id.addSpotBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mainIntent = new Intent(mainActivity,
								AddSpotActivity.class);
						// Uses the same request code as drawer position 6, so both paths start
						// AddSpotActivity alike.
						mainActivity.startActivityForResult(mainIntent, Properties.REQUEST_CODE_ADD_SPOT);
						mainActivity.overridePendingTransition(R.anim.animation1,
								R.anim.animation2);
						mainActivity.loadAdMobFullscreen();
					}
				});
		mainActivity.findViewById(R.id.filterSpotsBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mainIntent = new Intent(mainActivity,
								FilterActivity.class);
						mainActivity.startActivityForResult(mainIntent, Properties.REQUEST_CODE_FILTERING);
						mainActivity.overridePendingTransition(R.anim.animation1,
								R.anim.animation2);
					}
				});
		
		// Load the map in the background so it is preloaded when switching to the map item.
		preloadMap();
	}

	private void preloadMap() {
		MapPreloader mapPreloader = new MapPreloader(
				new AsyncTaskCallback() {
					@Override
					public void onResult(Object object) {
						// The result is cast to SkateMapFragment and only used if position 3 has
						// no tagged fragment yet.
						mapFragment = (SkateMapFragment) object;
						LogUtils.LOGD("MAP_PRELOAD", "DONE");
					}
				});
		mapPreloader.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click on the current fragment's row does nothing; any other click restores the footer
		// first.
		if (position == lastSelected) {
			// Don't load the same fragment again if chosen
			return;
		} else {
			// Show/hide footer if we are changing tab
			showFooter();
		}

		// Only the default branch updates lastSelected, so after an activity opens from positions
		// 0, 1, 6 or 7 the previous fragment remains current.
		switch (position) {
		case 0:
			Preferences preferences = new Preferences(mainActivity);

			// Show your profile
			Intent userIntent = new Intent(mainActivity, UserActivity.class);
			userIntent.putExtra("userId", preferences
					.getCurrentUser().getUserId());
			userIntent.putExtra("showEditUser", true);
			mainActivity.startActivity(userIntent);
			mainActivity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
			closeDrawerLayout();
			break;
		case 1:
			// Show user spotlists
			Intent intent = new Intent(mainActivity, MySpotlistsActivity.class);
			mainActivity.startActivity(intent);
			mainActivity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
			closeDrawerLayout();
			break;
		case 6:
			// Add spot
			Intent mainIntent = new Intent(mainActivity, AddSpotActivity.class);
			mainActivity.startActivityForResult(mainIntent, Properties.REQUEST_CODE_ADD_SPOT);
			mainActivity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
			mainActivity.loadAdMobFullscreen();
			closeDrawerLayout();

			break;
		case 7:
			// General
			Intent intentGeneral = new Intent(mainActivity, GeneralActivity.class);
			mainActivity.startActivityForResult(intentGeneral, Properties.REQUEST_CODE_GENERAL);
			mainActivity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
			closeDrawerLayout();
			break;

		default:
			// View new fragment
			selectItem(position, lastSelected);
			lastSelected = position;
			break;
		}
	}

	/**
	 * Undoes MenuFragment.hideFooter, which the discover view calls.
	 */
	private void showFooter() {
		LinearLayout footer = (LinearLayout) mainActivity.findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the drawer layout to closed after clicking a menu item.
	 */
	private void closeDrawerLayout() {
		DrawerLayout mDrawerLayout = (DrawerLayout) mainActivity.findViewById(R.id.drawer_layout);
		ListView mDrawerList = (ListView) mainActivity.findViewById(R.id.left_drawer);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * position must lie in 0 to 7, the range of MenuFragment.AppMenu. The lastSelected parameter
	 * shadows the field.
	 */
	private void selectItem(final int position, final int lastSelected) {
		
		// Update the headline
		TextView headlineTxtView = (TextView) mainActivity.findViewById(R.id.headlineTxt);
		int resourceId = MenuFragment.AppMenu.values()[position].getResourceId();
		headlineTxtView.setText(mainActivity.getString(resourceId));

		// Highlight the selected item
		ListView mDrawerList = (ListView) mainActivity.findViewById(R.id.left_drawer);
		mDrawerList.setItemChecked(position, true);

		// Show fragment
		DrawerLayout mDrawerLayout = (DrawerLayout) mainActivity.findViewById(R.id.drawer_layout);
		// setDrawerListener replaces any listener from an earlier call, so only the latest
		// selection switches fragments on close.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				showFragment(position, lastSelected);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		mDrawerLayout.closeDrawer(mDrawerList);
		// With equal positions, as in the constructor's selectItem(4, 4), the fragment is shown
		// without waiting for the close callback.
		if (lastSelected == position) {
			showFragment(position, lastSelected);
		}
	}

	private void showFragment(final int position, final int lastSelected) {
		FragmentManager fragmentManager = mainActivity
				.getSupportFragmentManager();

		Fragment f = getFragment(position);
		// A tagged fragment already exists, so the previous one is hidden and this one shown in
		// one transaction. A fragment must exist under the lastSelected tag here, since it is used
		// without a null check.
		if (f != null) {
			// Fragment already initialized
			LogUtils.LOGD("FRAGMENTS", "show fragment: " + f.getTag());
			// hide last selected fragment
			Fragment lastSelectedFragment = getFragment(lastSelected);
			LogUtils.LOGD("FRAGMENTS",
					"hide last selected fragment: " + lastSelectedFragment.getTag());
			fragmentManager.beginTransaction().hide(lastSelectedFragment)
					.show(f).commit();
		} else {
			// Position 3 gets the preloaded map fragment if ready; every other position gets a
			// MenuFragment that reads the position set below.
			if (position == MenuFragment.AppMenu.ITEM_3.ordinal()) {
				f = mapFragment != null ? mapFragment : new SkateMapFragment();
			}else{
				// Create a new fragment and add arguments
				f = new MenuFragment();
			}
			Bundle args = new Bundle();
			args.putInt(MenuFragment.MENU_ITEM_POSITION, position);
			f.setArguments(args);

			// Add the fragment tagged with its position
			LogUtils.LOGD("FRAGMENTS", "add fragment with tag: " + position);
			// The tag is the position as a string, for example "3", which getFragment and
			// MenuFragment.onAttach parse back.
			fragmentManager.beginTransaction()
					.add(R.id.content_frame, f, Integer.toString(position))
					.commit();

			// Hide last selected fragment
			if (lastSelected != position) {
				Fragment lastSelectedFragment = getFragment(lastSelected);
				if (lastSelectedFragment != null) {
					LogUtils.LOGD("FRAGMENTS",
							"hide last selected fragment: "
									+ lastSelectedFragment.getTag());
					fragmentManager.beginTransaction()
							.hide(lastSelectedFragment).commit();
				}
			}
		}
	}

	/**
	 * Returns null when nothing was added under that position's tag.
	 */
	public Fragment getFragment(int position) {
		return mainActivity.getSupportFragmentManager().findFragmentByTag(
				Integer.toString(position));
	}
}
