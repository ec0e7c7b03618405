/*
 * Shows a web page under a headline, both read from the launching intent's "headline" and "url"
 * string extras. Its back control and the system back key both close the activity with the same
 * exit animation.
 */
package com.brinodex.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.R;

public class GeneralWebViewActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_webview);

		
		Intent intent = getIntent();
		String headline = intent.getStringExtra("headline");
		String url = intent.getStringExtra("url");
		
		FrameLayout layout = (FrameLayout)findViewById(R.id.generalBackBtn);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through onBackPressed keeps the on-screen button and the hardware back key
				// on the same exit path.
				onBackPressed();
			}
		});
		
		TextView webViewHeadlineTxt = (TextView)findViewById(R.id.generalwebViewHeadlineTxt);
		webViewHeadlineTxt.setText(headline);
		
		WebView webView = (WebView)findViewById(R.id.generalWebView);
		webView.loadUrl(url);
		
		FontHandler.setBlueBackArrow(this,  R.id.backArrowBtn);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// overridePendingTransition is called right after finish so these two animations replace
		// the default exit transition.
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

}
