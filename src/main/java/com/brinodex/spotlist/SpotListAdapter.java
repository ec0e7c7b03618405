/*
 * Turns a list of Spot objects into list rows, building a fresh row from the spotlistitem layout
 * on every getView call. getView requests an ad, sizes the image frame from the screen width and
 * then hands off to populateSpotItem. That method fills in the image pager, the text lines, the
 * icon and the click handlers. The isNearby flag, fixed at construction, picks what the second
 * text line shows: a bust and best-time summary, or the short address. Tapping a row opens
 * SpotActivity, the directions icon opens the spot in Google Maps, and the likes line sends a like
 * request through Comm.
 */
package com.brinodex.spotlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.map.PicassoViewPagerAdapter;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.brinodex.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpotListAdapter extends ArrayAdapter<Spot>{


	/**
	 * Kept alongside the ArrayAdapter context for resources, dialogs and startActivity calls; the
	 * constructor sets both from the same argument.
	 */
	private final Activity activity;
	/**
	 * When true, rows show the bust level and best time in place of the short address.
	 */
	private final boolean isNearby;
	
	public SpotListAdapter(Activity context, List<Spot> spots, boolean isNearby) {
		super(context, 0, spots);
		this.activity = context;
		this.isNearby = isNearby;
		
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Cast is sound because the constructor only accepts an Activity as the context.
	    Activity activity = (Activity) getContext();
	    View rowView = activity.getLayoutInflater().inflate(R.layout.spotlistitem, parent, false);

	    
	    // The ad request, the image sizing and the spinner are all set on the new row before the
	    // spot data is bound.
	    loadAdvert(rowView);
		setupImageSize(rowView);

	    FrameLayout pagerAdapterLayout = (FrameLayout) rowView.findViewById(R.id.spotSurroundingImageLayout);
		pagerAdapterLayout.setTag(position);
		
		ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.spotImageProgressBar);
		progressBar.setVisibility(View.VISIBLE);

	    Spot spot = getItem(position);

	    populateSpotItem(position, rowView, activity, spot);
	    return rowView;
	  }


	private void loadAdvert(View view) {
		AdView mAdView = (AdView) view.findViewById(R.id.spotlistAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	private void setupImageSize(View rowView) {
		
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		// Example: a 1080 px wide screen gives a 720 px tall image area; the cast below drops any
		// fraction.
		double photoHeight = screenWidth * (2.0/3);
	
		// height = 2/3 of width.
		FrameLayout spotSurroundingImageLayout = (FrameLayout) rowView.findViewById(R.id.spotSurroundingImageLayout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)photoHeight);
		spotSurroundingImageLayout.setLayoutParams(layoutParams); 
	}

	/**
	 * Shows the advertisement section in place of the spot info, reusing Spot fields to carry the
	 * ad content.
	 */
	private void populateAddvertizeItem(int position, View rowView, Activity activity, Spot spot) {
		LinearLayout spotSurroundingLayout = (LinearLayout) rowView.findViewById(R.id.spotInfoLayout);
		spotSurroundingLayout.setVisibility(View.GONE);
		
		LinearLayout addvertizementLayout = (LinearLayout) rowView.findViewById(R.id.addvertizementLayout);
		addvertizementLayout.setVisibility(View.VISIBLE);
		
	    LinearLayout spotHeadline = (LinearLayout) rowView.findViewById(R.id.spotHeadline);
		spotHeadline.setTag(position);
		
	    FrameLayout frameLayout = (FrameLayout) rowView.findViewById(R.id.spotSurroundingImageLayout);
	    TextView numberOfImages = (TextView) rowView.findViewById(R.id.numberOfImages);
	    // The returned object is not kept here; the constructor receives the frame, the pager id
	    // and the image-count view.
	    new PicassoViewPagerAdapter(this.activity, spot, frameLayout, R.id.spotImagePager, numberOfImages);

		
		ViewPager imagePager = (ViewPager) frameLayout.findViewById(R.id.spotImagePager);
		
		imagePager.setVisibility(View.VISIBLE);
		
		// disable the direction layout for the advertizement.
		rowView.findViewById(R.id.directionsBtn).setVisibility(View.GONE);
		
	    
	    TextView addvertizementUrlTxt = (TextView) rowView.findViewById(R.id.addvertizementUrlTxt);
	    
	    // the address holds the advertisement link text.
	    addvertizementUrlTxt.setText(spot.getAddress());

	    
	    addvertizementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opened on click comes from getBestTime, while the address field only
                // supplies the text shown.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(spot.getBestTime()));
                activity.startActivity(browserIntent);
                activity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
            }
        });
	}
	
	/**
	 * Binds one spot to its row, making sure the advertisement section is hidden and the spot info
	 * is shown.
	 */
	private void populateSpotItem(int position, View rowView, final Activity activity, final Spot spot){
	    LinearLayout addvertizementLayout = (LinearLayout) rowView.findViewById(R.id.addvertizementLayout);
	    addvertizementLayout.setVisibility(View.GONE);
	    
	    LinearLayout spotInfoLayout = (LinearLayout) rowView.findViewById(R.id.spotInfoLayout);
	    spotInfoLayout.setVisibility(View.VISIBLE);
	    
	    LinearLayout spotHeadline = (LinearLayout) rowView.findViewById(R.id.spotHeadline);
		spotHeadline.setTag(position);
		
	    final TextView spotNameView = (TextView) rowView.findViewById(R.id.spotName);
	    final TextView addressView = (TextView) rowView.findViewById(R.id.address);

	    FrameLayout frameLayout = (FrameLayout) rowView.findViewById(R.id.spotSurroundingImageLayout);
	    TextView numberOfImages = (TextView) rowView.findViewById(R.id.numberOfImages);
	    new PicassoViewPagerAdapter(this.activity, spot, frameLayout, R.id.spotImagePager, numberOfImages);
		
		ViewPager imagePager = (ViewPager) frameLayout.findViewById(R.id.spotImagePager);
		
		imagePager.setVisibility(View.VISIBLE);
		
		View directionsViewBtn = rowView.findViewById(R.id.directionsBtn);
		directionsViewBtn.setOnClickListener(new View.OnClickListener() {
			
	    	@Override
	    	public void onClick(View view) {
	    		
	    		// Play Services are checked first, and Google Maps is checked only after they
	    		// report SUCCESS.
	    		int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
	    		
	    		if (isAvailable != ConnectionResult.SUCCESS) {				
	    			AlertDialog alertDialog = new AlertDialog.Builder(activity)
	    				.setTitle("Error")
	    				.setMessage("Google Play Services is required to show the skatespots map!")
	    				.setPositiveButton("close", new DialogInterface.OnClickListener() {
	    				    public void onClick(DialogInterface dialog, int which) { 
	    				        // continue with close
	    				    }
	    				})
	    				.show();
	    		} else{

					if (isGoogleMapsInstalled()) {
						// Example: latitude 48.1, longitude 11.5 and name Park give
						// geo:48.1,11.5?q=48.1,11.5(Park), which puts a labelled pin on the spot.
						Uri uri = Uri.parse("geo:" + spot.getLatitude() + "," + spot.getLongitude() + "?q=" + spot.getLatitude() + "," + spot.getLongitude() + "(" + spot.getName() + ")");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						String packageName = "com.google.android.apps.maps";
						String className = "com.google.android.maps.MapsActivity";
						// Setting the class name targets the Maps activity directly rather than
						// letting the system choose an app.
						intent.setClassName(packageName, className);
						activity.startActivity(intent);
						
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("Google maps is needed to get location information.");
						builder.setCancelable(false);
						// The dialog cannot be cancelled, so it can only be closed through the
						// Install button, which opens the store page.
						builder.setPositiveButton("Install", getGoogleMapsListener());
						AlertDialog alert = builder.create();
						alert.show();
	    		
	    			
				}
	    		}
	    	}
	    });
	    
	    
		TextView spotNameTxt = (TextView) rowView.findViewById(R.id.spotNameTxt);
		spotNameTxt.setText(spot.getName());

		TextView spotAddressTxt = (TextView) rowView.findViewById(R.id.spotAddressTxt);

		if(isNearby){
			// Both helpers return an empty string for unknown values, which leaves a gap in the
			// summary text.
			String bustLevel = getBustLevelByLanguage(spot.getBustFactor());
			String bestTime = getBestTimeByLanguage(spot.getBestTime());

			String bust = activity.getString(R.string.bust);
			
			String addressFieldTxt = String.format("%s %s %s %s spot ",
					capitalizeFirstLetter(bustLevel),
					bust,
					"\u2022",
					capitalizeFirstLetter(bestTime));
			
			SpannableString ss1 = new SpannableString(addressFieldTxt);
			// The bullet sits after the bust level, a space, the bust word and another space. With
			// a 3-char level and a 4-char bust word it lands at index 9, so only that one
			// character is drawn at half size. capitalizeFirstLetter keeps the length unchanged,
			// so the offset still matches.
			ss1.setSpan(new RelativeSizeSpan(0.5f), bustLevel.length() + bust.length() + 2 , bustLevel.length() + bust.length() + 3, 0);
			spotAddressTxt.setText(ss1);
		} else {
			spotAddressTxt.setText(spot.getShortAddress());
		}
		
		TextView spotLikesCountTxt = (TextView) rowView.findViewById(R.id.spotLikesCountTxt);
		spotLikesCountTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Preferences pref = new Preferences(activity);
				User user = pref.getCurrentUser();
				
				Map<String, String> params = new HashMap<String, String>();

				params.put("spotId", spot.getgId());
				// Reads the stored current user on each tap; the request carries only the spot id
				// and the user id.
				params.put("userId", user.getUserId());
				
				Comm comm = new Comm(activity, DATATYPE.LIKE, Properties.LIKE_SPOT, null);
				comm.execute(params);
			}
		});
				
		// The singular string is used only when the count is exactly 1; zero and larger counts
		// take the plural.
		String like = String.format("%d %s",
				spot.getLikesCount(),
				spot.getLikesCount() == 1 ? activity.getString(R.string.spotlist_item_like) : activity.getString(R.string.spotlist_item_likes) );
		
		String comment = String.format("%d %s", 
				spot.getCommentsCount(), 
				spot.getCommentsCount() == 1 ? activity.getString(R.string.spotlist_item_comment) : activity.getString(R.string.spotlist_item_comments));

		SpannableString ss1 = new SpannableString(like + " \u2022 " + comment);
		// shrink the bullet between likes and comments.
		ss1.setSpan(new RelativeSizeSpan(0.5f), like.length() + 1, like.length() + 2, 0);
		spotLikesCountTxt.setText(ss1);

		
		setLocationIcon(rowView, spot);
		
		
		// Must run after the texts and the icon are set, since it measures them to size the icon's
		// container.
		setLocationIconPosition(rowView);

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SpotActivity.class);
    			intent.putExtra("spot", spot);
    			
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});
	}
	
	public boolean isGoogleMapsInstalled()
	{
	    try
	    {
	        // getApplicationInfo throws NameNotFoundException when the package is not installed,
	        // which maps to false.
	        activity.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	        return true;
	    } 
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}

	public DialogInterface.OnClickListener getGoogleMapsListener() {
		return new DialogInterface.OnClickListener() {
	        	   @Override
	        	   public void onClick(DialogInterface dialog, int id) {
						//Open the Google Play app, so the user can install Google Maps.
	        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
		        		activity.startActivity(intent);
	        	   }
        	};
	
		
	}

	/**
	 * Lower-cases with Locale.ROOT, then matches substrings in the order low, middle, high, and
	 * the first hit wins. For example "MIDDLE" yields the medium string. No match or an empty
	 * input yields "", and null input throws NullPointerException.
	 */
	private String getBustLevelByLanguage(String bustLevel) {
		if (bustLevel.length() > 0) {
			bustLevel = bustLevel.toLowerCase(Locale.ROOT);
		}

		String bustLevelByLanguage = "";
		if (bustLevel.contains("low")) {
			bustLevelByLanguage = activity.getString(R.string.low);
		} else if (bustLevel.contains("middle")) {
			bustLevelByLanguage = activity.getString(R.string.medium);
		} else if (bustLevel.contains("high")) {
			bustLevelByLanguage = activity.getString(R.string.high);
		}

		return bustLevelByLanguage;
	}

	/**
	 * Works the same way as the bust mapping: weekends is tested before weekdays, then anytime,
	 * and no match returns "".
	 */
	private String getBestTimeByLanguage(String bestTime) {
		if (bestTime.length() > 0) {
			bestTime = bestTime.toLowerCase(Locale.ROOT);
		}

		String bestTimeByLanguage = "";
		if (bestTime.contains("weekends")) {
			bestTimeByLanguage = activity.getString(R.string.weekend);
		} else if (bestTime.contains("weekdays")) {
			bestTimeByLanguage = activity.getString(R.string.weekday);
		} else if (bestTime.contains("anytime")) {
			bestTimeByLanguage = activity.getString(R.string.anytime);
		}

		return bestTimeByLanguage;
	}

		
	//Fix the position of the directionsBtn relatively to the size of the bottom part of spot item.
	private void setLocationIconPosition(View rowView) {
		LinearLayout textAtBottomView = (LinearLayout) rowView.findViewById(R.id.textAtBottomView);
		textAtBottomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int textAtBottomViewHeight = textAtBottomView.getMeasuredHeight();
		
		ImageView directionsBtn = (ImageView) rowView.findViewById(R.id.directionsBtn);
		
		// Measure specs of 0 mean UNSPECIFIED, so each child, including the icon, gets its natural
		// height before layout.
		rowView.measure(0, 0);
		
		int locationIconHeight = directionsBtn.getMeasuredHeight();
		locationIconHeight /= 2;
		
		LinearLayout directionsSurroundingLayout = (LinearLayout) rowView.findViewById(R.id.directionsSurroundingLayout);
		ViewGroup.LayoutParams layoutParams = directionsSurroundingLayout.getLayoutParams();
		// Example: 100 px of text, a 60 px icon (30 px after halving) and 20 dp at density 2 (40
		// px) give 170 px. The params object is changed in place instead of being set again.
		layoutParams.height = textAtBottomViewHeight + locationIconHeight + dpToPx(20);
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest dp; for example, 75 px at density 1.5
	 * becomes 50.
	 */
	private int pxToDP(int heightInPX) {
		// Get the screen's density scale
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Convert the pixels to dps, based on density scale
		return (int) (heightInPX / scale + 0.5);
	}
	
	/**
	 * Example: 20 dp at density 2.625 gives 52.5 + 0.5 = 53 px after the int cast.
	 */
	private int dpToPx(int heightInDP) {
		// Get the screen's density scale
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (heightInDP * scale + 0.5);
	}

	/**
	 * Empty input is returned unchanged and null throws. The upper-casing uses the default locale,
	 * and the length never changes, which the span offsets rely on.
	 */
	public String capitalizeFirstLetter(String txt) {
        if (txt.length() == 0)
            return txt;
        return txt.substring(0, 1).toUpperCase() + txt.substring(1);
    }

	private void setLocationIcon(View rowView, Spot spot) {
		// Streetgeo is the fallback, and a skate spot with none of the DIY, park or street flags
		// also keeps it. DIY is checked before park, so a spot with both shows the DIY icon.
		int imageRes = R.drawable.streetgeo;
		
		if(spot.isSkateSpot()){
			if(spot.isDIY()){
				imageRes = R.drawable.diygeo;
			}
			else if(spot.isPark()){
				imageRes = R.drawable.parkgeo;
			}
			else if(spot.isStreet()){
				imageRes = R.drawable.streetgeo;
			}
		} else if(spot.isShop()) {
			imageRes = R.drawable.shopgeo;
		}

		Drawable drawable = activity.getResources().getDrawable(imageRes);
		ImageView directionsBtn = (ImageView) rowView.findViewById(R.id.directionsBtn);
		directionsBtn.setImageDrawable(drawable);
	}

	/**
	 * Returns true only when the package manager knows the given package name.
	 */
	protected final boolean isGooglePlayInstalled(String appName) {
		try {
			activity.getPackageManager().getPackageInfo(appName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException ignore) {
		}

		return false;
	}
	
	private boolean favouriteListIsShowing() {
		// findViewById returns null when the current layout lacks this view, and the visibility
		// check then throws.
		View Layout_FavoritesList = activity.findViewById(R.id.Layout_FavoritesList);

		return Layout_FavoritesList.getVisibility() == View.VISIBLE;
	}

	private String convertBestTime(String bestTime) {
		// Null, the literal text "null" or an empty string fall back to the combined label; any
		// other value is upper-cased in the default locale.
		return (bestTime != null && !bestTime.equals("null") && !bestTime
				.equals("")) ? bestTime.toUpperCase() : "WEEKDAYS / WEEKENDS";
	}

	/**
	 * Matching is exact and case-sensitive: only "MEDIUM" and "HIGH" change the color, and any
	 * other value, such as "LOW", stays green. Null throws.
	 */
	private int getBustFactorTextColor(String bustFactor) {
		int color = Color.rgb(141, 198, 63); // green
		if (bustFactor.equals("MEDIUM"))
			color = Color.rgb(230, 228, 48);
		else if (bustFactor.equals("HIGH"))
			color = Color.rgb(201, 72, 39);

		return color;
	}

	/**
	 * The unit text starts with a space so it can be appended straight after a number.
	 */
	private String useMilesOrKilometers() {

		// km or miles?
		String km = " Km";
		Locale current = getContext().getResources().getConfiguration().locale;
		current.getDisplayName();
		Locale.getAvailableLocales();

		// Only the US and GB country codes switch the label to miles; every other locale,
		// including ones with no country, stays on kilometres.
		if (current.getCountry().equals("US") || current.getCountry().equals("GB")) {
			km = " Mi";
		}

		return km;
	}

	
}
