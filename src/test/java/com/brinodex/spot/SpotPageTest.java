/*
 * Drives the spot page and the screens it opens, end to end, against the test server. Each test
 * logs in as user 1 and sometimes seeds server data through serverGet. It then opens SpotActivity
 * with a Spot fetched as JSON and polls with waitUntil until the page's asynchronous loads have
 * filled its views. Screens the page starts are taken from the shadow's started-activity queue and
 * built with start. Their results go back through receiveResult, so the page's reaction to them
 * can be checked. Intents to SpotActivity pass through a Parcel round trip, as between real
 * screens.
 */
package com.brinodex.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.brinodex.AppTestCase;
import com.brinodex.R;
import com.brinodex.spot.abd.ViewAllAbds;
import com.brinodex.spot.bookmark.AddBookmarkActivity;
import com.brinodex.spot.comments.AddCommentActivity;
import com.brinodex.spot.comments.Comment;
import com.brinodex.spot.comments.ViewAllComments;
import com.brinodex.spot.report.ReportSpotActivity;
import com.brinodex.spot.review.ReviewActivity;
import com.brinodex.user.UserActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class SpotPageTest extends AppTestCase {

	/**
	 * Runs before every test and installs a default EventBus that rethrows exceptions from
	 * subscribers, so a failing event handler fails the test instead of being caught inside the
	 * bus.
	 */
	@Before
	public void failOnSubscriberExceptions() {
		EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
	}

	/** The spot as the server sends it to Alice. */
	private static Spot spot(String gid) {
		// userId=1 makes the server answer as the logged-in user sees the spot; Gson maps the JSON
		// fields straight onto Spot, so a field whose name differs on either side stays at its
		// default value instead of raising an error.
		return new Gson().fromJson(serverGet("dataservice/GetSpotV2?id=" + gid + "&userId=1"), Spot.class);
	}

	/** Opens the spot page with the intent the app builds, carried through a Parcel as between screens. */
	private static SpotActivity open(Intent intent) {
		Parcel parcel = Parcel.obtain();
		// Writing and reading back the Intent serialises every extra, so the test fails if Spot's
		// parcel write and read disagree, which handing the same in-memory object to the activity
		// would hide.
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start; reading from the write position would find no data.
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without Spot's class loader, unparceling the "spot" extra could not find the Spot class
		// when the activity reads it.
		delivered.setExtrasClassLoader(Spot.class.getClassLoader());
		// setup() runs create, start and resume, so the page has already started its loads when
		// this returns.
		return Robolectric.buildActivity(SpotActivity.class, delivered).setup().get();
	}

	private static SpotActivity open(Spot spot) {
		return open(new Intent(RuntimeEnvironment.getApplication(), SpotActivity.class).putExtra("spot", spot));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails the test if the page started a different screen; an intent with no explicit class
		// has a null component, which ends in a NullPointerException here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void addComments(String... texts) {
		for (String text : texts) {
			// Each text goes into the query string unencoded, so only single URL-safe words such
			// as "Third" work here; every comment is posted by user 2 on spot 1.
			serverGet("dataservice/AddComment?spotId=1&userId=2&Text=" + text);
		}
	}

	@Test
	public void showsTheSpot() {
		loginAsAlice();
		addComments("Third", "Fourth");
		SpotActivity page = open(spot("1"));
		ViewGroup tricks = (ViewGroup) page.findViewById(R.id.tricksLayout);
		// Comments, similar spots and trick videos arrive separately after the page opens, so all
		// three are awaited before any view is read.
		waitUntil("comments, similar spots and trick videos", () -> text(page, R.id.commentMessageTxt0).equals("Fourth")
				&& text(page, R.id.similarSpotNameTxt0).length() > 0 && tricks.getChildCount() == 3);

		// Two pages in the image pager give the "1/2" counter checked next.
		assertEquals(2, ((ViewPager) page.findViewById(R.id.map_myfivepanelpager)).getAdapter().getCount());
		assertEquals("1/2", text(page, R.id.numberOfImages));
		assertEquals("Gothia Stairs", text(page, R.id.spotNameTxt));
		assertEquals("Mässans gata", text(page, R.id.spotInfoAddressTxt));
		assertEquals("High\nbust", text(page, R.id.bustLevelTxt));
		assertEquals("Weekends\nspot", text(page, R.id.bestTimeTxt));
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.spotRatingBar)).getRating(), 0);
		// The 4 counts the two comments just added plus the two the spot already had; the page
		// shows only the three newest, newest first.
		assertEquals("4 comments", text(page, R.id.commentsTxt));
		SupportMapFragment map = (SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.spotInfoFragmentMap);
		assertEquals(new LatLng(57.6968, 11.9892), map.getMap().getMarkers().get(0).getPosition());
		assertEquals(Arrays.asList("Fourth", "Third", "Guards show up after six."), Arrays.asList(text(page, R.id.commentMessageTxt0),
				text(page, R.id.commentMessageTxt1), text(page, R.id.commentMessageTxt2)));
		// street, stairs or handrail, newest first; Bob's secret Hidden Bank is not Alice's to see
		assertEquals(Arrays.asList("Fryshuset", "Lindholmen Gap", "Eriksberg Ledges"), Arrays.asList(text(page, R.id.similarSpotNameTxt0),
				text(page, R.id.similarSpotNameTxt1), text(page, R.id.similarSpotNameTxt2)));
		// Only three similar spots match, so the fourth slot is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.similarLayout3).getVisibility());
		assertTrue(text(tricks.getChildAt(0), R.id.abdUserName).startsWith("Gothia "));
	}

	@Test
	public void addsCommentsOnTheirScreenAndInTheList() {
		loginAsAlice();
		addComments("Third", "Fourth");
		SpotActivity page = open(spot("1"));
		waitUntil("comments", () -> text(page, R.id.commentMessageTxt0).equals("Fourth"));

		page.findViewById(R.id.addCommentBtn).performClick();
		// The started intent is kept so the add screen's result can later be delivered against it.
		Intent addIntent = shadowOf(page).getNextStartedActivity();
		AddCommentActivity add = start(AddCommentActivity.class, addIntent);
		add.findViewById(R.id.addCommentBtn).performClick();
		// An empty comment is refused with a toast and the screen stays open.
		assertEquals("You need to enter a comment", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.commentEdt)).setText("Waxed the curb");
		add.findViewById(R.id.addCommentBtn).performClick();
		waitUntil("comment sent", add::isFinishing);
		// Handing the add screen's result back to the page makes it show the new comment first.
		shadowOf(page).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitUntil("new comment on the spot page", () -> text(page, R.id.commentMessageTxt0).equals("Waxed the curb"));

		page.findViewById(R.id.viewAllCommentsBtn).performClick();
		Intent allIntent = shadowOf(page).getNextStartedActivity();
		ViewAllComments all = start(ViewAllComments.class, allIntent);
		ListView list = (ListView) all.findViewById(R.id.viewAllCommentsListView);
		((EditText) all.findViewById(R.id.commentEdt)).setText("Inline too");
		all.findViewById(R.id.addCommentBtn).performClick();
		// The full list holds the 4 earlier comments plus the 2 new ones, with the newest last, so
		// the inline one is the sixth row at index 5.
		waitUntil("new comment last in the list", () -> list.getAdapter().getCount() == 6
				&& ((Comment) list.getAdapter().getItem(5)).getMessage().equals("Inline too"));
		// Going back also sets a result; delivering it is what updates the page's first comment.
		all.onBackPressed();
		shadowOf(page).receiveResult(allIntent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
		waitUntil("inline comment on the spot page", () -> text(page, R.id.commentMessageTxt0).equals("Inline too"));

		// Both comments must have reached the server, not only the screens.
		String stored = serverGet("dataservice/GetComments?spotId=1");
		assertTrue(stored.contains("Waxed the curb") && stored.contains("Inline too"));
	}

	@Test
	public void viewAllCommentsOpensTheCommenter() {
		loginAsAlice();
		addComments("Third", "Fourth");
		SpotActivity page = open(spot("1"));
		waitUntil("comments", () -> text(page, R.id.commentMessageTxt0).equals("Fourth"));
		View viewAll = page.findViewById(R.id.viewAllCommentsBtn);
		assertEquals(View.VISIBLE, viewAll.getVisibility());

		viewAll.performClick();
		ViewAllComments all = start(ViewAllComments.class, shadowOf(page).getNextStartedActivity());
		ListView list = (ListView) all.findViewById(R.id.viewAllCommentsListView);
		// The list shows all four comments, not only the three on the page.
		assertEquals(4, list.getAdapter().getCount());
		// Clicking row 1 opens the profile of that comment's author, another user, whose profile
		// hides the edit-profile text.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		UserActivity carla = start(UserActivity.class, shadowOf(all).getNextStartedActivity());
		waitUntil("Carla's profile", () -> text(carla, R.id.userName).equals("Carla"));
		assertEquals(View.INVISIBLE, carla.findViewById(R.id.editProfileTxt).getVisibility());
	}

	@Test
	public void ratesTheSpot() {
		loginAsAlice();
		SpotActivity page = open(spot("1"));
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at 10,10 on the rating bar is enough for the page to start the review
		// screen.
		page.findViewById(R.id.spotRatingBar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		ReviewActivity review = start(ReviewActivity.class, shadowOf(page).getNextStartedActivity());
		((RatingBar) review.findViewById(R.id.reviewRatingBar)).setRating(2);
		review.findViewById(R.id.reviewDoneBtn).performClick();
		waitUntil("rating sent", review::isFinishing);
		// The rating read back from the server goes from 4 on the page to "3.0" once a rating of 2
		// is sent.
		assertEquals("3.0", spot("1").getRating());
	}

	@Test
	public void reportsEachReason() {
		loginAsAlice();
		SpotActivity page = open(spot("1"));
		// Each reason button sends a report with its own fixed text; the texts are asserted below
		// in this click order.
		int[] reasons = {R.id.reportWrongAddressBtn, R.id.reportNotSkateableBtn, R.id.reportSkateStoppedBtn, R.id.reportOtherBtn};
		for (int i = 0; i < reasons.length; i++) {
			// The report screen closes after each reason, so the page's report button is pressed
			// again for every one.
			page.findViewById(R.id.reportBtn).performClick();
			ReportSpotActivity report = start(ReportSpotActivity.class, shadowOf(page).getNextStartedActivity());
			report.findViewById(reasons[i]).performClick();
			waitUntil("report sent", report::isFinishing);
		}
		List<Object> comments = new ArrayList<>();
		// Every report must be from user 1 on spot 1, and the comment texts must come back in the
		// order clicked.
		for (Map<String, Object> report : server.getReports()) {
			assertEquals("1", report.get("SpotId"));
			assertEquals("1", report.get("UserId"));
			comments.add(report.get("Comment"));
		}
		assertEquals(Arrays.asList("Wrong address, it's not there.", "This is not a skateable spot.",
				"It's knobbed or skatestopped.", "Other."), comments);
	}

	@Test
	public void bookmarksIntoAList() {
		loginAsAlice();
		SpotActivity page = open(spot("1"));
		page.findViewById(R.id.addBookmarkBtn).performClick();
		Intent bookmarkIntent = shadowOf(page).getNextStartedActivity();
		AddBookmarkActivity bookmark = start(AddBookmarkActivity.class, bookmarkIntent);
		ListView lists = (ListView) bookmark.findViewById(R.id.addBookmarkListView);
		// The user's lists load after the screen opens; exactly one list is expected.
		waitUntil("Alice's lists", () -> lists.getAdapter().getCount() == 1);
		lists.performItemClick(lists.getAdapter().getView(0, null, lists), 0, 0);
		waitUntil("bookmark sent", bookmark::isFinishing);

		// Bookmarking raised that list's spot count on the server to 3.
		assertTrue(serverGet("dataservice/GetUserCats?userId=1").contains("\"ListName\":\"Summer trip\",\"countSpots\":3"));
		// No result data is passed, so the page's button changes to "Favorite" on the result code
		// alone.
		shadowOf(page).receiveResult(bookmarkIntent, shadowOf(bookmark).getResultCode(), null);
		assertEquals("Favorite", text(page, R.id.addBookmarkBtn));
	}

	@Test
	public void showsUpToFiveSimilarSpotsAndOpensOne() {
		loginAsAlice();
		// Three more Handrail spots from user 3 make more spots match than the page can show.
		for (int i = 1; i <= 3; i++) {
			serverGet("dataservice/AddSpotV2?name=Rail+" + i + "&categories=Handrail&bust=low&bestTime=anytime"
					+ "&latitude=57.7&longitude=11.9&imageGuid=rail" + i + "&userId=3");
		}
		SpotActivity page = open(spot("1"));
		// Slot 4 is the fifth and last one, so waiting for it means the list is complete.
		waitUntil("similar spots", () -> text(page, R.id.similarSpotNameTxt4).length() > 0);
		// Fryshuset and Lindholmen Gap were in slots 0 and 1 in showsTheSpot and now sit three
		// places lower, so the new rails fill the slots ahead of them and Eriksberg Ledges no
		// longer fits in five.
		assertEquals("Fryshuset", text(page, R.id.similarSpotNameTxt3));
		assertEquals("Lindholmen Gap", text(page, R.id.similarSpotNameTxt4));

		page.findViewById(R.id.similarLayout4).performClick();
		// The similar spot's intent goes through the same Parcel round trip as a real screen
		// change.
		SpotActivity similar = open(shadowOf(page).getNextStartedActivity());
		assertEquals("Lindholmen Gap", text(similar, R.id.spotNameTxt));
		assertEquals("Lindholmen", text(similar, R.id.spotInfoAddressTxt));
	}

	@Test
	public void showsThreeTrickVideosAndAllOfThemInViewAllAbds() {
		loginAsAlice();
		SpotActivity page = open(spot("1"));
		ViewGroup tricks = (ViewGroup) page.findViewById(R.id.tricksLayout);
		waitUntil("trick videos", () -> tricks.getChildCount() == 3);
		tricks.getChildAt(0).performClick();
		// Tapping a trick row plays it by starting an intent whose data is the SD video URL.
		assertEquals("http://videos.example/v1-sd.mp4", shadowOf(page).getNextStartedActivity().getDataString());

		page.findViewById(R.id.viewAlltricksBtn).performClick();
		Intent allIntent = shadowOf(page).getNextStartedActivity();
		// The details of all four videos are added to the already started intent asynchronously,
		// while the page itself keeps showing three.
		waitUntil("details of all four videos", () -> allIntent.getParcelableArrayListExtra("videoDetails").size() == 4);
		assertEquals(3, tricks.getChildCount());
		ViewAllAbds all = start(ViewAllAbds.class, allIntent);
		ListView list = (ListView) all.findViewById(R.id.viewAllAbdsListView);
		assertEquals(4, list.getAdapter().getCount());
		// Row 3, the fourth video, is played; its URL is matched loosely because the order of the
		// list is not asserted.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent play = shadowOf(all).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(play.getDataString().matches("http://videos.example/v[1-4]-sd.mp4"));
		assertEquals("video/*", play.getType());
	}

	@Test
	public void directionsOpenTheMapsApp() {
		loginAsAlice();
		SpotActivity page = open(spot("1"));
		page.findViewById(R.id.directionsBtn).performClick();
		Intent maps = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		// The data is a geo URI: the coordinates as the map position, then the same coordinates
		// with the spot name in brackets as the labelled query.
		assertEquals("geo:57.6968,11.9892?q=57.6968,11.9892(Gothia Stairs)", maps.getDataString());
	}
}
