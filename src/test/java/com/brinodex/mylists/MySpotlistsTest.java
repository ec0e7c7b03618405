/*
 * Tests the screens for a user's spot lists against the server at Properties.SERVER_URL. Each test
 * logs in as a sample user, builds activities with Robolectric and checks both the rows on screen
 * and what serverGet returns. A screen started for a result is picked up by open and given its
 * result by returnTo, because Robolectric does not link the activities it builds. assertRows polls
 * until a list shows the expected rows, and swipeAndTap imitates a finger swipe to reveal a row's
 * menu buttons. Several tests change server data such as lists, bookmarks and spots.
 */
package com.brinodex.mylists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.AppTestCase;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.mylists.swipemenulistview.SwipeMenuLayout;
import com.brinodex.spot.SpotActivity;
import com.brinodex.spot.bookmark.AddBookmarkActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The overview of the user's lists, a list's spots, and the swipe buttons of both. */
public class MySpotlistsTest extends AppTestCase {

	/**
	 * Text views read for each overview row, list name then spot count, which rows joins as
	 * "name|count".
	 */
	private static final int[] LIST_ROW = {R.id.spotlistNameTxt, R.id.spotlistCountTxt};
	/**
	 * Five text views per spot row, joined in this order: name, bust, best time, likes, comments.
	 */
	private static final int[] SPOT_ROW = {R.id.mySpotlistItemNameTxt, R.id.mySpotlistItemBustTxt,
			R.id.mySpotlistItemBestTimeTxt, R.id.mySpotlistItemLikesTxt, R.id.mySpotlistCommentsTxt};

	@Test
	public void overviewCountsMySpotsFavoritesAndOwnListsAndOpensAList() {
		loginAs("bob@example.com", "kickflip");
		MySpotlistsActivity overview = Robolectric.buildActivity(MySpotlistsActivity.class).setup().get();
		ListView lists = overview.findViewById(R.id.mySpotLists2);
		// Bob's overview shows the two built-in lists first, then his own lists, one row per line.
		assertRows("My spots|4 spots\nFavorites|1 spots\nBest ledges|1 spots\n", lists, LIST_ROW);

		// Position 2 is the first list Bob made, after the two built-in rows.
		lists.performItemClick(null, 2, 2);
		Activity list = open(overview, MySpotlistActivity.class);
		assertEquals("Best ledges", ((TextView) list.findViewById(R.id.mySpotslistNameTxt)).getText().toString());
		assertRows("Eriksberg Ledges\n", list.findViewById(R.id.mySpotlistListView), R.id.mySpotlistItemNameTxt);
	}

	@Test
	public void createRenameAndDeleteAList() {
		loginAsAlice();
		// This query returns only the lists Alice created. The later size check of 2 therefore
		// counts Summer trip and Parks, without the built-in rows.
		String lists = "Dataservice/GetUserCats?userId=1";
		MySpotlistsActivity overview = Robolectric.buildActivity(MySpotlistsActivity.class).setup().get();
		ListView listView = overview.findViewById(R.id.mySpotLists2);
		assertRows("My spots\nFavorites\nSummer trip\n", listView, R.id.spotlistNameTxt);

		overview.findViewById(R.id.addListTxt).performClick();
		Activity add = open(overview, AddSpotlistActivity.class);
		// Creating with the name box empty must show a toast and leave the screen open.
		add.findViewById(R.id.createSpotListBtn).performClick();
		assertEquals("You need to enter a name", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.spotlistNameEdt)).setText("Parks");
		add.findViewById(R.id.createSpotListBtn).performClick();
		// returnTo waits for the add screen to finish and passes its result back, after which the
		// overview shows the new row.
		returnTo(overview, add);
		assertRows("My spots\nFavorites\nSummer trip\nParks\n", listView, R.id.spotlistNameTxt);
		// Comm's requests run one after another: an empty-named list would be on the server by now
		assertEquals(2, JsonParser.parseString(serverGet(lists)).getAsJsonArray().size());
		// The new list reaches the server under the name typed in.
		assertTrue(serverGet(lists).contains("\"ListName\":\"Parks\""));

		// Row 3 is the new list, after My spots, Favorites and Summer trip.
		swipeAndTap(listView, 3, "Edit");
		Activity edit = open(overview, EditSpotlistActivity.class);
		((EditText) edit.findViewById(R.id.spotlistNameEdt)).setText("Skateparks");
		edit.findViewById(R.id.editSpotListBtn).performClick();
		returnTo(overview, edit);
		assertRows("My spots\nFavorites\nSummer trip\nSkateparks\n", listView, R.id.spotlistNameTxt);
		assertTrue(serverGet(lists).contains("\"ListName\":\"Skateparks\""));

		// Delete needs no extra screen: the row goes at once, while the server change is waited
		// for separately.
		swipeAndTap(listView, 3, "Delete");
		assertRows("My spots\nFavorites\nSummer trip\n", listView, R.id.spotlistNameTxt);
		waitUntil("the list deleted on the server", () -> !serverGet(lists).contains("Skateparks"));
		// Only the deleted list leaves the server; the other list Alice made remains.
		assertTrue(serverGet(lists).contains("Summer trip"));
	}

	@Test
	public void aListShowsEachSpotAndOpensItsPage() throws Exception {
		// the sample spots' images are not on the server: add a spot with an uploaded image to the list
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A small blank JPEG gives the server a real image to store.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		HttpURLConnection upload = (HttpURLConnection) new URL(Properties.SERVER_URL + "upload.aspx").openConnection();
		upload.setDoOutput(true);
		// The body is multipart by hand. The header names the boundary with four leading dashes,
		// each part line adds two more (six in all), and the closing line adds two trailing
		// dashes.
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=----skatespots");
		try (OutputStream out = upload.getOutputStream()) {
			out.write("------skatespots\r\nContent-Disposition: form-data; name=\"file\"; filename=\"c.jpg\"\r\n\r\n".getBytes());
			jpg.writeTo(out);
			out.write("\r\n------skatespots--\r\n".getBytes());
		}
		// The upload's response body is passed on as the imageGuid of the spot added next.
		String image = new String(upload.getInputStream().readAllBytes());
		serverGet("dataservice/AddSpotV2?userId=2&name=Slappy+Curb&bust=middle&bestTime=weekdays&categories=Street"
				+ "&latitude=57.7&longitude=11.9&imageGuid=" + image);
		// This bookmarks spot 9 into list 1, Summer trip. The expected rows below show Slappy
		// Curb, the spot just added, as that list's third entry.
		serverGet("dataservice/AddBookmarkToCat?spotId=9&catid=1");
		loginAsAlice();

		Activity list = openSummerTrip();
		ListView listView = list.findViewById(R.id.mySpotlistListView);
		// "1 like" against "0 likes" checks both singular and plural, and the bust and best time
		// values get words added to them.
		assertRows("Heden Bowl|Low bust|Anytime best time|1 like|1 comment\n"
				+ "Kviberg DIY|Low bust|Anytime best time|0 likes|0 comments\n"
				+ "Slappy Curb|Medium bust|Weekdays best time|0 likes|0 comments\n", listView, SPOT_ROW);
		// Advancing the main looper by a second lets queued image loads start before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only the added spot has an image on the server, so row 2 gets a drawable while row 0
		// stays empty.
		waitUntil("the spot's image", () -> image(listView, 2).getDrawable() != null);
		assertNull(image(listView, 0).getDrawable());

		listView.performItemClick(null, 0, 0);
		// The tap starts SpotActivity directly, not for a result.
		Activity spot = Robolectric.buildActivity(SpotActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Heden Bowl", ((TextView) spot.findViewById(R.id.spotNameTxt)).getText().toString());
	}

	@Test
	public void moveASpotToAnotherListAndDeleteOneFromTheList() {
		loginAsAlice();
		// A second list made by Alice is added on the server before the screen opens, giving the
		// move a target.
		serverGet("DataService/AddCat?userId=1&catname=Parks");
		Activity list = openSummerTrip();
		ListView listView = list.findViewById(R.id.mySpotlistListView);
		assertRows("Heden Bowl\nKviberg DIY\n", listView, R.id.mySpotlistItemNameTxt);

		swipeAndTap(listView, 0, "Move");
		// Move opens the bookmark screen, which lists the lists Alice made as targets.
		Activity move = open(list, AddBookmarkActivity.class);
		ListView targets = move.findViewById(R.id.addBookmarkListView);
		assertRows("Summer trip\nParks\n", targets, R.id.spotlistNameTxt);
		// Position 1 is Parks. Once the screen finishes and returns, the spot leaves the list on
		// screen.
		targets.performItemClick(null, 1, 1);
		returnTo(list, move);
		assertRows("Kviberg DIY\n", listView, R.id.mySpotlistItemNameTxt);
		// On the server, Heden Bowl is now in list 3 and no longer in list 1.
		assertTrue(serverGet("DataService/GetListSpots?listId=3").contains("Heden Bowl"));
		assertFalse(serverGet("DataService/GetListSpots?listId=1").contains("Heden Bowl"));

		swipeAndTap(listView, 0, "Delete");
		assertRows("", listView, R.id.mySpotlistItemNameTxt);
		// Once the delete arrives, the server answers "[]" for the now empty list.
		waitUntil("the spot removed on the server", () -> serverGet("DataService/GetListSpots?listId=1").equals("[]"));
	}

	@Test
	public void deleteASpotFromFavorites() {
		loginAsAlice();
		// Position 1 is Favorites. Waiting for "Favorites|2 spots" ensures the counts have loaded
		// before the tap.
		Activity list = openFromOverview(1, "Favorites|2 spots");
		ListView listView = list.findViewById(R.id.mySpotlistListView);
		assertRows("Kviberg DIY\nHeden Bowl\n", listView, R.id.mySpotlistItemNameTxt);

		swipeAndTap(listView, 0, "Delete");
		assertRows("Heden Bowl\n", listView, R.id.mySpotlistItemNameTxt);
	}

	@Test
	public void aFavoriteDeletedStaysGoneOnTheServer() {
		loginAsAlice();
		String favorites = "Dataservice/GetMyBookmarkedSpots?userId=1";
		Activity list = openFromOverview(1, "Favorites|2 spots");
		swipeAndTap(list.findViewById(R.id.mySpotlistListView), 0, "Delete");
		waitUntil("the favorite removed on the server", () -> !serverGet(favorites).contains("Kviberg DIY"));
		assertTrue(serverGet(favorites).contains("Heden Bowl"));
	}

	@Test
	public void aSpotDeletedFromMySpotsIsGoneOnTheServer() {
		loginAsAlice();
		String mySpots = "Dataservice/GetMySpots?userId=1";
		// The count is read from the server first, so the test holds whatever number of spots
		// exists. The overview row must show that same count, and one delete must lower it by
		// exactly one.
		int count = JsonParser.parseString(serverGet(mySpots)).getAsJsonArray().size();
		Activity list = openFromOverview(0, "My spots|" + count + " spots");
		swipeAndTap(list.findViewById(R.id.mySpotlistListView), 0, "Delete");
		waitUntil("the spot deleted on the server", () -> JsonParser.parseString(serverGet(mySpots)).getAsJsonArray().size() == count - 1);
	}

	/** Alice's list "Summer trip" (id 1), opened with the extras the overview puts. */
	private Activity openSummerTrip() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySpotlistActivity.class);
		// All three extras are passed as strings, the list id included.
		intent.putExtra("spotListId", "1");
		intent.putExtra("listName", "Summer trip");
		intent.putExtra("listType", "USER_CREATED");
		return Robolectric.buildActivity(MySpotlistActivity.class, intent).setup().get();
	}

	private Activity openFromOverview(int position, String row) {
		MySpotlistsActivity overview = Robolectric.buildActivity(MySpotlistsActivity.class).setup().get();
		ListView lists = overview.findViewById(R.id.mySpotLists2);
		// Waiting for the row text first ensures the counts have loaded before the click.
		waitUntil(row, () -> rows(lists, LIST_ROW).contains(row));
		lists.performItemClick(null, position, position);
		return open(overview, MySpotlistActivity.class);
	}

	private static ImageView image(ListView listView, int i) {
		// getChildAt indexes the views laid out on screen, not adapter positions, so i matches a
		// position only for a visible row of an unscrolled list.
		return listView.getChildAt(i).findViewById(R.id.mySpotlistItemImg);
	}

	private static String rows(ListView listView, int... ids) {
		StringBuilder rows = new StringBuilder();
		// Each adapter row is inflated fresh. The texts of the given ids are joined with "|",
		// leading with the first id's text, and each row ends with a newline, for example
		// "Favorites|1 spots\n". An empty list gives "".
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			for (int id : ids) {
				rows.append(id == ids[0] ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			}
			rows.append("\n");
		}
		return rows.toString();
	}

	/** Waits until the list shows the rows (the server answers on other threads), then compares them. */
	private static void assertRows(String expected, ListView listView, int... ids) {
		try {
			// waitUntil throws AssertionError when it gives up. Catching it and comparing once
			// more gives a failure that shows the expected and actual rows.
			waitUntil(expected, () -> rows(listView, ids).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, rows(listView, ids));
		}
	}

	/** Swipes row i open as a finger does, then taps its button. */
	private static void swipeAndTap(ListView listView, int i, String button) {
		// A second of pending main-looper work is run first, so the rows are laid out before
		// getChildAt and getTop are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SwipeMenuLayout row = (SwipeMenuLayout) listView.getChildAt(i);
		// The touch starts 20 px in from the list's right edge, at the row's vertical centre.
		int x = listView.getWidth() - 20, y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves, 10 ms apart, drag left 40, 80, 120 and 160 px. The up event lands 200 px
		// left after 50 ms, a swipe the row must take as opening its menu.
		for (int step = 1; step <= 4; step++) {
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 200, y, 0));
		assertTrue(row.isOpen());
		ArrayList<View> buttons = new ArrayList<>();
		// The menu button is found by its text and the first match is tapped. get(0) throws if no
		// view in the row shows that text.
		row.findViewsWithText(buttons, button, View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}

	private static <T extends Activity> T open(Activity caller, Class<T> screen) {
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		// The started screen's class is checked before building, because buildActivity would build
		// the requested class whatever the intent names.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void returnTo(Activity caller, Activity callee) {
		// The callee's own starting intent tells Robolectric which earlier request the result
		// answers.
		waitUntil(callee.getLocalClassName() + " to finish", callee::isFinishing);
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}
}
