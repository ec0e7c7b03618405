/*
 * Shows the detail screen for one spot, taken from the parcelable intent extra "spot". onCreate
 * fills the static text, rating, square image pager and a non-interactive map, then starts three
 * server requests: comments, similar spots and videos. Comments and similar spots come back
 * through EventBus to onEvent, which keeps only messages tagged with this spot's id. Videos come
 * back through a CommCallback that fetches details for each video. The activity registers on the
 * bus in onStart and unregisters in onStop, so bus results posted while it is stopped do not reach
 * it; returns from the bookmark and comment screens restyle the bookmark button or reload the
 * comments.
 */
package com.brinodex.spot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.font.SkateSpotsTextView;
import com.brinodex.logger.LogUtils;
import com.brinodex.map.PicassoViewPagerAdapter;
import com.brinodex.menu.Transform;
import com.brinodex.notification.NotificationText;
import com.brinodex.server.Comm;
import com.brinodex.server.CommCallback;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.spot.abd.ViewAllAbds;
import com.brinodex.spot.bookmark.AddBookmarkActivity;
import com.brinodex.spot.comments.AddCommentActivity;
import com.brinodex.spot.comments.Comment;
import com.brinodex.spot.comments.ViewAllComments;
import com.brinodex.spot.report.ReportSpotActivity;
import com.brinodex.spot.review.ReviewActivity;
import com.brinodex.user.User;
import com.brinodex.user.UserActivity;
import com.brinodex.user.UserVideoDetailsPicture;
import com.brinodex.user.Video;
import com.brinodex.user.VideoDetails;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpotActivity extends FragmentActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * onActivityResult acts only on REQUEST_CODE_BOOKMARK and REQUEST_CODE_COMMENT; a result for
	 * REQUEST_CODE_VIDEO from ViewAllAbds passes through with no effect.
	 */
	private static final int REQUEST_CODE_BOOKMARK = 2;
	public static final int REQUEST_CODE_EDIT_SPOT = 4;
	public static final int REQUEST_CODE_VIDEO = 5;
	private static final int REQUEST_CODE_COMMENT = 1;
	public static final int REQUEST_CODE_MOVE_BOOKMARK = 3;
	private Spot spot;
	/**
	 * Stays null until the first COMMENTS event arrives, and is replaced wholesale on every later
	 * COMMENTS event, including the reload after a comment is added.
	 */
	private ArrayList<Comment> comments;
    /**
     * Created only once the spot has at least one video; each details response appends to it in
     * the order the responses complete.
     */
    private ArrayList<VideoDetails> videoDetails;

	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spotinfolayout);
		
		// Every later step dereferences spot, so the starting intent must carry a parcelable
		// "spot" extra.
		spot = getIntent().getParcelableExtra("spot");

        // The requests below only start network work; their results arrive after onCreate returns,
        // and the comment and similar-spot views are filled in onEvent.
        loadAdvert();
		getComments(spot.getgId());
        getAlreadyBeenDones(spot.getgId());
        getSimilar(spot.getgId());
		
		addBookmarkListener();
		
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.map_surroundingImageLayout);
		TextView numberOfImagesTextView = (TextView) findViewById(R.id.numberOfImages);
		PicassoViewPagerAdapter adapter = new PicassoViewPagerAdapter(this, spot, frameLayout, R.id.map_myfivepanelpager, numberOfImagesTextView);
        // Makes the image frame square by setting its height to the screen width in pixels; this
        // happens before the first layout pass, so the mutated params take effect without
        // setLayoutParams.
        setupImageSize();
		
		TextView spotAddressTxt = (TextView) findViewById(R.id.spotInfoAddressTxt);
		spotAddressTxt.setText(spot.getShortAddress());

		TextView spotname = (TextView) findViewById(R.id.spotNameTxt);
		spotname.setText(spot.getName());

		TextView spotBustFactorTextView = (TextView) findViewById(R.id.bustLevelTxt);
		// Example: a bust factor of "HIGH" is lowercased to "high", mapped to R.string.high and
		// capitalized; an unmatched value gives "", so the label shows only a blank line followed
		// by the bust caption.
		String bustLevelTextByLanguage = getBustLevelByLanguage(spot.getBustFactor());
		String bustLevel = "";
		if (bustLevelTextByLanguage != null && bustLevelTextByLanguage.length() != 0) {
			bustLevel = capitalizeFirstLetter(bustLevelTextByLanguage);
		}

		spotBustFactorTextView.setText(bustLevel + "\n" + getString(R.string.bust));

		TextView spotBestTime = (TextView) findViewById(R.id.bestTimeTxt);
		String bestTime = spot.getBestTime();
		String bestTimeByLanguage = getBestTimeByLanguage(bestTime);
		// No empty check is needed here, because capitalizeFirstLetter returns an empty string
		// unchanged.
		spotBestTime.setText(capitalizeFirstLetter(bestTimeByLanguage) + "\nspot");

		TextView comments = (TextView)findViewById(R.id.commentsTxt);
		// getCommentText also sets the typeface and size of this view as a side effect.
		comments.setText(getCommentText(comments, spot.getCommentsCount()));
		
		RatingBar ratingBar = (RatingBar) findViewById(R.id.spotRatingBar);
		// The rating is stored as a string and parsed here; a non-numeric value throws
		// NumberFormatException.
		ratingBar.setRating(Float.parseFloat(spot.getRating()));
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event consumes all touches, so the bar itself never
				// changes rating; only the finger-up event opens ReviewActivity with the current
				// rating.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(SpotActivity.this, ReviewActivity.class);
					intent.putExtra("spotId", spot.getgId());
					intent.putExtra("currentRating", spot.getRating());
					
					startActivity(intent);
					overridePendingTransition(R.anim.animation1, R.anim.animation2);
				}
				
				return true;
			}	
		});
		
		LinearLayout.LayoutParams addCommentLp = (LinearLayout.LayoutParams) findViewById(R.id.addCommentBtn).getLayoutParams();

		TextView viewAllCommentsBtn = (TextView) findViewById(R.id.viewAllCommentsBtn);

		// With fewer than 4 comments the view-all button is hidden and the add-comment button
		// takes weight 2 to fill the row; with 4 or more the two buttons share the row at weight 1
		// each.
		if (spot.getCommentsCount() < 4) {
			viewAllCommentsBtn.setVisibility(View.GONE);
			addCommentLp.weight = 2;
		} else {
			viewAllCommentsBtn.setVisibility(View.VISIBLE);
			addCommentLp.weight = 1;
		}
		viewAllCommentsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpotActivity.this, ViewAllComments.class);
				// Passes the comments field as it stands when clicked, that is, whatever the last
				// COMMENTS event delivered.
				intent.putParcelableArrayListExtra("comments", getComments());
				intent.putExtra("spotId", spot.getgId());
				
				// Both comment screens use REQUEST_CODE_COMMENT, so any non-cancelled return from
				// either one reloads the comments.
				startActivityForResult(intent, REQUEST_CODE_COMMENT);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});

		TextView addCommentBtn = (TextView) findViewById(R.id.addCommentBtn);
		addCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpotActivity.this, AddCommentActivity.class);
				intent.putExtra("spotId", spot.getgId());
				
				startActivityForResult(intent, REQUEST_CODE_COMMENT);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});
		
		TextView reportBtn = (TextView) findViewById(R.id.reportBtn);
		reportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpotActivity.this, ReportSpotActivity.class);
				intent.putExtra("spotId", spot.getgId());
				
				startActivity(intent);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});
		
		// Gives the map frame a square shape, with its height equal to the screen width.
		setMapViewSize();
		
		SupportMapFragment supportFragmentMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.spotInfoFragmentMap));

		// getMap returns null when the map cannot be created yet, in which case the marker and
		// camera setup below is skipped.
		GoogleMap map = supportFragmentMap.getMap();

		if (map != null) {
			UiSettings uiSettings = map.getUiSettings();
			// Zoom and scroll gestures are off so the map stays centred on the spot at the fixed
			// zoom.
			uiSettings.setZoomGesturesEnabled(false);
			uiSettings.setScrollGesturesEnabled(false);
			
			BitmapDescriptor icon = getTypeIcon(spot);

			// Latitude and longitude are kept as strings and parsed on each use; the marker icon
			// depends on the spot's type, favourite and secret flags.
			map.addMarker(new MarkerOptions().icon(icon)
					.position(new LatLng(Double.parseDouble(spot.getLatitude()), Double.parseDouble(spot.getLongitude()))));

			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(Double.parseDouble(spot.getLatitude()), Double.parseDouble(spot.getLongitude()))) // Centers the map on the spot
			.zoom(15) // Sets the zoom
			.build(); // Creates a CameraPosition from the builder
			
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		
		TextView address = (TextView) findViewById(R.id.mapAddressTxt);
		address.setText(spot.getAddress());
		
		TextView directionsBtn = (TextView) findViewById(R.id.directionsBtn);
		
		directionsBtn.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				// Example: latitude 52.1, longitude 4.3 and name Ramp give
				// "geo:52.1,4.3?q=52.1,4.3(Ramp)", which drops a labelled pin at the spot.
				Uri gmmIntentUri = Uri.parse("geo:" + spot.getLatitude() + "," + spot.getLongitude() + "?q=" + spot.getLatitude() + "," + spot.getLongitude() + "(" + spot.getName() + ")");
				
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				// The explicit class name sends the intent to the Google Maps app only; if that
				// activity is absent, startActivity throws ActivityNotFoundException.
				mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(mapIntent);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		 
		});
		
		FrameLayout spotInfoBackBtn = (FrameLayout) findViewById(R.id.spotBackBtn);
		spotInfoBackBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes through onBackPressed so the back button uses the same reverse exit
				// animation as the system back key.
				onBackPressed();
			}
		});

		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
		
	}

    /**
     * Builds a default AdRequest with no targeting and loads it into the banner view from the
     * layout.
     */
    private void loadAdvert() {
        AdView mAdView = (AdView) findViewById(R.id.spotInfoAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setupImageSize() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;

        View surroundingImageLayout = findViewById(R.id.map_surroundingImageLayout);
        ViewGroup.LayoutParams layoutParams = surroundingImageLayout.getLayoutParams();
        layoutParams.height = width;
    }

    /**
     * Plain getter for the comments field, separate from the public getComments(String) overload
     * that issues the request.
     */
    private ArrayList<Comment> getComments() {

		return comments;
	}

	/**
	 * Runs from onCreate and again after a bookmark result, so it re-registers the click listener
	 * and reapplies the styling each time.
	 */
	private void addBookmarkListener() {
		TextView textView = (TextView)findViewById(R.id.addBookmarkBtn);
		
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SpotActivity.this, AddBookmarkActivity.class);
				intent.putExtra("spotId", spot.getgId());
				
				startActivityForResult(intent, REQUEST_CODE_BOOKMARK);
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});

		// A favourite gets a filled blue background with white text and the favourite label;
		// otherwise the button keeps its layout text, uses blue text and gets a bordered
		// background.
		if (spot.isFavorite()) {
			textView.setText(getString(R.string.spotdetails_favorite));
			
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundColor(getResources().getColor(R.color.skatespotsblue));
		} else {
			textView.setTextColor(getResources().getColor(R.color.skatespotsblue));
			textView.setBackgroundColor(Color.TRANSPARENT);
			
			setTextViewBackground(textView);
		}
	}

	@SuppressWarnings("deprecation")
	private void setTextViewBackground(TextView textView) {
		// View.setBackground only exists from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_border_skatespots_blue));
		} else {
			textView.setBackground(getResources().getDrawable(R.drawable.textview_border_skatespots_blue));
		}
	}

	/**
	 * Chooses the label and styles the view together: 0 gives the no-comments text at 16sp normal,
	 * 1 gives "1 " plus the singular word at 19sp bold, and any other count, such as 5, gives "5 "
	 * plus the plural word at 19sp bold.
	 */
	private String getCommentText(TextView textview, int commentsCount) {
		String commentText;

		if (commentsCount == 0) {
			commentText = getString(R.string.spotdetails_no_comments);
			
			textview.setTypeface(null, Typeface.NORMAL);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (commentsCount == 1) {
			commentText = String.format("%d %s", commentsCount, getString(R.string.spotdetails_comment));
			
			textview.setTypeface(null, Typeface.BOLD);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		} else {
			commentText = String.format("%d %s", commentsCount, getString(R.string.spotdetails_comments));
			
			textview.setTypeface(null, Typeface.BOLD);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		}
		
		return commentText;
	}

	@Override
	public void onBackPressed() {
		// finish comes first, and the reverse animation pair then overrides the default exit
		// transition.
		finish();
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

	private void setMapViewSize() {
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;

		FrameLayout flayout = (FrameLayout) findViewById(R.id.aroundMap);
		// Replaces the frame's params with new LinearLayout params, which expects its parent to be
		// a LinearLayout; on a 1080-pixel-wide screen the frame becomes 1080 pixels tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
		flayout.setLayoutParams(params);
	}

	@SuppressWarnings("unused")
	private String removeAllNumbersInAddress(String address) {
		String returnAddress = "";
		if (!address.equals("")) {
			String result = address.replaceAll("\\b\\d+([.,]\\d+)*\\b", "");
			returnAddress = result.substring(result.indexOf(',') + 2, result.length());
		} 
		return returnAddress;
	}

	/**
	 * Loads the typeface from the assets on every call; passing a null isBold throws when it is
	 * unboxed.
	 */
	public void setViewFont(TextView view, Boolean isBold) {
		Typeface font;
		if (isBold) {
			font = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Bold.otf");
		} else {
			font = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.otf");
		}
		view.setTypeface(font);
	}

	/**
	 * Passes no callback; the result comes back as an EventMessage of type COMMENTS, and the
	 * calling-class id set to spotId lets onEvent match it to this spot.
	 */
	public void getComments(String spotId) {
		Map<String, String> params = new HashMap<>();
		
		params.put("spotId", spotId);
		
		Comm session = new Comm(this, DATATYPE.COMMENTS, Properties.GET_COMMENTS, null);
		session.setCallingClassId(spotId);
		session.execute(params);
	}

    /**
     * Reads the current user from Preferences and sends the user id with the spot id; the
     * SIMILAR_SPOTS result is delivered to onEvent.
     */
    public void getSimilar(String spotId) {
        Preferences preferences = new Preferences(this);
        User user = preferences.getCurrentUser();

        Map<String, String> params = new HashMap<>();

        params.put("spotId", spotId);
        params.put("userId", user.getUserId());

        Comm session = new Comm(this, DATATYPE.SIMILAR_SPOTS, Properties.GET_SIMILAR, null);
        session.setCallingClassId(spotId);
        session.execute(params);
    }

    /**
     * Loads videos in two stages: one request returns the spot's video list, then the callback
     * issues one details request per video and adds a preview row as each set of details arrives.
     */
    private void getAlreadyBeenDones(String spotId) {
        Map<String, String> params = new HashMap<>();

        params.put("spotId", spotId);

        Comm videosComm = new Comm(this, DATATYPE.VIDEOS, Properties.GET_SPOT_VIDEOS, new CommCallback() {
            @Override
            public void onFinish(Object result) {
                // The callback result is cast unchecked to a list of Video.
                ArrayList<Video> videos = (ArrayList<Video>) result;

                // With videos present, the view-all button is shown and the add-trick button
                // shrinks to weight 1; with none, the view-all button is hidden and add-trick
                // takes weight 2.
                if (!videos.isEmpty()) {
                    // Reset here, so each run of this callback starts a fresh list before the
                    // details requests fill it.
                    videoDetails = new ArrayList<>();

                    View viewAlltricksBtnLayout = findViewById(R.id.viewAlltricksBtn);
                    viewAlltricksBtnLayout.setVisibility(View.VISIBLE);

                    View addTrickBtnLayout = findViewById(R.id.addTrickBtn);
                    LinearLayout.LayoutParams addTrickBtnLayoutParam = (LinearLayout.LayoutParams) addTrickBtnLayout.getLayoutParams();
                    addTrickBtnLayoutParam.weight = 1;


                    for (int i = 0; i < videos.size(); i++) {
                        final Video video = videos.get(i);

                        Map<String, String> videosDetailsParams = new HashMap<>();
                        videosDetailsParams.put("videoId", video.getVideoId());

                        // The local variable in the inner callback shadows the field, so the field
                        // is reached through SpotActivity.this.
                        Comm videoDetailsComm = new Comm(SpotActivity.this, DATATYPE.USER_VIDEO_DETAILS, Properties.GET_USER_VIDEOS_DETAILS, new CommCallback() {
                            @Override
                            public void onFinish(Object result) {
                                LinearLayout tricksView = (LinearLayout) findViewById(R.id.tricksLayout);
                                final VideoDetails videoDetails = (VideoDetails) result;
                                SpotActivity.this.videoDetails.add(videoDetails);
                                // Details are stored before this check, so the view-all screen
                                // gets every video while at most three preview rows are inflated;
                                // for example, 5 videos give 5 stored details and 3 rows.
                                if (tricksView.getChildCount() == 3) {
                                    return;
                                }

                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View abdView = inflater.inflate(R.layout.abd_layout, null, false);

                                ImageView abdImg = (ImageView) abdView.findViewById(R.id.abdImg);
                                List<UserVideoDetailsPicture> pictures = videoDetails.getPictures();

                                // Uses the first picture as the thumbnail, so each video's details
                                // need at least one picture.
                                Picasso.with(SpotActivity.this).load(pictures.get(0).getLink()).into(abdImg);

                                SkateSpotsTextView abdUserName = (SkateSpotsTextView) abdView.findViewById(R.id.abdUserName);
                                abdUserName.setText(videoDetails.getName());

                                SkateSpotsTextView abdUserComment = (SkateSpotsTextView) abdView.findViewById(R.id.abdUserComment);
                                abdUserComment.setText(videoDetails.getDescription());

                                abdView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Opens the link of the second file, at index 1, as video;
                                        // each video's details need at least two files.
                                        Uri data = Uri.parse(videoDetails.getFiles().get(1).getLink());
                                        intent.setDataAndType(data, "video/*");
                                        startActivity(intent);
                                    }
                                });

                                tricksView.addView(abdView);
                            }
                        });

                        videoDetailsComm.execute(videosDetailsParams);
                    }

                    // The listener reads the field when it is clicked, so it passes only the
                    // details that have arrived by then.
                    viewAlltricksBtnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SpotActivity.this, ViewAllAbds.class);
                            i.putParcelableArrayListExtra("videoDetails", videoDetails);
                            startActivityForResult(i, REQUEST_CODE_VIDEO);
                            overridePendingTransition(R.anim.animation1, R.anim.animation2);
                        }
                    });
                } else {
                    View viewAlltricksBtnLayout = findViewById(R.id.viewAlltricksBtn);
                    viewAlltricksBtnLayout.setVisibility(View.GONE);

                    View addTrickBtnLayout = findViewById(R.id.addTrickBtn);
                    LinearLayout.LayoutParams addTrickBtnLayoutParam = (LinearLayout.LayoutParams) addTrickBtnLayout.getLayoutParams();
                    addTrickBtnLayoutParam.weight = 2;
                }
            }
        });

        videosComm.setCallingClassId(spotId);
        videosComm.execute(params);
    }

    /**
     * Starts from the plain street pin; within each skate-spot kind the secret check runs after
     * the favourite check, so secret wins. Example: a DIY spot that is both favourite and secret
     * gets diypinsecret. A non-favourite street spot, and any spot that is neither a skate spot
     * nor a shop, keeps streetpin.
     */
    private BitmapDescriptor getTypeIcon(Spot spot) {
		int iconId = R.drawable.streetpin;

		if (spot.isSkateSpot()) {
			if (spot.isDIY()) {
				iconId = R.drawable.diypin;
				if (spot.isFavorite()) {
					iconId = R.drawable.diypinfav;
				}
				if (spot.isSecret()) {
					iconId = R.drawable.diypinsecret;
				}
			} else if (spot.isPark()) {
				iconId = R.drawable.parkpin;
				if (spot.isFavorite()) {
					iconId = R.drawable.parkpinfav;
				}
				if (spot.isSecret()) {
					iconId = R.drawable.parkpinsecret;
				}
			} else if (spot.isStreet()) {
				if (spot.isFavorite()) {
					iconId = R.drawable.streetpinfav;
				}
				if (spot.isSecret()) {
					iconId = R.drawable.streetpinsecret;
				}
			}
		} else if (spot.isShop()) {
			iconId = R.drawable.shoppin;
		}

		return BitmapDescriptorFactory.fromResource(iconId); 
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED counts, whatever its code.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == REQUEST_CODE_BOOKMARK) {
				// A returned bookmark result is treated as the spot becoming a favourite, and the
				// button is restyled to match.
				spot.setFavorite(true);
				addBookmarkListener();
			}
			else if (requestCode == REQUEST_CODE_COMMENT)
			{
				getComments(spot.getgId());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// EventBus delivers to the public onEvent method of the registered object; registration is
		// paired with the unregister in onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}
	
	@SuppressWarnings("unchecked")
	public void onEvent(EventMessage em) {
		// Events with no calling-class id, or one for a different spot, are ignored, so results
		// for other spots are not shown here.
		if ((em.getCallingClassId() != null) && (em.getCallingClassId().equals(spot.getgId()))) {
			if (em.getType() == DATATYPE.COMMENTS) {
				// The payload is cast unchecked; the whole list is kept for the view-all screen,
				// while only three entries are displayed.
				comments = (ArrayList<Comment>) em.getData();

				showFirst3Comments(comments);
			} else if (em.getType() == DATATYPE.SIMILAR_SPOTS) {
                final List<Spot> spots = (ArrayList<Spot>) em.getData();

                showUpTo5SimilarSpots(spots);
            }
        }
	}

    /**
     * Takes the last three entries and reverses them, so the list's final element fills slot 0.
     * Example: [a,b,c,d,e] becomes [c,d,e] and then [e,d,c] in slots 0 to 2; [a,b] becomes [b,a]
     * and slot 2 is hidden; an empty list hides all three.
     */
    private void showFirst3Comments(List<Comment> comments_param) {

        ArrayList<Comment> comments;

        if (comments_param.size() > 2) {
            // The sublist is copied into a new list, so the reverse below leaves the comments
            // field unchanged.
            comments = new ArrayList<>(comments_param.subList(comments_param.size() - 3, comments_param.size()));
        } else {
            comments = new ArrayList<>(comments_param.subList(0, comments_param.size()));
        }

        Collections.reverse(comments);

        for (int i = 0; i < 3; i++) {

            // Views are found by name, commentLayout0 to commentLayout2 and so on; getIdentifier
            // returns 0 for a missing name and findViewById then returns null.
            final int layoutId = getResources().getIdentifier("commentLayout" + i, "id", getPackageName());
            LinearLayout commentLayout = (LinearLayout)findViewById(layoutId);

            if (i < comments.size()) {

                int commentUserImgId = getResources().getIdentifier("commentUserImg" + i, "id", getPackageName());
                ImageView commentUserImg = (ImageView)findViewById(commentUserImgId);

                int commentUserNameId = getResources().getIdentifier("commentUserNameTxt" + i, "id", getPackageName());
                TextView commentUserNameTxt = (TextView)findViewById(commentUserNameId);

                int commentMessageId = getResources().getIdentifier("commentMessageTxt" + i, "id", getPackageName());
                TextView commentMessageTxt = (TextView)findViewById(commentMessageId);

                int commentDateId = getResources().getIdentifier("commentDateTxt" + i, "id", getPackageName());
                TextView commentDateTxt = (TextView) findViewById(commentDateId);


                // Makes the slot visible again in case an earlier, shorter result hid it.
                findViewById(layoutId).setVisibility(View.VISIBLE);

                final Comment comment = comments.get(i);

                setUserImage(comment, commentUserImg);

                commentUserNameTxt.setText(comment.getUserName());
                commentMessageTxt.setText(comment.getMessage());
                NotificationText notificationText = new NotificationText(SpotActivity.this, comment.getSentDate());
                String date = notificationText.getCommentAddedText();
                commentDateTxt.setText(date);

                // Tapping a comment row opens the commenting user's profile by user id.
                commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, UserActivity.class);
                        intent.putExtra("userId", comment.getUserId());

                        startActivity(intent);
                        overridePendingTransition(R.anim.animation1, R.anim.animation2);
                    }
                });
            } else {
                commentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty list shows the no-similar-spots text; otherwise up to five slots are filled
     * and any slot past the end of the list is hidden.
     */
    private void showUpTo5SimilarSpots(List<Spot> similarSpots) {

        if (similarSpots == null || similarSpots.size() == 0) {
            findViewById(R.id.noSimilarSpotsTxt).setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < 5; i++) {

                final int layoutId = getResources().getIdentifier("similarLayout" + i, "id", getPackageName());
                LinearLayout similarLayout = (LinearLayout)findViewById(layoutId);

                if (i < similarSpots.size()) {

                    final Spot similarSpot = similarSpots.get(i);

                    int similarSpotNameTxtId = getResources().getIdentifier("similarSpotNameTxt" + i, "id", getPackageName());
                    TextView similarSpotNameTxtView = (TextView)findViewById(similarSpotNameTxtId);
                    similarSpotNameTxtView.setText(similarSpot.getName());

                    int similarSpotBustTxtId = getResources().getIdentifier("similarSpotBustTxt" + i, "id", getPackageName());
                    TextView spotlistItemBustTxtView = (TextView) findViewById(similarSpotBustTxtId);
                    String bustLevelTextByLanguage = getBustLevelByLanguage(similarSpot.getBustFactor());
                    // Example: "high" becomes "High" plus the bust word; an unmatched bust factor
                    // leaves an empty first part before the space.
                    spotlistItemBustTxtView.setText(String.format("%s %s", capitalizeFirstLetter(bustLevelTextByLanguage), getString(R.string.bust)));

                    int similarSpotBestTimeTxtId = getResources().getIdentifier("similarSpotBestTimeTxt" + i, "id", getPackageName());
                    TextView similarSpotBestTimeTxtView = (TextView) findViewById(similarSpotBestTimeTxtId);
                    String bestTimeByLanguage = getBestTimeByLanguage(similarSpot.getBestTime());
                    similarSpotBestTimeTxtView.setText(String.format("%s spot", capitalizeFirstLetter(bestTimeByLanguage)));

                    int similarSpotLikesTxtId = getResources().getIdentifier("similarSpotLikesTxt" + i, "id", getPackageName());
                    TextView similarSpotLikesTxtView = (TextView) findViewById(similarSpotLikesTxtId);
                    similarSpotLikesTxtView.setText(String.format("%d %s", similarSpot.getLikesCount(), getString(R.string.spotlist_item_likes)));

                    int similarSpotCommentsTxtId = getResources().getIdentifier("similarSpotCommentsTxt" + i, "id", getPackageName());
                    TextView similarSpotCommentsTxtView = (TextView) findViewById(similarSpotCommentsTxtId);
                    similarSpotCommentsTxtView.setText(String.format("%d %s", similarSpot.getCommentsCount(), getString(R.string.spotlist_item_comments)));

                    int similarSpotImgId = getResources().getIdentifier("similarSpotImg" + i, "id", getPackageName());
                    // The thumbnail is built from the first image id, so every similar spot needs
                    // at least one image id; the query asks for a 300 by 300 image on white.
                    String thumbnail = Properties.GET_IMAGE + similarSpot.getImageIds().get(0) + ".jpg" + "?width=300&height=300&bgcolor=white";
                    ImageView similarSpotImageView = (ImageView) findViewById(similarSpotImgId);
                    Picasso.with(SpotActivity.this).load(thumbnail).into(similarSpotImageView);

                    findViewById(layoutId).setVisibility(View.VISIBLE);


                    similarLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, SpotActivity.class);
                            // Opens another SpotActivity on top of this one for the chosen spot.
                            intent.putExtra("spot", similarSpot);

                            startActivity(intent);
                            overridePendingTransition(R.anim.animation1, R.anim.animation2);
                        }
                    });

                    // The divider with the same index is shown only when its slot is filled.
                    int similarSpotDividerId = getResources().getIdentifier("similarSpotDivider" + i, "id", getPackageName());
                    findViewById(similarSpotDividerId).setVisibility(View.VISIBLE);

                } else {
                    similarLayout.setVisibility(View.GONE);
                }
            }
        }
    }
	
	/**
	 * Matches by substring after lowercasing with Locale.ROOT, so the result does not depend on
	 * the device language; "low" is tested first, "middle" maps to the medium string, and any
	 * other value gives "". A null argument throws.
	 */
	private String getBustLevelByLanguage(String bustLevel) {
		String bustLevelByLanguage = "";
		
		if (bustLevel.length() > 0) {
			bustLevel = bustLevel.toLowerCase(Locale.ROOT);
		}
		
		if (bustLevel.contains("low")) {
			bustLevelByLanguage = getString(R.string.low);
		} else if (bustLevel.contains("middle")) {
			bustLevelByLanguage = getString(R.string.medium);
		} else if (bustLevel.contains("high")) {
			bustLevelByLanguage = getString(R.string.high);
		}
		
		return bustLevelByLanguage;
	}
	
	/**
	 * Same substring scheme as the bust mapping; "weekend" is tested before "weekday" and
	 * "anytime", and any other value gives "".
	 */
	private String getBestTimeByLanguage(String bestTime) {
		String bestTimeByLanguage = "";
		
		if (bestTime.length() > 0) {
			bestTime = bestTime.toLowerCase(Locale.ROOT);
		}
		
		if (bestTime.contains("weekend")) {
			bestTimeByLanguage = getString(R.string.weekend);
		} else if (bestTime.contains("weekday")) {
			bestTimeByLanguage = getString(R.string.weekday);
		} else if (bestTime.contains("anytime")) {
			bestTimeByLanguage = getString(R.string.anytime);
		} 
		
		return bestTimeByLanguage;
	}
	
	/**
	 * Upper-cases the first character and lower-cases the rest using the default locale, so
	 * "wEEKEND" becomes "Weekend"; an empty string is returned as is, and null throws.
	 */
	public String capitalizeFirstLetter(String original) {
		if (original.length() == 0) {
			return original;
		}
		
		return original.substring(0, 1).toUpperCase() + original.substring(1).toLowerCase();
	}

	/**
	 * Picks the avatar source in order: the uploaded profile image id, then a profile picture URL
	 * built from the Facebook id, then the bundled default picture; Transform is applied to all
	 * three.
	 */
	private void setUserImage(Comment comment, ImageView commentUserImg) {
		Picasso picasso = Picasso.with(this);
		if (!TextUtils.isEmpty(comment.getUserImageId())) {
			picasso.load(String.format("http://images.example/ImageProfiles/%s.jpg", comment.getUserImageId())).transform(new Transform(this)).into(commentUserImg);
		} else {
			if (!TextUtils.isEmpty(comment.getFacebookId())) {
				picasso.load(String.format("https://graph.facebook.com/%s/picture?type=square&width=300&height=300", comment.getFacebookId())).transform(new Transform(this)).into(commentUserImg);
			} else {
				picasso.load(R.drawable.facebook_default_user).transform(new Transform(this)).into(commentUserImg);
			}
		}
	}

	/**
	 * Sizes the list to show at most three rows: it measures the first up to three item views,
	 * then adds a divider between each pair. Example: 5 items of 120px each and a 2px divider give
	 * 360 + 2 × 2 = 364. It returns false when there is no adapter and sets the height to 0 when
	 * there are no items.
	 */
	public boolean setListViewHeightBasedOnItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			// Get total height of the first three items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems && itemPos < 3; itemPos++) {
				View item = listAdapter.getView(itemPos, null, listView);
				// Both measure specs of 0 mean UNSPECIFIED, so each item reports its natural size
				// rather than a size constrained to the list's width.
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
				LogUtils.LOGD("", "CommentHeight: " + item.getMeasuredHeight());

			}

			// Get total height of the dividers between them.
			int totalDividersHeight = listView.getDividerHeight() * Math.max(Math.min(numberOfItems, 3) - 1, 0);
			LogUtils.LOGD("", "totalDividersHeight: " + totalDividersHeight);
			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();

			return true;

		} else {
			return false;
		}

	}
	
	private int pxToDP(int px) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) (px / displayMetrics.density + 0.5);
	}

	/**
	 * Converts by the display density and truncates; for example, 10dp at density 2.625 gives
	 * 26.25, which is returned as 26.
	 */
	public int pxFromDp(float dp) {
	    return (int) (dp * getResources().getDisplayMetrics().density);
	}
}
