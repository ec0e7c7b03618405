/*
 * Tests the main screen end to end under Robolectric. Most tests log the sample user in, start
 * MainActivity, and wait until the Recently added list has rows. They then drive the drawer, rows,
 * map markers and child screens, and check the text shown, the intents started and what the test
 * server stored. Child screens are built from the intents their parent recorded, and their results
 * are handed back with receiveResult. List fragments are found by their tag, the drawer position
 * written as a string.
 */
package com.brinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brinodex.filter.FilterActivity;
import com.brinodex.general.GeneralActivity;
import com.brinodex.general.GeneralWebViewActivity;
import com.brinodex.login.LoginActivity;
import com.brinodex.mylists.MySpotlistsActivity;
import com.brinodex.notification.Notification;
import com.brinodex.notification.NotificationActivity;
import com.brinodex.search.SearchActivity;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.brinodex.spot.addspot.AddSpotActivity;
import com.brinodex.user.UserActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestCase {

	/**
	 * Latitude and longitude used as the phone's fix. The sample spot with id "1" is expected to
	 * be the nearest to it.
	 */
	private static final double[] GOTHIA = {57.6968, 11.9892};

	/** The start screen once Recently added has its rows. */
	private MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Spots arrive from the server on another thread, so the list is polled until it has rows.
		waitUntil("recently added", () -> list(a, "4").getCount() > 0);
		return a;
	}

	private static ListView list(MainActivity a, String fragmentTag) {
		// Throws if no fragment has that tag yet or its view is not created, so it is used only
		// after the screen was chosen.
		return (ListView) a.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(R.id.spotList);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so its text can be read without a
		// layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private static Intent started(Activity activity, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so repeated calls check started
		// screens in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String spotId(Intent intent) {
		return ((Spot) intent.getParcelableExtra("spot")).getgId();
	}

	private static GoogleMap map(MainActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).getMap();
	}

	@Test
	public void logOutFromGeneralShowsTheLoginScreen() {
		loginAsAlice();
		MainActivity a = start();
		// Position 7 opens GeneralActivity.
		chooseDrawerItem(a, 7);
		Intent general = started(a, GeneralActivity.class);
		GeneralActivity g = Robolectric.buildActivity(GeneralActivity.class, general).setup().get();
		g.findViewById(R.id.logoutBtn).performClick();
		// Hands the logout result back to the main screen, which clears the user and starts itself
		// again.
		shadowOf(a).receiveResult(general, shadowOf(g).getResultCode(), null);

		assertNull(new Preferences(a).getCurrentUser());
		// The restarted main screen has no user, so the next thing it starts must be the login
		// screen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, started(a, MainActivity.class)).setup().get();
		started(again, LoginActivity.class);
	}

	@Test
	public void recentlyAddedListsNewestSpotsAndOpensTheTappedOne() {
		loginAsAlice();
		MainActivity a = start();
		ListView list = list(a, "4");
		// The sample data holds one spot that this user may not see.
		assertEquals(7, list.getCount()); // Carla's secret spot stays hidden
		assertEquals("Fryshuset", text(row(list, 0), R.id.spotNameTxt));
		View gothia = row(list, 6);
		assertEquals("Gothia Stairs", text(gothia, R.id.spotNameTxt));
		assertEquals("Mässans gata", text(gothia, R.id.spotAddressTxt));
		// Likes and comments share one line, each with its count and a singular or plural word.
		assertEquals("1 like \u2022 2 comments", text(gothia, R.id.spotLikesCountTxt));

		gothia.performClick();
		Intent intent = started(a, SpotActivity.class);
		// The tapped row's Spot, sent as the "spot" parcelable, has id "1".
		assertEquals("1", spotId(intent));
		SpotActivity spot = Robolectric.buildActivity(SpotActivity.class, intent).setup().get();
		assertEquals("Gothia Stairs", text(spot.getWindow().getDecorView(), R.id.spotNameTxt));
	}

	@Test
	public void nearbyListsNearestSpotsFirstWithBustAndBestTime() {
		loginAsAlice();
		MainActivity a = start();
		// The fix is set before Nearby is chosen, so that list is requested with a position.
		setLocation(57.7030, 11.9780); // at Heden Bowl
		chooseDrawerItem(a, 2);
		waitUntil("nearby", () -> list(a, "2").getCount() > 0);

		assertEquals("Nearby spots", text(a.getWindow().getDecorView(), R.id.headlineTxt));
		View first = row(list(a, "2"), 0);
		assertEquals("Heden Bowl", text(first, R.id.spotNameTxt));
		// For Nearby, the address line shows bust level and best time instead, ending in a space.
		assertEquals("Low bust \u2022 Anytime spot ", text(first, R.id.spotAddressTxt));
		View second = row(list(a, "2"), 1);
		assertEquals("Gothia Stairs", text(second, R.id.spotNameTxt));
		assertEquals("High bust \u2022 Weekends spot ", text(second, R.id.spotAddressTxt));
	}

	@Test
	public void tabletWithoutMobileRadioAndWifiOffShowsNoInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network info and Wi-Fi off, startup must show the no-internet banner
		// instead of loading.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // Wi-Fi is off
		loginAsAlice();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("No internet connection", text(a, R.id.progressHeadlineTxt));
	}

	@Test
	public void nearbyWithoutALocationFixShowsTheErrorBanner() {
		loginAsAlice();
		MainActivity a = start();
		chooseDrawerItem(a, 2);
		// Without a location fix, Nearby shows the error banner and leaves it visible.
		assertEquals("Could not find your location", text(a.getWindow().getDecorView(), R.id.progressHeadlineTxt));
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressView).getVisibility());
	}

	@Test
	public void mapShowsPinsWithPopupOpensSpotAndRefreshesAroundTheCameraCentre() {
		loginAsAlice();
		MainActivity a = start();
		setLocation(GOTHIA[0], GOTHIA[1]);
		chooseDrawerItem(a, 3);
		// Six markers: the skate spots this user may see; shops get no pin.
		waitUntil("pins", () -> map(a).getMarkers().size() == 6); // skate spots Alice may see, no shops
		List<Marker> pins = map(a).getMarkers();
		assertEquals(R.drawable.streetpin, pins.get(0).getIcon().getResourceId()); // Gothia Stairs, nearest
		// A spot in the user's own list gets the favourite park pin instead of a plain one.
		assertEquals(R.drawable.parkpinfav, pins.get(1).getIcon().getResourceId()); // Heden Bowl, in Alice's list

		map(a).clickMarker(pins.get(0));
		View popup = a.findViewById(R.id.mapSpotPopupLayout);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Gothia Stairs", text(popup, R.id.mapSpotNameTxt));
		assertEquals("High bust \u2022 Weekends spot ", text(popup, R.id.mapSpotRow1Txt));
		assertEquals("1 like \u2022 2 comments", text(popup, R.id.mapSpotRow2Txt));
		popup.performClick();
		assertEquals("1", spotId(started(a, SpotActivity.class)));

		// Moving the camera hides the spot popup, and refresh then loads pins around the camera's
		// centre.
		map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(59.3030, 18.1000), 12)); // to Stockholm
		assertEquals(View.GONE, popup.getVisibility());
		a.findViewById(R.id.refreshSkateMapBtn).performClick();
		waitUntil("pins from the camera's centre, Fryshuset nearest", () -> {
			List<Marker> newest = map(a).getMarkers();
			// New pins are added after the old ones, so the new batch's first pin is sixth from
			// the end; the check expects it at the camera's latitude.
			return newest.size() >= 6 && newest.get(newest.size() - 6).getPosition().latitude == 59.3030;
		});
	}

	@Test
	public void filterChangesListsAndMapAndClearBringsAllBack() {
		loginAsAlice();
		MainActivity a = start();
		setLocation(GOTHIA[0], GOTHIA[1]);
		chooseDrawerItem(a, 3);
		waitUntil("pins", () -> map(a).getMarkers().size() == 6);

		a.findViewById(R.id.filterSpotsBtn).performClick();
		Intent filter = started(a, FilterActivity.class);
		FilterActivity f = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
		// Street and stairs together leave two spots, in both the list and on the map.
		f.findViewById(R.id.filterStreetBtn).performClick();
		f.findViewById(R.id.filterStairsBtn).performClick();
		f.findViewById(R.id.applyFiltersBtn).performClick();
		shadowOf(a).receiveResult(filter, shadowOf(f).getResultCode(), null);
		waitUntil("filtered", () -> list(a, "4").getCount() == 2 && map(a).getMarkers().size() == 2);
		assertEquals("Lindholmen Gap", text(row(list(a, "4"), 0), R.id.spotNameTxt));
		assertEquals("Gothia Stairs", text(row(list(a, "4"), 1), R.id.spotNameTxt));

		a.findViewById(R.id.filterSpotsBtn).performClick();
		filter = started(a, FilterActivity.class);
		f = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
		// Clearing and applying brings back all 7 rows and 6 pins.
		f.findViewById(R.id.clearFiltersBtn).performClick();
		f.findViewById(R.id.applyFiltersBtn).performClick();
		shadowOf(a).receiveResult(filter, shadowOf(f).getResultCode(), null);
		waitUntil("all back", () -> list(a, "4").getCount() == 7 && map(a).getMarkers().size() == 6);
	}

	@Test
	public void aSpotTheServerSendsAgainReplacesTheCachedOne() {
		loginAsAlice();
		MainActivity a = start();
		// Another user likes spot 1 directly on the server, so only a fresh copy of that spot
		// shows 2 likes.
		serverGet("DataService/LikeSpot?spotId=1&userId=3"); // Carla likes Gothia Stairs
		setLocation(GOTHIA[0], GOTHIA[1]);
		chooseDrawerItem(a, 2); // Nearby asks the server
		waitUntil("nearby", () -> list(a, "2").getCount() > 0);
		a.findViewById(R.id.filterSpotsBtn).performClick();
		Intent filter = started(a, FilterActivity.class);
		FilterActivity f = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
		// Applying the unchanged filter rebuilds Recently added from the cache, so its row shows 2
		// likes only if the Nearby answer replaced the cached spot.
		f.findViewById(R.id.applyFiltersBtn).performClick(); // the same filter: Recently added comes from the cache
		shadowOf(a).receiveResult(filter, shadowOf(f).getResultCode(), null);
		waitUntil("Carla's like", () -> text(row(list(a, "4"), 6), R.id.spotLikesCountTxt).equals("2 likes \u2022 2 comments"));
	}

	@Test
	public void likeFromAListRowShowsTheServersCountInTheRow() {
		loginAsAlice();
		MainActivity a = start();
		ListView list = list(a, "4");
		// getChildAt needs the laid-out row, because the tap must reach the real view; tapping the
		// likes line sends a like.
		list.getChildAt(0).findViewById(R.id.spotLikesCountTxt).performClick(); // Fryshuset, not liked yet
		waitUntil("like shown", () -> text(list.getChildAt(0), R.id.spotLikesCountTxt).equals("1 like \u2022 0 comments"));
		// The server must now count 1 like on spot 8.
		assertEquals(1, JsonParser.parseString(serverGet("dataservice/GetSpotV2?id=8&userId=1"))
				.getAsJsonObject().get("LikesCount").getAsInt());
	}

	@Test
	public void generalOpensPagesShowsVersionAndWritesSupportMail() {
		// The screen is built without a login; the version line comes from the app's version name
		// and code.
		GeneralActivity g = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		assertEquals("Current version 1.0 (1)", text(g.getWindow().getDecorView(), R.id.currentVersionTxt));
		int[] buttons = {R.id.aboutBtn, R.id.howToUseBtn, R.id.termsOfUseBtn, R.id.privacyPolicyBtn};
		String[] headlines = {"About", "How to use", "Terms of use", "Privacy policy"};
		// Each button opens GeneralWebViewActivity with a headline and a URL ending in its page
		// path.
		String[] pages = {"/about.htm", "/works.htm", "/terms.htm", "/PrivacyPolicy.htm"};
		for (int i = 0; i < buttons.length; i++) {
			g.findViewById(buttons[i]).performClick();
			GeneralWebViewActivity web = Robolectric.buildActivity(GeneralWebViewActivity.class,
					started(g, GeneralWebViewActivity.class)).setup().get();
			assertEquals(headlines[i], text(web.getWindow().getDecorView(), R.id.generalwebViewHeadlineTxt));
			assertTrue(shadowOf((WebView) web.findViewById(R.id.generalWebView)).getLastLoadedUrl().endsWith(pages[i]));
		}
		g.findViewById(R.id.supportMailBtn).performClick();
		Intent mail = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The support mail goes out as ACTION_SEND, with the recipient first in EXTRA_EMAIL.
		assertEquals("support@rollboard.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void notificationsListWhatBobDidAndOpenHimAndTheSpot() {
		loginAsAlice();
		// Another user (id 2) comments on and likes the sample user's spot 4 before the main
		// screen starts.
		serverGet("dataservice/AddComment?spotId=4&userId=2&Text=Nice");
		serverGet("DataService/LikeSpot?spotId=4&userId=2");
		MainActivity a = start();
		Intent[] opened = new Intent[1];
		// Taps until the started intent carries notifications, because the button passes null
		// until the first poll answer arrives; each tap's intent is removed by started.
		waitUntil("notifications", () -> {
			a.findViewById(R.id.notificationsBtn).performClick();
			opened[0] = started(a, NotificationActivity.class);
			return opened[0].getSerializableExtra("notifications") != null;
		});
		NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, opened[0]).setup().get();
		ListView list = (ListView) n.findViewById(R.id.notificationsList);
		View like = row(list, 0);
		// The like comes first and shows the name, action and age in hours.
		assertEquals("Bob liked your spot. 1h", text(like, R.id.notificationTxt));
		assertEquals("Bob added a comment on your spot. 1h", text(row(list, 1), R.id.notificationTxt));

		like.findViewById(R.id.userImg).performClick();
		assertEquals("2", started(n, UserActivity.class).getStringExtra("userId"));
		like.findViewById(R.id.spotImg).performClick();
		// Opening the spot is not immediate, so the test waits until an activity has been started.
		waitUntil("spot", () -> shadowOf(n).peekNextStartedActivity() != null);
		assertEquals("4", spotId(started(n, SpotActivity.class)));
	}

	@Test
	public void notificationFromAServerWestOfUtcShowsItsAge() {
		loginAsAlice();
		// "/Date(<ms>-0500)/" gives milliseconds since the epoch plus an offset. Two hours before
		// now (now − 7,200,000 ms) must read "2h", so the offset must not shift the age.
		String twoHoursAgo = "/Date(" + (System.currentTimeMillis() - 2 * 3600000) + "-0500)/";
		Notification like = new Gson().fromJson("{\"DateCreated\":\"" + twoHoursAgo
				+ "\",\"Type\":\"liked your spot.\",\"Name\":\"Bob\"}", Notification.class);
		NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class,
				new Intent().putExtra("notifications", new ArrayList<>(List.of(like)))).setup().get();
		assertEquals("Bob liked your spot. 2h", text(row((ListView) n.findViewById(R.id.notificationsList), 0), R.id.notificationTxt));
	}

	@Test
	public void drawerHeaderShowsUserAndItemsOpenTheirScreens() {
		loginAsAlice();
		MainActivity a = start();
		ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
		View header = row(drawer, 0);
		// Drawer row 0 is a header with the user's name and location, so menu items start at
		// position 1.
		assertEquals("Alice", text(header, R.id.drawerListUserNameTxt));
		assertEquals("Gothenburg", text(header, R.id.drawerListUserLocationTxt));
		header.findViewById(R.id.searchBtn).performClick();
		started(a, SearchActivity.class);

		chooseDrawerItem(a, 1);
		started(a, MySpotlistsActivity.class);
		chooseDrawerItem(a, 6);
		started(a, AddSpotActivity.class);
		chooseDrawerItem(a, 7);
		started(a, GeneralActivity.class);
		chooseDrawerItem(a, 5);
		assertEquals("Discover spotlights", text(a.getWindow().getDecorView(), R.id.headlineTxt));
		Fragment discover = a.getSupportFragmentManager().findFragmentByTag("5");
		// Choosing position 5 shows its fragment and hides the Recently added one ("4") instead of
		// removing it.
		assertTrue(discover.isVisible() && a.getSupportFragmentManager().findFragmentByTag("4").isHidden());
	}

	@Test
	public void locationListeningStopsAfterFortySecondsWithoutAFix() {
		loginAsAlice();
		MainActivity a = start();
		LocationManager locationManager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Location updates are requested at startup, and with no fix they must stop after 40
		// seconds; 41 seconds of looper time passes that.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().size() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void mapChosenBeforeItsPreloadFinishedShowsThePins() {
		loginAsAlice();
		List<Runnable> held = new ArrayList<>(); // the phone is slow: no background work gets done while the main screen starts
		// Every AsyncTask started while the screen starts is held back, so the map is chosen
		// before any preload has run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		setLocation(GOTHIA[0], GOTHIA[1]);
		chooseDrawerItem(a, 3);
		// The held tasks run only now, and the map must still end up with all six pins.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		waitUntil("pins", () -> map(a).getMarkers().size() == 6);
	}
}
