/*
 * Tests that Alice's profile shows her name, location and one video, and that edits saved in
 * EditProfileActivity reach the profile screen, the server and the drawer header. Each activity is
 * built with Robolectric from the intent its caller started. MainActivity is paused and stopped
 * while the profile is shown, then restarted so that its drawer is redrawn.
 */
package com.brinodex.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinodex.AppTestCase;
import com.brinodex.MainActivity;
import com.brinodex.R;
import com.brinodex.profile.EditProfileActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends AppTestCase {

	@Test
	public void showsOwnProfileAndSavesItsEdits() {
		loginAsAlice();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Drawer item 0 opens the user's own profile; the started intent is used to build
		// UserActivity.
		chooseDrawerItem(main.get(), 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Stops main as if it were hidden behind the profile, so restart().resume() below can run
		// its redraw.
		main.pause().stop();
		UserActivity profile = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		ListView videos = (ListView) profile.findViewById(R.id.userVideoList);
		waitUntil("Alice and her video", () -> text(profile, R.id.userName).equals("Alice") && videos.getAdapter().getCount() == 1);
		assertEquals("Gothenburg", text(profile, R.id.userLocation));
		assertEquals("Alice on the Gothia rail.",
				text(videos.getAdapter().getView(0, null, videos), R.id.videoDescriptionTxt));

		View edit = profile.findViewById(R.id.editProfileTxt);
		// The Edit text must be visible on your own profile.
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		Intent editIntent = shadowOf(profile).getNextStartedActivity();
		EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();
		((EditText) editor.findViewById(R.id.editProfileNameEdt)).setText("Alicia");
		((EditText) editor.findViewById(R.id.editProfileLocationEdt)).setText("Malmö");
		editor.findViewById(R.id.editProfileSaveBtn).performClick();
		waitUntil("profile saved", editor::isFinishing);
		// Robolectric does not deliver results between these activities, so the editor's result is
		// handed to the profile here before the name and location are checked.
		shadowOf(profile).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		assertEquals("Alicia", text(profile, R.id.userName));
		assertEquals("Malmö", text(profile, R.id.userLocation));
		// Reads the stored user back from the server and maps it into User with Gson, to confirm
		// that the save reached it.
		User stored = new Gson().fromJson(serverGet("dataservice/GetUserV2?userId=1"), User.class);
		assertEquals("Alicia", stored.getUserName());
		assertEquals("Malmö", stored.getLocation());

		profile.onBackPressed();
		main.restart().resume();
		ListView drawer = (ListView) main.get().findViewById(R.id.left_drawer);
		// Child 0 of the drawer list is the header row with the user's name and location.
		waitUntil("drawer header redrawn", () -> text(drawer.getChildAt(0), R.id.drawerListUserNameTxt).equals("Alicia"));
		assertEquals("Malmö", text(drawer.getChildAt(0), R.id.drawerListUserLocationTxt));
	}
}
