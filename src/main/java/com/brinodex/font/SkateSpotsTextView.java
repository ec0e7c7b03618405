/*
 * TextView subclass with no behaviour of its own; both constructors only pass through to TextView,
 * so it can be built in code or inflated from XML.
 */
package com.brinodex.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SkateSpotsTextView extends TextView {

	public SkateSpotsTextView(Context context) {
		super(context);
	}

	public SkateSpotsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
