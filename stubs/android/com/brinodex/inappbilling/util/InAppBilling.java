// Stand-in for Google Play in-app billing (not served here): every purchase answers unpaid; no product becomes owned.
package com.brinodex.inappbilling.util;

import android.app.Activity;

import com.brinodex.inappbilling.util.products.SpotlightsProductConfiguration;
import com.brinodex.logger.LogUtils;

public class InAppBilling {

	private static final String TAG = "InAppBilling";

	public InAppBilling(Activity activity) {
	}

	public void launchPurchaseFlow(SpotlightsProductConfiguration product) {
		LogUtils.LOGD(TAG, "No billing service here: " + product + " stays unowned");
	}
}
