/*
 * Shows four fixed reasons for reporting a spot, and tapping one sends the spot id from the
 * "spotId" intent extra, that reason's text and the current user's id to the server through Comm,
 * tagged REPORT_SPOT. The activity is subscribed to the EventBus only between onStart and onStop.
 * When a REPORT_SPOT event arrives in that window, it closes itself through onBackPressed, with
 * the same exit animation as the back control.
 */
package com.brinodex.spot.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.user.User;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ReportSpotActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_spot);

		// Final so that all four click listeners below can capture it; getStringExtra yields null
		// when the extra is absent.
		final String spotId = getIntent().getStringExtra("spotId");

		TextView reportWrongAddressBtn = (TextView) findViewById(R.id.reportWrongAddressBtn);
		reportWrongAddressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportSpot(spotId, "Wrong address, it's not there.");

			}
		});

		TextView reportNotSkateableBtn = (TextView) findViewById(R.id.reportNotSkateableBtn);
		reportNotSkateableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportSpot(spotId, "This is not a skateable spot.");

			}
		});

		TextView reportSkateStoppedBtn = (TextView) findViewById(R.id.reportSkateStoppedBtn);
		reportSkateStoppedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportSpot(spotId, "It's knobbed or skatestopped.");

			}
		});

		TextView reportOtherBtn = (TextView) findViewById(R.id.reportOtherBtn);
		reportOtherBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportSpot(spotId, "Other.");

			}
		});

		FrameLayout layout = (FrameLayout) findViewById(R.id.reportSpotBackBtn);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the on-screen back control and the hardware back
				// key share one exit animation.
				ReportSpotActivity.this.onBackPressed();
			}
		});

		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}

	/**
	 * Sends a report for the given spot with the chosen comment to the server.
	 * 
	 * @param spotId
	 * @param comment
	 */
	private void reportSpot(String spotId, String comment) {

		// The comment sent to the server is the fixed English label of the tapped button, not free
		// text.
		Preferences pref = new Preferences(this);
		User user = pref.getCurrentUser();

		Map<String, String> params = new HashMap<String, String>();

		params.put("spotId", spotId);
		params.put("comment", comment);
		params.put("userId", user.getUserId());

		// No reply is read here; the DATATYPE passed in is what onEvent matches to close the
		// screen.
		Comm comm = new Comm(this, DATATYPE.REPORT_SPOT, Properties.REPORT_SPOT, null);
		comm.execute(params);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the closing transition uses these two animations instead of
		// the default.
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Subscribing in onStart and unsubscribing in onStop means a reply that arrives while the
		// activity is stopped is not handled here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onEvent(EventMessage eventMessage) {

		// Events of other types are ignored, and any REPORT_SPOT event closes the screen whatever
		// its payload holds.
		if (eventMessage.getType() == DATATYPE.REPORT_SPOT) {
			onBackPressed();
		}
	}

}
