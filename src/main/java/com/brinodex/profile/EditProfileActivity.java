/*
 * Fills two editable fields with the stored user's name and location and sends the edits to the
 * server through Comm when Save is tapped. When the UPDATE_PROFILE reply arrives on the EventBus,
 * the same edits are written into the stored user and the screen closes with RESULT_OK. The stored
 * copy changes only after the reply arrives, and it takes the field contents at that moment rather
 * than at save time.
 */
package com.brinodex.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class EditProfileActivity extends Activity {

	private EditText nameEdt;
	private EditText locationEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		// A stored user is required here; getCurrentUser returns null when none is saved.
		User user = new Preferences(this).getCurrentUser();

		nameEdt = (EditText) findViewById(R.id.editProfileNameEdt);
		nameEdt.setText(user.getUserName());
		locationEdt = (EditText) findViewById(R.id.editProfileLocationEdt);
		locationEdt.setText(user.getLocation());

		TextView saveBtn = (TextView) findViewById(R.id.editProfileSaveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = new Preferences(EditProfileActivity.this).getCurrentUser();

				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", user.getUserId());
				// Unlike the login screen, these values are sent without trimming.
				params.put("name", nameEdt.getText().toString());
				params.put("location", locationEdt.getText().toString());

				Comm comm = new Comm(EditProfileActivity.this, DATATYPE.UPDATE_PROFILE, Properties.UPDATE_USER, null);
				comm.execute(params);
			}
		});

		FrameLayout backBtn = (FrameLayout) findViewById(R.id.editProfileBackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}

	@Override
	public void onBackPressed() {
		finish();
		// The exit animation is applied right after finish, so it runs on every way out of this
		// screen.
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
		// Any reply of this type counts as success; its data is not inspected.
		if (eventMessage.getType() == DATATYPE.UPDATE_PROFILE) {
			Preferences preferences = new Preferences(this);
			User user = preferences.getCurrentUser();
			// The fields are read again at this point, so text typed between Save and the reply is
			// what gets stored.
			user.setUserName(nameEdt.getText().toString());
			user.setLocation(locationEdt.getText().toString());
			preferences.setCurrentUser(user);

			setResult(RESULT_OK);
			onBackPressed();
		}
	}
}
