/*
 * Tests the search screen, opened from the drawer header's search button, for both spots and
 * users. search types a query, fires the keyboard's search action and waits until the chosen list
 * has the expected number of rows with a matching first row. It returns those rows' texts sorted,
 * so the order of the server's results does not matter.
 */
package com.brinodex.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.AppTestCase;
import com.brinodex.MainActivity;
import com.brinodex.R;
import com.brinodex.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestCase {

	/** Opens search with the drawer header's search button. */
	private SearchActivity openSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer row 0 is the header that holds the search button.
		drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.searchBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The search screen must be started for a result with request code 1003.
		assertEquals(1003, started.requestCode);
		return Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
	}

	private static List<String> search(SearchActivity a, String name, int listId, int textId, int count) {
		((EditText) a.findViewById(R.id.searchTxt)).setText(name);
		((EditText) a.findViewById(R.id.searchTxt)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) a.findViewById(listId);
		// The count alone could match the previous query's results, so the first row must also
		// contain the query in lower case, unless no rows are expected. With "berg", for example,
		// two rows must show and the first must contain "berg".
		waitUntil(name, () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& (count == 0 || text(list, 0, textId).toLowerCase().contains(name)));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			texts.add(text(list, i, textId));
		}
		// A null comparator sorts the texts in natural String order.
		texts.sort(null);
		return texts;
	}

	private static String text(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	public void searchSpotsByPartOfName() {
		loginAsAlice();
		SearchActivity a = openSearch();
		assertEquals(List.of("Eriksberg Ledges", "Kviberg DIY"), search(a, "berg", R.id.searchSpotsList, R.id.spotNameTxt, 2));
		assertEquals(List.of("Heden Bowl"), search(a, "bowl", R.id.searchSpotsList, R.id.spotNameTxt, 1));
		// A name that matches nothing leaves the list empty, so an empty list is returned.
		assertEquals(List.of(), search(a, "nowhere", R.id.searchSpotsList, R.id.spotNameTxt, 0));
	}

	@Test
	public void ownerFindsHisSecretSpot() {
		loginAs("bob@example.com", "kickflip");
		// Bob, logged in as the owner, finds his secret spot by searching.
		assertEquals(List.of("Hidden Bank"), search(openSearch(), "hidden", R.id.searchSpotsList, R.id.spotNameTxt, 1));
	}

	@Test
	public void searchUsersAndOpenProfile() {
		loginAsAlice();
		SearchActivity a = openSearch();
		assertEquals(List.of("Bob"), search(a, "ob", R.id.searchUsersList, R.id.searchUserNameTxt, 1));
		ListView users = (ListView) a.findViewById(R.id.searchUsersList);
		assertEquals("Gothenburg", text(users, 0, R.id.searchUserLocationTxt));
		users.performItemClick(null, 0, 0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the user's id as a string extra.
		assertEquals("2", profile.getStringExtra("userId"));
	}
}
