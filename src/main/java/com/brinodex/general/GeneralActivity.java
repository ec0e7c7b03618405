/*
 * Shows an info menu where four rows open a web page in GeneralWebViewActivity, one row starts an
 * email composer and one ends the screen with a logout result code. Each page row passes a
 * headline and a page address as extras. The header back area and the back key both finish with
 * the reverse slide animation and set no result, so the caller receives RESULT_CANCELED. The
 * version label is built in onCreate from the package info.
 */
package com.brinodex.general;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.FontHandler;
import com.brinodex.R;

public class GeneralActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Custom result code for logout, distinct from RESULT_OK (-1) and RESULT_CANCELED (0) so the
	 * launching activity can tell the cases apart.
	 */
	public static final int RESULT_LOGOUT = 9999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general);

		FrameLayout layout = (FrameLayout)findViewById(R.id.generalBackBtn);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates so both back paths share one exit and animation.
				onBackPressed();
			}
		});
		
		findViewById(R.id.aboutBtn).setOnClickListener(this);
		findViewById(R.id.howToUseBtn).setOnClickListener(this);
		findViewById(R.id.supportMailBtn).setOnClickListener(this);
		findViewById(R.id.termsOfUseBtn).setOnClickListener(this);
		findViewById(R.id.privacyPolicyBtn).setOnClickListener(this);
		findViewById(R.id.logoutBtn).setOnClickListener(this);
		
		TextView currentVersionTxt = (TextView)findViewById(R.id.currentVersionTxt);
		currentVersionTxt.setText("Current version " + getCurrentNameAndVersion());
		
		FontHandler.setBlueBackArrow(this,  R.id.backArrowBtn);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aboutBtn:
				// Every web page row sends the same two extras, "headline" and "url", and uses the
				// forward slide animation that the back path reverses.
				Intent aboutIntent = new Intent(this, GeneralWebViewActivity.class);
				aboutIntent.putExtra("headline", getString(R.string.general_about));
				aboutIntent.putExtra("url", "http://rollboard.example/about.htm");
				startActivity(aboutIntent);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
				break;
				
			case R.id.howToUseBtn:
				Intent howtoIntent = new Intent(this, GeneralWebViewActivity.class);
				howtoIntent.putExtra("headline", getString(R.string.general_howto));
				howtoIntent.putExtra("url", "http://rollboard.example/works.htm");
				startActivity(howtoIntent);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
				break;
			
			case R.id.supportMailBtn:
				// Generic send intent; EXTRA_EMAIL takes a String array of recipients. If no
				// installed app accepts the intent, startActivity throws and a toast is shown
				// instead; the transition call is inside the try, so it is skipped in that case.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@rollboard.example"});
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support mail");
				i.putExtra(android.content.Intent.EXTRA_TEXT, "");
				try {
					startActivity(i);
					overridePendingTransition(R.anim.animation1, R.anim.animation2);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "No app found to send the mail", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.termsOfUseBtn:
				Intent termsIntent = new Intent(this, GeneralWebViewActivity.class);
				termsIntent.putExtra("headline", getString(R.string.general_terms));
				termsIntent.putExtra("url", "http://rollboard.example/terms.htm");
				startActivity(termsIntent);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
				break;
				
			case R.id.privacyPolicyBtn:
				Intent privacyIntent = new Intent(this, GeneralWebViewActivity.class);
				privacyIntent.putExtra("headline", getString(R.string.general_privacy_policy));
				privacyIntent.putExtra("url", "http://rollboard.example/PrivacyPolicy.htm");
				startActivity(privacyIntent);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
				break;
				
			case R.id.logoutBtn:
				// Finishes without overridePendingTransition, so the default exit animation plays
				// instead of the reverse slide used on back.
				setResult(RESULT_LOGOUT);
				finish();
				break;
		}
	}
	
	/**
	 * Returns e.g. "1.2 (7)" for versionName 1.2 and versionCode 7. If the package lookup fails,
	 * both parts stay empty and the result is " ()"; a null versionName is printed as "null" by
	 * string concatenation.
	 */
	public String getCurrentNameAndVersion() {
		String versionName = "";
		String versionCode = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (versionName + " (" + versionCode + ")");
	}

}
