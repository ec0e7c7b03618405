/*
 * Lets the user set a star rating for a spot, prefilled from the "currentRating" intent extra, and
 * on "done" sends the spot id, the rating as a whole number, the current user's id and empty
 * review text through Comm, tagged ADD_RATING. The activity is subscribed to the EventBus only
 * between onStart and onStop. When an ADD_RATING event arrives in that window, it finishes.
 */
package com.brinodex.spot.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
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

public class ReviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_review);

		// get parameters from intent.
		Intent intent = getIntent();
		final String spotId = intent.getStringExtra("spotId");
		String currentRating = intent.getStringExtra("currentRating");
		
		final RatingBar ratingBar = ((RatingBar) findViewById(R.id.reviewRatingBar));
		// Float.parseFloat throws if the extra is missing or not numeric; a value such as "3.5"
		// shows three and a half stars.
		ratingBar.setRating(Float.parseFloat(currentRating));

		FrameLayout layout = (FrameLayout) findViewById(R.id.addReviewBackBtn);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReviewActivity.this.onBackPressed();
			}
		});

		TextView reviewDoneBtn = (TextView) findViewById(R.id.reviewDoneBtn);
		reviewDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Preferences pref = new Preferences(getBaseContext());
				User user = pref.getCurrentUser();

				Map<String, String> params = new HashMap<String, String>();


				params.put("spotId", spotId);
				// The cast truncates toward zero, so a bar showing 3.5 is sent as "3".
				params.put("rating", Integer.toString((int) ratingBar.getRating()));
				params.put("userId", user.getUserId());
				// Review text is always sent empty; only the numeric rating comes from the screen.
				params.put("ratingText", "");

				// The activity itself is passed as the Comm context, and ADD_RATING is the type
				// onEvent waits for.
				Comm comm = new Comm(ReviewActivity.this, DATATYPE.ADD_RATING, Properties.RATE_SPOT, null);
				comm.execute(params);
				
			}
		});

		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onEvent(EventMessage eventMessage) {

		if (eventMessage.getType() == DATATYPE.ADD_RATING) {
			String data = (String) eventMessage.getData();

			// Closes with plain finish, so it skips the custom transition that onBackPressed
			// applies.
			finish();
		}
	}
}
