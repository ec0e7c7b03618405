/*
 * Shows one user's profile and the videos they posted, filled in by a chain of server requests.
 * onCreate sends a USER request through Comm, and replies come back to onEvent, which is
 * registered on the EventBus only between onStart and onStop. A USER reply fills in the name,
 * location and image, then asks for the user's video list. A VIDEOS reply sends one details
 * request per video, and each USER_VIDEO_DETAILS reply adds one row to the list. When the edit
 * screen returns RESULT_OK, the name and location are reloaded from Preferences.
 */
package com.brinodex.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.menu.Transform;
import com.brinodex.profile.EditProfileActivity;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActivity extends Activity{
	/**
	 * Shared by every profile image load in setUserImage; onError does nothing, so the spinner
	 * stays visible after a failed load.
	 */
	Callback callback = new Callback() {
		
		@Override
		public void onSuccess() {
			// The view is looked up on each success, and the null check skips layouts that have no
			// spinner.
			ProgressBar progressBar= (ProgressBar) findViewById(R.id.userImageProgressBar);
			if (progressBar!=null)
				progressBar.setVisibility(View.GONE);	
		}
		
		@Override
		public void onError() {
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		Intent intent = getIntent();
		// If the extra is missing this is null, and it is still sent as the request parameter.
		String userId = intent.getStringExtra("userId");
		boolean showEditUser = intent.getBooleanExtra("showEditUser", false);
		Map<String, String> params = new HashMap<String,String>();
		params.put("userId", userId);
		// The DATATYPE given here is the type that onEvent checks for in its first branch.
		Comm comm = new Comm(this, DATATYPE.USER,Properties.GET_PROFILE_DATA,null);
		comm.execute(params);
		
		FrameLayout userBackBtn = (FrameLayout) findViewById(R.id.userBackBtn);
		userBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserActivity.this.onBackPressed();
			}
		});
		// onActivityResult checks only resultCode, so request code 0 is never compared.
		if (showEditUser){
			findViewById(R.id.editProfileTxt).setVisibility(View.VISIBLE);
			View editProfileTxt = findViewById(R.id.editProfileTxt);
			editProfileTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserActivity.this, EditProfileActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.animation1, R.anim.animation2);
					
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the link's space in the layout.
			findViewById(R.id.editProfileTxt).setVisibility(View.INVISIBLE);
		}
		ListView listView = (ListView) findViewById(R.id.userVideoList);
		UserAdapter userAdapter = new UserAdapter(this,new ArrayList<VideoDetails>());
		listView.setAdapter(userAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This plays the second entry in the files list through any app that handles
				// video, so an item with fewer than two files throws IndexOutOfBoundsException.
				VideoDetails videoDetails = (VideoDetails) parent.getAdapter().getItem(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse(videoDetails.getFiles().get(1).getLink());
			    intent.setDataAndType(data, "video/*");
			    startActivity(intent);
			}
			
		});
		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the text fields are refreshed, from locally stored preferences; the image is not
		// reloaded.
		if (resultCode == RESULT_OK) {
			User user = new Preferences(this).getCurrentUser();
			((TextView) findViewById(R.id.userName)).setText(user.getUserName());
			((TextView) findViewById(R.id.userLocation)).setText(user.getLocation());
		}
	}
	@Override
	public void onBackPressed() {
		// overridePendingTransition is called right after finish so that the closing animation
		// replaces the default one.
		finish();
		overridePendingTransition(R.anim.animation2_out,
				R.anim.animation1_out);

	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Must be undone in onStop; replies posted while the activity is stopped are not delivered
	    // here.
	    EventBus.getDefault().register(this);
	  }

	@Override
	public void onStop() {
	    EventBus.getDefault().unregister(this);
	    super.onStop();
	  }
	/**
	 * The three checks are separate ifs, each matching one stage of the request chain started in
	 * onCreate.
	 */
	public void onEvent(EventMessage eventMessage) {
		if (eventMessage.getType() ==DATATYPE.USER){
			User user = (User) eventMessage.getData();
			TextView userNameView = (TextView) findViewById(R.id.userName);
			userNameView.setText(user.getUserName());
			TextView userLocationView = (TextView) findViewById(R.id.userLocation);
			userLocationView.setText(user.getLocation());
			ImageView imageView = (ImageView) findViewById(R.id.userImage);
			setUserImage(user, imageView);
			LinearLayout userProfileLayout = (LinearLayout) findViewById(R.id.userProfileLayout);
			// The profile block is a quarter of the screen height, for example 1920 / 4 = 480
			// pixels.
			int height = getResources().getDisplayMetrics().heightPixels/4;
			userProfileLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			Map<String,String> params = new HashMap<String,String>();
			// The key is "UserId" with a capital U, unlike the "userId" key used in onCreate.
			params.put("UserId", user.getUserId());
			Comm comm = new Comm(this,DATATYPE.VIDEOS,Properties.GET_USER_VIDEOS,null);
			comm.execute(params);
			
		}
		if (eventMessage.getType()==DATATYPE.VIDEOS){
			List<Video> videos = (List<Video>) eventMessage.getData();
			// Each video gets its own request, and an empty list sends none; rows are added in the
			// order replies arrive, which may differ from this list's order.
			for (Video video:videos){
				Map<String, String>params = new HashMap<String,String>();
				params.put("videoId", video.getVideoId());
				Comm comm = new Comm(this,DATATYPE.USER_VIDEO_DETAILS,Properties.GET_USER_VIDEOS_DETAILS,null);
				comm.execute(params);
			}
		}
		if (eventMessage.getType()==DATATYPE.USER_VIDEO_DETAILS){
			ListView listView = (ListView) findViewById(R.id.userVideoList);
			// This cast relies on the UserAdapter that onCreate attached.
			ArrayAdapter<VideoDetails> adapter = (ArrayAdapter<VideoDetails>) listView.getAdapter();
			VideoDetails videoDetails = (VideoDetails) eventMessage.getData();
			adapter.add(videoDetails);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setUserImage(User user, ImageView imageView) {
		Picasso picasso = Picasso.with(this);
		// The image source is chosen in this order: the stored image guid, then the Facebook id,
		// then the bundled default. TextUtils.isEmpty treats null and "" the same way.
		if (!TextUtils.isEmpty(user.getUserImageGuid())){
			picasso.load(String.format("http://skatespots.example/ImageProfiles/%s.jpg",user.getUserImageGuid())).transform(new Transform(this)).into(imageView,callback);
		} else if (!TextUtils.isEmpty(user.getFacebookId())){
			picasso.load(String.format("https://graph.facebook.com/%s/picture?type=square&width=300&height=300",user.getFacebookId())).transform(new Transform(this)).into(imageView,callback);
		} else {
			picasso.load(R.drawable.facebook_default_user).transform(new Transform(this)).into(imageView,callback);
		}
		
	}
	/**
	 * Starts empty and grows one item per USER_VIDEO_DETAILS event.
	 */
	private class UserAdapter extends ArrayAdapter<VideoDetails>{

		private UserAdapter(Activity activity,
				List<VideoDetails> userVideos) {
			super(activity, 0, userVideos);
		
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Activity activity = (Activity) getContext();
			
			// A new row is inflated on every call and convertView is ignored.
			final View userVideoListItem =activity.getLayoutInflater().inflate(R.layout.uservideo_item, parent,false); 
			final VideoDetails videoDetails = getItem(position);
			
		
			TextView videoDescriptionTxt = (TextView) userVideoListItem.findViewById(R.id.videoDescriptionTxt);
			videoDescriptionTxt.setText(videoDetails.getDescription());
			final ImageView videoImageView = (ImageView) userVideoListItem.findViewById(R.id.videoImg);
			
		
			
			// Loads the second picture, so fewer than two pictures throws; on success the
			// thumbnail is center-cropped to a quarter of the screen height.
			Picasso.with(activity).load(videoDetails.getPictures().get(1).getLink()).into(videoImageView, new Callback() {
				
				@Override
				public void onSuccess() {
					int height = UserActivity.this.getResources().getDisplayMetrics().heightPixels/4;
					videoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
					videoImageView.setLayoutParams(layoutParams);
				}
				
				@Override
				public void onError() {
					
				}
			});						
			return userVideoListItem;
	
		}
	}
}
