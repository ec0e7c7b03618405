package com.brinodex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.cache.CacheImpl;
import com.brinodex.filter.CategoryFilters;
import com.brinodex.location.CurrentLocation;
import com.brinodex.user.User;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.SpotServer;

/**
 * Runs the app under Robolectric against the server stand-in, which starts on a free loopback port
 * before the app's Properties read server.url. Each test starts from the sample data, with empty caches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Static, so the server starts once, when the class loads, before any test or app code runs.
	 */
	protected static final SpotServer server = startServer();

	private static SpotServer startServer() {
		// Port 0 lets the system pick a free port. It is closed again so the server can bind it;
		// another process could take it in between.
		try (ServerSocket socket = new ServerSocket(0)) {
			int port = socket.getLocalPort();
			socket.close();
			// Must be set before the Properties class is first loaded, since that is when it reads
			// server.url.
			System.setProperty("server.url", "http://127.0.0.1:" + port + "/");
			return SpotServer.start(port, "stubs/server/sample-data.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void resetAppState() throws Exception {
		// The sample data is restored first. Then the static singletons are cleared, so no cache,
		// filter, location or subscriber carries over from an earlier test.
		server.reset();
		CacheImpl.INSTANCE = newInstance(CacheImpl.class);
		setStatic(CategoryFilters.class, "instance", null);
		setStatic(CurrentLocation.class, "currentLocation", null);
		setStatic(EventBus.class, "defaultInstance", null);
	}

	/** Logs the user in as the login screen leaves it: the user of GetUserV2 stored in Preferences. */
	protected User loginAs(String email, String password) {
		// AppLogin's Data is the user id, or "-1" for wrong credentials. Email and password are
		// not URL-encoded, so they must not contain '&', '=' or spaces.
		String userId = JsonParser.parseString(serverGet("dataservice/AppLogin?email=" + email + "&password=" + password))
				.getAsJsonObject().get("Data").getAsString();
		User user = new Gson().fromJson(serverGet("dataservice/GetUserV2?userId=" + userId), User.class);
		new Preferences(RuntimeEnvironment.getApplication()).setCurrentUser(user);
		return user;
	}

	protected User loginAsAlice() {
		return loginAs("alice@example.com", "skate123");
	}

	/** A GPS fix, as the phone's LocationManager gives it to the app's listeners. */
	protected void setLocation(double latitude, double longitude) {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
	}

	/**
	 * Runs the main looper, letting the clock go on as on a phone, until the condition holds; the server answers
	 * on other threads, and Picasso hands its images over after a delay.
	 */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Gives up after 15 s of real time. Each round advances the main looper 10 ms and sleeps
		// 10 ms so server threads can answer.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and polling goes on until the condition holds or
				// time runs out.
				Thread.currentThread().interrupt();
			}
		}
		fail("Timed out waiting for " + what);
	}

	/** Chooses a drawer item as the user does; the drawer slides open and shut frame by frame, as nothing draws here. */
	protected static void chooseDrawerItem(MainActivity activity, int position) {
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		drawerLayout.openDrawer(drawer);
		slide(drawerLayout);
		// The row view is built fresh for the click, and position doubles as the item id.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		slide(drawerLayout);
	}

	private static void slide(DrawerLayout drawerLayout) {
		// 60 frames of 16 ms, about 0.96 s of looper time, enough for the drawer to finish moving.
		for (int i = 0; i < 60; i++) {
			drawerLayout.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Asks the server stand-in directly, to see what the app stored there. */
	protected static String serverGet(String pathAndQuery) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Properties.SERVER_URL + pathAndQuery).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The type needs a no-argument constructor; a private one is accepted.
	 */
	private static <T> T newInstance(Class<T> type) throws Exception {
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
