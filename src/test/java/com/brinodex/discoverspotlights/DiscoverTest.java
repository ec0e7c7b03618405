/*
 * Tests the Discover screen, which lists the spotlight products, and the SpotlightActivity that a
 * product opens. openDiscover logs in as Alice, builds MainActivity and picks drawer item 5,
 * keeping the activity and the product list in fields for the tests. openSpotlight goes on to tap
 * a product and build the activity that tap starts. Ownership of the Gothenburg product is a
 * shared flag that one test sets, so the @After method clears it.
 */
package com.brinodex.discoverspotlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinodex.AppTestCase;
import com.brinodex.MainActivity;
import com.brinodex.R;
import com.brinodex.inappbilling.util.products.SpotlightsProductConfiguration;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DiscoverTest extends AppTestCase {

	/**
	 * Both fields are set by openDiscover, so each test calls openDiscover or openSpotlight before
	 * using them.
	 */
	private MainActivity main;
	private ListView discover;

	@After
	public void notOwned() {
		// The flag lives on a shared constant and outlasts a single test. Resetting it after every
		// test keeps ownedSpotlightOpensItsSpots from changing what the other tests see.
		SpotlightsProductConfiguration.GOTHENBURG.setOwned(false);
	}

	/** Opens Discover as the user does: drawer item 5. */
	private ListView openDiscover() {
		loginAsAlice();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		chooseDrawerItem(main, 5);
		// The fragment is tagged with its drawer position as a string. Its root view's first child
		// is taken to be the product list, so this cast fails if that layout changes.
		return discover = (ListView) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("5").getView()).getChildAt(0);
	}

	private SpotlightActivity openSpotlight(int position) throws Exception {
		openDiscover();
		// performItemClick accepts a null view here, and both position and id are the row index.
		discover.performItemClick(null, position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		SpotlightActivity a = Robolectric.buildActivity(SpotlightActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.spotlightListView);
		// The adapter may still be null at first. More than one row means the header and at least
		// one spot have arrived.
		waitUntil("spotlight", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return a;
	}

	@Test
	public void discoverListsEveryProductWithPriceAndHidesFooter() throws Exception {
		openDiscover();
		SpotlightsProductConfiguration[] products = SpotlightsProductConfiguration.values();
		// The list has one row per product, in the order values() returns them, and the loop
		// checks each row against its product.
		assertEquals(products.length, discover.getAdapter().getCount());
		for (int i = 0; i < products.length; i++) {
			View row = discover.getAdapter().getView(i, null, discover);
			assertEquals(products[i].getName(), text(row, R.id.productName));
			assertEquals(products[i].getInfo(), text(row, R.id.productInfo));
			// Every product shows the same price text.
			assertEquals("$1.99", text(row, R.id.productPrice));
		}
		// The main screen's footer is hidden while Discover is shown.
		assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
	}

	@Test
	public void tappingThePriceLeavesTheProductUnowned() throws Exception {
		openDiscover();
		// Row 0 is the Gothenburg product, the one the later checks look at. Tapping its price and
		// then running pending main-looper work must leave it unowned, with its price still
		// visible.
		discover.getAdapter().getView(0, null, discover).findViewById(R.id.productPrice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SpotlightsProductConfiguration.GOTHENBURG.isOwned());
		View row = discover.getAdapter().getView(0, null, discover);
		assertEquals(View.VISIBLE, row.findViewById(R.id.productPrice).getVisibility());
	}

	@Test
	public void spotlightShowsItsSpotsAndOpensNoneWhileUnowned() throws Exception {
		SpotlightActivity a = openSpotlight(1);
		ListView list = (ListView) a.findViewById(R.id.spotlightListView);
		// Two rows means the header at position 0 and one spot at position 1, which matches the "1
		// Spots" shown in the header.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Stockholm", text(a, R.id.spotlightHeadlineTxt));
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("1 Spots", text(header, R.id.spotlightItemHeaderSpotsCountTxt));
		assertEquals("$1.99", text(header, R.id.spotlightItemHeaderPriceTxt));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Indoor park in Stockholm.", text(row, R.id.spotlightItemNameTxt));
		assertEquals(View.VISIBLE, row.findViewById(R.id.spotlightItemImg).getVisibility());
		Thread.sleep(500); // a spot load, if any, would be back by now
		// Running the main looper delivers any callbacks queued during the sleep, so the click
		// below sees the final state of the list.
		shadowOf(Looper.getMainLooper()).idle();
		// While the product is unowned, tapping its spot row starts no activity.
		list.performItemClick(row, 1, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ownedSpotlightOpensItsSpots() throws Exception {
		// Ownership is set before opening, so both the Discover row and the spotlight are built as
		// owned, with their prices hidden.
		SpotlightsProductConfiguration.GOTHENBURG.setOwned(true);
		SpotlightActivity a = openSpotlight(0);
		assertEquals(View.GONE, discover.getAdapter().getView(0, null, discover)
				.findViewById(R.id.productPrice).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.spotlightListView);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list)
				.findViewById(R.id.spotlightItemHeaderPriceTxt).getVisibility());
		Intent[] opened = new Intent[1];
		// The click is retried inside the wait because the spot data may arrive after the row is
		// shown. Each try stores the started intent, and the one-element array lets the lambda
		// hand it out.
		waitUntil("spot page", () -> {
			list.performItemClick(null, 2, 2);
			return (opened[0] = shadowOf(a).getNextStartedActivity()) != null;
		});
		assertEquals(SpotActivity.class.getName(), opened[0].getComponent().getClassName());
		// Position 2 is the second spot after the header. The Spot parcel in the "spot" extra must
		// carry its name.
		assertEquals("Eriksberg Ledges", ((Spot) opened[0].getParcelableExtra("spot")).getName());
	}
}
