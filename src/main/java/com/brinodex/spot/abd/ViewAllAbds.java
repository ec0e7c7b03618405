/*
 * Shows a list of video entries passed in through the launching Intent and lets the user play one.
 * onCreate reads the parcelled VideoDetails list and binds it to the ListView through AbdAdapter,
 * which builds each row from the entry's first picture, its name and its description. Tapping a
 * row sends the entry's second file link to whatever app handles video. The on-screen back button
 * and the system back key both close the screen with a custom exit animation.
 */
package com.brinodex.spot.abd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinodex.FontHandler;
import com.brinodex.R;
import com.brinodex.font.SkateSpotsTextView;
import com.brinodex.user.VideoDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ViewAllAbds extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all_abds);

		// The sender must store the list under this exact key, or getParcelableArrayListExtra
		// returns null.
		ArrayList<VideoDetails> videoDetails = getIntent().getParcelableArrayListExtra("videoDetails");

		ListView listView = (ListView) findViewById(R.id.viewAllAbdsListView);
		listView.setAdapter(new AbdAdapter(this, videoDetails));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, so it is the same VideoDetails object shown in
				// the tapped row.
				VideoDetails videoDetails = (VideoDetails) parent.getAdapter().getItem(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(videoDetails.getFiles().get(1).getLink()), "video/*");
				startActivity(intent);
			}
		});

		FrameLayout backBtn = (FrameLayout) findViewById(R.id.viewAllAbdsBackBtn);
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
		// overridePendingTransition must follow finish directly, or the custom exit animation is
		// not applied.
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

	private class AbdAdapter extends ArrayAdapter<VideoDetails> {

		private AbdAdapter(Activity activity, List<VideoDetails> videoDetails) {
			// The resource id is 0 because getView below inflates its own row layout.
			super(activity, 0, videoDetails);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View abdView = getLayoutInflater().inflate(R.layout.abd_layout, parent, false);
			VideoDetails videoDetails = getItem(position);

			ImageView abdImg = (ImageView) abdView.findViewById(R.id.abdImg);
			// Each entry needs at least one picture. Picasso fetches the image in the background
			// and fills the ImageView when it arrives.
			Picasso.with(ViewAllAbds.this).load(videoDetails.getPictures().get(0).getLink()).into(abdImg);

			SkateSpotsTextView abdUserName = (SkateSpotsTextView) abdView.findViewById(R.id.abdUserName);
			abdUserName.setText(videoDetails.getName());

			SkateSpotsTextView abdUserComment = (SkateSpotsTextView) abdView.findViewById(R.id.abdUserComment);
			abdUserComment.setText(videoDetails.getDescription());

			return abdView;
		}
	}
}
