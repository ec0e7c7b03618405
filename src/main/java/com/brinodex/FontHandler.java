/*
 * Tints one view of an activity, found by id, with the app's blue; a missing id or a view that is
 * not a TextView is left unchanged.
 */
package com.brinodex;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class FontHandler {

	public static void setBlueBackArrow(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view instanceof TextView) {
			((TextView) view).setTextColor(activity.getResources().getColor(R.color.skatespotsblue));
		}
	}
}
