/*
 * The app's main screen. When Preferences hold no user it only opens the login screen and waits
 * for its result; otherwise it builds the drawer, starts location handling and a notification poll
 * that repeats on the main thread. Results from other screens either reload the opened spot lists
 * and the map, or clear the stored user and restart the screen. Between onStart and onStop it is
 * registered with the EventBus, and onEvent fills spot lists, keeps notifications and applies like
 * counts. One banner view serves as progress and error message: showProgress and showError slide
 * it in, and hideProgress fades it out.
 */
package com.brinodex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.cache.CacheImpl;
import com.brinodex.general.GeneralActivity;
import com.brinodex.inappbilling.util.InAppBilling;
import com.brinodex.location.LocationHandler2;
import com.brinodex.login.LoginActivity;
import com.brinodex.menu.MenuAdapter;
import com.brinodex.menu.MenuClickListener;
import com.brinodex.menu.MenuFragment;
import com.brinodex.menu.SkateMapFragment;
import com.brinodex.notification.Notification;
import com.brinodex.notification.NotificationActivity;
import com.brinodex.notification.NotificationTask;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.Spot;
import com.brinodex.spotlist.SpotListAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	/**
	 * onActivityResult uses this code to tell the login screen's answer apart from the codes in
	 * Properties.
	 */
	private static final int REQUEST_CODE_LOGIN = 1000;

	/**
	 * Set only after a stored user is found, so it stays null on the instance that opens the login
	 * screen.
	 */
	public InAppBilling inAppBilling;
	/**
	 * Reached by reloadSpots and spotListAdapter, which ask it for a fragment by the AppMenu
	 * ordinal and treat null as a screen not opened yet.
	 */
	private MenuClickListener menuClickListener;
	private NotificationTask notificationTask;
	/**
	 * Stays null until the first NOTIFICATIONS event, so a tap on the notifications button before
	 * then passes a null extra.
	 */
	private ArrayList<Notification> notifications;

	// Comm is an AsyncTask that touches views, so the notification task runs on the main thread.
	private final Handler handler = new Handler();
	/**
	 * After each run the runnable posts itself again, so the poll repeats every
	 * NotificationTask.DELAY until onDestroy removes it.
	 */
	private final Runnable notificationRunner = new Runnable() {
		@Override
		public void run() {
			notificationTask.run();
			handler.postDelayed(this, NotificationTask.DELAY);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The early return skips the layout, billing, drawer, location and poll, so the only thing
		// left for this instance is onActivityResult.
		if (new Preferences(this).getCurrentUser() == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
			return;
		}
		setContentView(R.layout.activity_main);
		inAppBilling = new InAppBilling(this);

		// One drawer label per AppMenu value, in the enum's declaration order, read from that
		// value's string resource.
		List<String> names = new ArrayList<String>();
		for (MenuFragment.AppMenu item : MenuFragment.AppMenu.values()) {
			names.add(getString(item.getResourceId()));
		}
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new MenuAdapter(this, names));
		menuClickListener = new MenuClickListener(this, savedInstanceState);
		drawerList.setOnItemClickListener(menuClickListener);

		new LocationHandler2(this);
		notificationTask = new NotificationTask(this);
		// post, not postDelayed: the first poll runs as soon as the main looper is free after
		// onCreate, not after a full delay.
		handler.post(notificationRunner);

		findViewById(R.id.notificationsBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
				// The ArrayList travels as a Serializable extra, and NotificationActivity reads it
				// back as one.
				intent.putExtra("notifications", notifications);
				startActivity(intent);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The drawer header shows the stored user, which Edit profile may have changed
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		// The drawer is missing on the instance that returned early before setContentView, so it
		// is skipped there.
		if (drawerList != null) {
			((MenuAdapter) drawerList.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Without this the handler would keep posting the runnable and polling after the screen is
		// gone. On the login path nothing was posted, and the call does nothing.
		handler.removeCallbacks(notificationRunner);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the login returns, this instance has set nothing up, so it always finishes.
		if (requestCode == REQUEST_CODE_LOGIN) {
			// Start over with the logged in user, or leave if the login was cancelled
			if (resultCode == RESULT_OK) {
				// The new instance finds the user that the login stored and builds the full
				// screen.
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		} else if ((requestCode == Properties.REQUEST_CODE_ADD_SPOT
				|| requestCode == Properties.REQUEST_CODE_FILTERING) && resultCode == RESULT_OK) {
			// Only a confirmed add or filter change reloads; a cancelled screen leaves the lists
			// as they are.
			reloadSpots();
		} else if (requestCode == Properties.REQUEST_CODE_GENERAL
				&& resultCode == GeneralActivity.RESULT_LOGOUT) {
			// The user must be cleared before the new instance starts, because its onCreate checks
			// for a stored user and opens the login screen when there is none.
			new Preferences(this).clearCurrentUser();
			// A new main screen without a user shows the login screen
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/**
	 * Reloads the spot lists and the map that have been opened.
	 */
	private void reloadSpots() {
		// ITEM_4 and ITEM_2 are reloaded only if their fragments exist; one not opened yet loads
		// its spots when it is first attached.
		Fragment latest = menuClickListener.getFragment(MenuFragment.AppMenu.ITEM_4.ordinal());
		if (latest != null) {
			// MenuFragment loads its spots when attached
			latest.onAttach(this);
		}
		Fragment nearby = menuClickListener.getFragment(MenuFragment.AppMenu.ITEM_2.ordinal());
		if (nearby != null) {
			nearby.onAttach(this);
		}
		// The cast requires the ITEM_3 fragment to be a SkateMapFragment.
		SkateMapFragment map = (SkateMapFragment) menuClickListener.getFragment(MenuFragment.AppMenu.ITEM_3.ordinal());
		if (map != null) {
			map.refreshMap();
		}
	}

	public void loadAdMobFullscreen() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showProgress(String headline, String message) {
		showProgress(headline, message, false);
	}

	/**
	 * Same banner as showProgress, but with white text on the error colour.
	 */
	public void showError(String headline, String message) {
		showProgress(headline, message, true);
	}

	/**
	 * Colours are set on every call because one view serves both states. Without that, white error
	 * text would carry over onto a normal progress message.
	 */
	private void showProgress(String headline, String message, boolean error) {
		View progressView = findViewById(R.id.progressView);
		if (progressView != null) {
			((TextView) progressView.findViewById(R.id.progressHeadlineTxt)).setText(headline);
			((TextView) progressView.findViewById(R.id.progressMessageTxt)).setText(message);
			// Undoes hideProgress, which fades the view to alpha 0 but leaves it VISIBLE.
			progressView.setAlpha(1f);
			if (error) {
				((TextView) progressView.findViewById(R.id.progressHeadlineTxt)).setTextColor(Color.WHITE);
				((TextView) progressView.findViewById(R.id.progressMessageTxt)).setTextColor(Color.WHITE);
				progressView.setBackgroundColor(getResources().getColor(R.color.skatespotserror));
			} else {
				((TextView) progressView.findViewById(R.id.progressHeadlineTxt)).setTextColor(getResources().getColor(R.color.skatespotsblue));
				((TextView) progressView.findViewById(R.id.progressMessageTxt)).setTextColor(getResources().getColor(R.color.skatespotstextgray));
				progressView.setBackgroundColor(Color.WHITE);
			}
			progressView.setVisibility(View.VISIBLE);
			// Slides the banner 112 pixels down. hideProgress animates it back to 0 together with
			// the fade.
			progressView.animate().translationY(112);
		}
	}

	public void hideProgress() {
		View progressView = findViewById(R.id.progressView);
		if (progressView != null) {
			progressView.animate().translationY(0).alpha(0f);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration spans onStart to onStop, so events posted while the screen is stopped never
		// reach onEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@SuppressWarnings("unchecked")
	public void onEvent(EventMessage eventMsg) {
		if (eventMsg.getType() == DATATYPE.LATEST_SPOTS || eventMsg.getType() == DATATYPE.CLOSEST_SPOTS) {
			// LATEST_SPOTS fills the ITEM_4 list and CLOSEST_SPOTS fills ITEM_2.
			MenuFragment.AppMenu item = eventMsg.getType() == DATATYPE.LATEST_SPOTS
					? MenuFragment.AppMenu.ITEM_4 : MenuFragment.AppMenu.ITEM_2;
			SpotListAdapter adapter = spotListAdapter(item);
			if (adapter != null) {
				// Clearing and then adding replaces all rows. If the list has not been opened, the
				// data is dropped, but the banner is still hidden.
				adapter.clear();
				adapter.addAll((List<Spot>) eventMsg.getData());
			}
			hideProgress();
		} else if (eventMsg.getType() == DATATYPE.NOTIFICATIONS) {
			// The copy is an ArrayList whatever list type the event carried, so it can be passed
			// as a Serializable extra.
			notifications = new ArrayList<Notification>((List<Notification>) eventMsg.getData());
		} else if (eventMsg.getType() == DATATYPE.LIKE) {
			// Comm answers a like as "<count>,<spotId>"; the count is -1 when the server has no such spot
			String[] like = ((String) eventMsg.getData()).split(",");
			// For example, "3,17" sets 3 likes on spot "17", while "-1,17" returns before the
			// cache is touched.
			int likesCount = Integer.parseInt(like[0]);
			if (likesCount < 0) {
				return;
			}
			// The cached spot is updated first; then every row in each opened list whose gId
			// matches gets the same count, duplicates included.
			CacheImpl.INSTANCE.getSpot(like[1]).setLikesCount(likesCount);
			for (MenuFragment.AppMenu item : new MenuFragment.AppMenu[] {MenuFragment.AppMenu.ITEM_4, MenuFragment.AppMenu.ITEM_2}) {
				SpotListAdapter adapter = spotListAdapter(item);
				if (adapter == null) {
					continue;
				}
				for (int i = 0; i < adapter.getCount(); i++) {
					// a list loaded from the server may hold its own copy of the spot
					if (adapter.getItem(i).getgId().equals(like[1])) {
						adapter.getItem(i).setLikesCount(likesCount);
					}
				}
				// Each opened list is redrawn once, even when none of its rows matched.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** The adapter of a spot list that has been opened, or null. */
	private SpotListAdapter spotListAdapter(MenuFragment.AppMenu item) {
		// getView is null before the fragment's view is created and after it is destroyed, and a
		// list cannot be reached in either case.
		Fragment fragment = menuClickListener.getFragment(item.ordinal());
		if (fragment == null || fragment.getView() == null) {
			return null;
		}
		// The fragment's layout must hold a ListView with id spotList whose adapter is a
		// SpotListAdapter.
		return (SpotListAdapter) ((ListView) fragment.getView().findViewById(R.id.spotList)).getAdapter();
	}
}
