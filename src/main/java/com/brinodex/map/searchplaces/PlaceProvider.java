/*
 * query sends any URI path other than DETAILS_URI's to the search branch. Both branches URL-encode
 * selectionArgs[0] and append it to a Properties URL, fetch the body with get, and copy the JSON
 * fields into a MatrixCursor. Any failure, such as a missing argument, a network error or bad
 * JSON, is logged and gives an empty cursor with only an _id column, so callers never receive
 * null. No data is stored: insert, update and delete change nothing.
 */
package com.brinodex.map.searchplaces;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.brinodex.Properties;
import com.brinodex.logger.LogUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Places for SelectMapLocationActivity: SearchView suggestions and SEARCH_URI give {_id, text, reference},
 * DETAILS_URI gives {description, lat, lng} for a reference. The query or reference comes in selectionArgs[0].
 * Comm is not used: its constructor needs an Activity (network check) and a provider has none.
 */
public class PlaceProvider extends ContentProvider {

	/**
	 * Must match the authority the provider is registered under, or resolvers will not route these
	 * URIs here.
	 */
	public static final String AUTHORITY = "com.brinodex.map.searchplaces.PlaceProvider";
	public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search");
	public static final Uri DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/details");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor;
		try {
			// Only the path is compared, so "/details" on any authority gives place details.
			if (DETAILS_URI.getPath().equals(uri.getPath())) {
				cursor = new MatrixCursor(new String[] { "description", "lat", "lng" });
				JSONObject place = new JSONObject(get(Properties.GET_PLACE_DETAIL + "reference=", selectionArgs[0]));
				// The server's capitalised keys map to lower-case columns. Latitude and longitude
				// are copied as strings, not numbers.
				cursor.addRow(new Object[] { place.getString("Description"), place.getString("Latitude"), place.getString("Longitude") });
			} else {
				cursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA });
				JSONArray places = new JSONArray(get(Properties.SEARCH_FOR_PLACES + "input=", selectionArgs[0]));
				for (int i = 0; i < places.length(); i++) {
					JSONObject place = places.getJSONObject(i);
					// _id is the array index (0, 1, 2, …). The reference goes into the
					// suggestion's intent extra data, so a chosen suggestion carries it on.
					cursor.addRow(new Object[] { i, place.getString("Description"), place.getString("Reference") });
				}
			}
		} catch (Exception e) {
			// Catching Exception also covers a null selectionArgs, which throws
			// NullPointerException above.
			LogUtils.LOGE("PlaceProvider", "query " + uri + " failed: " + e);
			cursor = new MatrixCursor(new String[] { BaseColumns._ID });
		}
		return cursor;
	}

	private String get(String url, String value) throws Exception {
		// A new client for each call; finally shuts its connection manager down even when execute
		// or reading the body throws. URLEncoder turns "a b&c" into "a+b%26c".
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			return EntityUtils.toString(client.execute(new HttpGet(url + URLEncoder.encode(value, "UTF-8"))).getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public String getType(Uri uri) {
		// The provider declares no MIME types.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing can be inserted; the result is always null, and delete and update report 0 rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
