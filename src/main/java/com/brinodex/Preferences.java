/*
 * Keeps the logged-in user as a single JSON string in the app's private shared preferences. Gson
 * converts the user on every read and write. getCurrentUser decodes the stored string,
 * setCurrentUser encodes and stores it, and clearCurrentUser removes the key.
 */
package com.brinodex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.brinodex.user.User;

public class Preferences {

	private static final String PREFERENCES_NAME = "skatespots";
	private static final String CURRENT_USER = "currentUser";

	private SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The logged in user, or null when nobody is logged in.
	 */
	public User getCurrentUser() {
		String userAsJson = preferences.getString(CURRENT_USER, null);
		if (userAsJson == null) {
			return null;
		}
		return new Gson().fromJson(userAsJson, User.class);
	}

	public void setCurrentUser(User user) {
		// commit writes synchronously, so a Preferences object created right after this call reads
		// back the new user.
		preferences.edit().putString(CURRENT_USER, new Gson().toJson(user)).commit();
	}

	public void clearCurrentUser() {
		preferences.edit().remove(CURRENT_USER).commit();
	}
}
