/*
 * Three buttons read trimmed form fields, check them locally and send them through Comm as a
 * key/value map. Replies come back as EventMessages on the EventBus, and onEvent dispatches them
 * by type. A successful login or sign-up returns a user id, which starts a second request for the
 * profile. Only the profile reply stores the user and ends the screen. The activity is registered
 * on the bus only between onStart and onStop, so replies posted while it is stopped are not
 * delivered to it.
 */
package com.brinodex.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * Logs in or signs up a user and stores the user in Preferences; finishes with RESULT_OK when done.
 */
public class LoginActivity extends Activity {

	private EditText nameTxt;
	private EditText emailTxt;
	private EditText passwordTxt;
	private TextView messageTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		nameTxt = (EditText) findViewById(R.id.loginNameTxt);
		emailTxt = (EditText) findViewById(R.id.loginEmailTxt);
		passwordTxt = (EditText) findViewById(R.id.loginPasswordTxt);
		messageTxt = (TextView) findViewById(R.id.loginMessageTxt);

		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run on trimmed text, so fields holding only whitespace count as empty and
				// show the hint without sending anything.
				if (isEmpty(emailTxt) || isEmpty(passwordTxt)) {
					messageTxt.setText(R.string.login_enter_email_password);
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", text(emailTxt));
				params.put("password", text(passwordTxt));
				new Comm(LoginActivity.this, DATATYPE.LOGIN, Properties.SEND_LOGIN_DETAILS, null).execute(params);
			}
		});

		findViewById(R.id.signUpBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-up needs all three fields; a "-1" reply for it later shows the email-taken
				// message.
				if (isEmpty(nameTxt) || isEmpty(emailTxt) || isEmpty(passwordTxt)) {
					messageTxt.setText(R.string.login_enter_name_email_password);
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", text(nameTxt));
				params.put("email", text(emailTxt));
				params.put("password", text(passwordTxt));
				new Comm(LoginActivity.this, DATATYPE.SIGN_UP, Properties.SIGN_UP, null).execute(params);
			}
		});

		findViewById(R.id.forgotPasswordBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the email is needed to ask for the password to be resent.
				if (isEmpty(emailTxt)) {
					messageTxt.setText(R.string.login_enter_email);
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", text(emailTxt));
				new Comm(LoginActivity.this, DATATYPE.RESEND_PASSWORD, Properties.RESEND_PASSWORD, null).execute(params);
			}
		});
	}

	/**
	 * The password is trimmed too, so spaces at either end of it are never sent.
	 */
	private String text(EditText editText) {
		return editText.getText().toString().trim();
	}

	private boolean isEmpty(EditText editText) {
		return TextUtils.isEmpty(text(editText));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration here and unregistration in onStop form a pair, so onEvent runs only while
		// the screen is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * EventBus calls this by its name and parameter type; message types not matched below are
	 * ignored.
	 */
	public void onEvent(EventMessage eventMessage) {
		DATATYPE type = eventMessage.getType();
		if (type == DATATYPE.LOGIN || type == DATATYPE.SIGN_UP) {
			// "-1" means failure: wrong credentials for LOGIN, or email already taken for SIGN_UP.
			// Any other value is treated as the new user's id.
			String userId = (String) eventMessage.getData();
			if ("-1".equals(userId)) {
				messageTxt.setText(type == DATATYPE.LOGIN ? R.string.login_wrong_email_password
						: R.string.login_email_taken);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				// Chains a profile fetch; the screen stays open until the USER reply arrives.
				new Comm(this, DATATYPE.USER, Properties.GET_PROFILE_DATA, null).execute(params);
			}
		} else if (type == DATATYPE.USER) {
			// The fetched user becomes the stored current user, and RESULT_OK tells the caller
			// that the login completed.
			new Preferences(this).setCurrentUser((User) eventMessage.getData());
			setResult(RESULT_OK);
			finish();
		} else if (type == DATATYPE.RESEND_PASSWORD) {
			// The comparison is case-sensitive against "True"; any other value, including "true"
			// or null, shows the not-sent message.
			messageTxt.setText("True".equals(eventMessage.getData()) ? R.string.login_password_sent
					: R.string.login_password_not_sent);
		}
	}
}
