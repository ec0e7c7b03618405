/*
 * Tests the login screen as the main screen opens it when no user is stored. Each test builds
 * LoginActivity from the intent MainActivity recorded, types into its fields, taps a button, and
 * waits until the message text or finishing state shows the server's answer. Success is checked
 * through the user stored in Preferences and by asking the test server directly.
 */
package com.brinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brinodex.login.LoginActivity;
import com.brinodex.user.User;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

	private MainActivity main;

	/** The login screen the start screen shows when nobody is logged in. */
	private LoginActivity loginScreen() {
		// setup runs onCreate. With no user stored, MainActivity calls startActivityForResult, and
		// the shadow records that intent.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent loginIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		// The login screen is built from the recorded intent, as the system would start it.
		return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitForMessage(Activity a, String message) {
		// Polls through waitUntil because the server answers on another thread; the test fails
		// after 15 seconds without the text.
		waitUntil(message, () -> message.equals(((TextView) a.findViewById(R.id.loginMessageTxt)).getText().toString()));
	}

	private User storedUser() {
		return new Preferences(main).getCurrentUser();
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = loginScreen();
		// Tapping with both fields empty must give the empty-fields message.
		login.findViewById(R.id.loginBtn).performClick();
		waitForMessage(login, "Please enter your email and password.");
		type(login, R.id.loginEmailTxt, "alice@example.com");
		type(login, R.id.loginPasswordTxt, "wrong");
		login.findViewById(R.id.loginBtn).performClick();
		waitForMessage(login, "Wrong email or password.");
		// A refused login must store no user.
		assertNull(storedUser());
		// a right password logs in: StartAppTest
	}

	@Test
	public void signUpRefusesATakenEmailThenStoresTheNewUser() {
		LoginActivity login = loginScreen();
		type(login, R.id.loginNameTxt, "Dave");
		type(login, R.id.loginEmailTxt, "alice@example.com");
		type(login, R.id.loginPasswordTxt, "grind50");
		login.findViewById(R.id.signUpBtn).performClick();
		waitForMessage(login, "That email is already registered.");

		type(login, R.id.loginEmailTxt, "dave@example.com");
		login.findViewById(R.id.signUpBtn).performClick();
		// Waits for finish because a successful sign-up ends the screen with RESULT_OK.
		waitUntil("signed up", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("Dave", storedUser().getUserName());
		// Any Data value other than "-1" counts here as a working login for the new account.
		assertNotEquals("-1", JsonParser.parseString(serverGet("dataservice/AppLogin?email=dave@example.com&password=grind50"))
				.getAsJsonObject().get("Data").getAsString());
	}

	@Test
	public void forgotPasswordTellsWhetherTheMailWasSent() {
		LoginActivity login = loginScreen();
		type(login, R.id.loginEmailTxt, "alice@example.com");
		login.findViewById(R.id.forgotPasswordBtn).performClick();
		waitForMessage(login, "Your password has been sent to your email.");
		type(login, R.id.loginEmailTxt, "nobody@example.com");
		login.findViewById(R.id.forgotPasswordBtn).performClick();
		// An unknown email must give the not-found message instead of the sent message.
		waitForMessage(login, "No account was found for that email.");
	}
}
