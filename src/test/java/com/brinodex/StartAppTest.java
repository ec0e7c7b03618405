/*
 * Drives the app the way a phone launch would. The launcher intent opens MainActivity, which
 * starts LoginActivity for a result. The test fills in and submits the login form, waits for that
 * screen to finish and hands its result back. It then builds the MainActivity that the first one
 * starts next. Once the spot list has rows, it prints the headline and every row, renders the
 * window into a PNG and checks the headline last.
 */
package com.brinodex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinodex.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone does (the manifest's launcher), logs in as the sample user Alice through the login
 * screen, prints what the first screen shows and saves the window as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestCase {

	@Test
	public void startsOnRecentlyAddedAfterLogin() throws Exception {
		// The intent comes from the package manager, so it targets whatever activity the manifest
		// marks as launcher rather than a hand-built one.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brinodex");
		Activity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		// The first MainActivity starts the login screen for a result. This takes that intent, so
		// if nothing was started for a result, the field access throws.
		Intent loginIntent = shadowOf(first).getNextStartedActivityForResult().intent;
		Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.loginEmailTxt)).setText("alice@example.com");
		((EditText) login.findViewById(R.id.loginPasswordTxt)).setText("skate123");
		login.findViewById(R.id.loginBtn).performClick();
		// The click only starts the login. The test waits until LoginActivity calls finish, after
		// which its result code and data are read.
		waitUntil("the login", login::isFinishing);
		// Robolectric does not pass results between activities it builds separately, so the
		// login's result is delivered by hand. The first activity then starts the next
		// MainActivity.
		shadowOf(first).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		ListView spots = (ListView) main.findViewById(R.id.spotList);
		// The list fills in later, so the test waits for at least one row. The adapter must
		// already be set, or the condition throws.
		waitUntil("the Recently added spots", () -> spots.getAdapter().getCount() > 0);

		String headline = text(main, R.id.headlineTxt);
		System.out.println("Logged in as " + new Preferences(main).getCurrentUser().getUserName() + "\n" + headline + ":");
		for (int i = 0; i < spots.getAdapter().getCount(); i++) {
			// Each row is inflated straight from the adapter with no recycled view, so rows that
			// are off screen are printed too.
			View row = spots.getAdapter().getView(i, null, spots);
			System.out.println("  " + text(row, R.id.spotNameTxt) + " | " + text(row, R.id.spotAddressTxt)
					+ " | " + text(row, R.id.spotLikesCountTxt));
		}
		View window = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes
		// drawing into it yield real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen saved as target/start-screen.png");

		// The headline is checked last, so the printout and the screenshot are produced even when
		// this fails.
		assertEquals("Recently added", headline);
	}
}
