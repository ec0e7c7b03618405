/*
 * Tests that a user can edit one of their own spots, using activities built with Robolectric
 * instead of launched ones. swipeEditFirstOfMySpots logs in, opens the first spotlist, swipes its
 * first row and taps Edit, then builds EditSpotActivity from the captured intent. It also stores
 * mySpots and editIntent, which save needs, so save only works after that helper has run. save
 * hands the editor's result back to My spots by hand. spot4 reads the stored spot from the server
 * so each test can compare it with one "|"-joined string.
 */
package com.brinodex.spot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.AppTestCase;
import com.brinodex.R;
import com.brinodex.mylists.MySpotlistActivity;
import com.brinodex.mylists.MySpotlistsActivity;
import com.brinodex.mylists.Spotlist;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Editing your own spot from My spots. */
public class EditSpotTest extends AppTestCase {

	private MySpotlistActivity mySpots;
	private Intent editIntent;

	/** Alice opens My spots from her spotlists, swipes the first row (Eriksberg Ledges) and taps Edit. */
	private EditSpotActivity swipeEditFirstOfMySpots() {
		loginAsAlice();
		MySpotlistsActivity lists = Robolectric.buildActivity(MySpotlistsActivity.class).setup().get();
		ListView listsView = lists.findViewById(R.id.mySpotLists2);
		// Clicking item 0 needs loaded data, so the test first waits until the first spotlist
		// reports its two spots.
		waitUntil("My spots", () -> ((Spotlist) listsView.getAdapter().getItem(0)).getNbrOfSpots() == 2);
		listsView.performItemClick(null, 0, 0);
		// The click starts My spots for a result without running it, so the started intent is
		// taken from the shadow and the activity is built from it.
		mySpots = Robolectric.buildActivity(MySpotlistActivity.class, shadowOf(lists).getNextStartedActivityForResult().intent).setup().get();
		ListView list = mySpots.findViewById(R.id.mySpotlistListView);
		long t = SystemClock.uptimeMillis();
		// Swipes left along y 20 with events 50 ms apart: down at x 300, moves to 200 and then 60,
		// and up at 60, a drag of 240 px.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], e[1], 20, 0));
		}
		ArrayList<View> edit = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches text that contains "Edit", ignoring case; get(0) throws if
		// the swipe revealed no such view.
		list.findViewsWithText(edit, "Edit", View.FIND_VIEWS_WITH_TEXT);
		edit.get(0).performClick();
		// Kept for save, which must return the result against this same intent.
		editIntent = shadowOf(mySpots).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EditSpotActivity.class, editIntent).setup().get();
	}

	private void save(EditSpotActivity editor) {
		editor.findViewById(R.id.saveEditedSpot).performClick();
		waitUntil("saved", editor::isFinishing);
		// Robolectric does not pass results between activities built separately, so the editor's
		// result code and intent are given to My spots here; the row checks after save depend on
		// it.
		shadowOf(mySpots).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Name | categories | best time | secret of Eriksberg Ledges (Street;Ledge;Manual, weekdays, public) on the server. */
	private static String spot4() {
		// Spot 4 is asked for as user 1, the owner.
		JsonObject spot = JsonParser.parseString(serverGet("dataservice/GetSpotV2?id=4&userId=1")).getAsJsonObject();
		return spot.get("Name").getAsString() + "|" + spot.get("Categories").getAsString() + "|"
				+ spot.get("BestTime").getAsString() + "|" + spot.get("Secret").getAsString();
	}

	@Test
	public void editOwnSpotFromMySpots() {
		EditSpotActivity editor = swipeEditFirstOfMySpots();
		((TextView) editor.findViewById(R.id.editSpotText)).setText("Eriksberg Gap");
		// Each button is clicked once; together with the new name, the expected result is
		// "Eriksberg Gap", categories DIY;Gap;Weekends, best time weekends and secret true.
		for (int id : new int[] {R.id.editDIYBtn, R.id.editLedgeBtn, R.id.editGapBtn, R.id.editWeekendsBtn, R.id.editprivate}) {
			editor.findViewById(id).performClick();
		}
		save(editor);

		assertEquals("Eriksberg Gap|DIY;Gap;Weekends|weekends|true", spot4());
		ListView list = mySpots.findViewById(R.id.mySpotlistListView);
		// A null convertView makes the adapter build row 0 fresh, so the check sees the data the
		// adapter holds after the result.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Eriksberg Gap", ((TextView) row.findViewById(R.id.mySpotlistItemNameTxt)).getText().toString());
		assertEquals("Weekends best time", ((TextView) row.findViewById(R.id.mySpotlistItemBestTimeTxt)).getText().toString());
	}

	@Test
	public void editKeepsUntouchedPrivateAndBestTimeAndRefusesEmptyName() {
		// Sets spot 4 to secret with weekends as best time before the editor opens, so the final
		// check shows that saving without touching those controls keeps them.
		serverGet("dataservice/EditSpotV2?spotId=4&name=Eriksberg%20Ledges&cats=Street;Ledge&secret=true&besttime=weekends");
		EditSpotActivity editor = swipeEditFirstOfMySpots();
		((TextView) editor.findViewById(R.id.editSpotText)).setText("");
		// An empty name must give the toast and leave the editor open, which means nothing is
		// sent.
		editor.findViewById(R.id.saveEditedSpot).performClick();
		assertEquals("Please enter a name before saving!", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		((TextView) editor.findViewById(R.id.editSpotText)).setText("Eriksberg Marble");
		save(editor);
		assertEquals("Eriksberg Marble|Street;Ledge;Weekends|weekends|true", spot4());
	}
}
