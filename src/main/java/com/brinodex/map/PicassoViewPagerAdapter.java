/*
 * Shows a spot's images as ViewPager pages, each an ImageView that Picasso fills from a sized JPEG
 * URL. A TextView shows a "current/total" counter. The constructor registers this object as both
 * the pager's adapter and its page listener. The image id list is read once from the spot, so
 * getCount and the counter both follow that list. Tapping an image opens the spot's screen or, for
 * adverts, a browser, except when the host is already SpotActivity.
 */
package com.brinodex.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinodex.MainActivity;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.logger.LogUtils;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PicassoViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private Activity activity;
	
	private ViewPager mPager;
	
	private List<String> imageIds;
	
	private final Spot spot;
	
	private final TextView numberOfImagesTextView;
	
	public PicassoViewPagerAdapter(Activity activity, Spot spot, FrameLayout frameLayout, int viewPagerId, TextView numberOfImagesTextView) {
		super();
		this.spot = spot;
		imageIds = spot.getImageIds();
		this.activity = activity;
		this.numberOfImagesTextView = numberOfImagesTextView;
		// The pager starts on item 0, so the counter starts at 1.
		setImageNumber(1, imageIds.size());
		
		mPager = (ViewPager) frameLayout.findViewById(viewPagerId);
		mPager.setAdapter(this);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return imageIds.size();
	}

	@Override
	public Object instantiateItem(final View collection, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String imageId = imageIds.get(position);
		// For an id "abc" the URL is GET_IMAGE + "abc.jpg?width=900&height=900&bgcolor=white".
		String imageUrl = Properties.GET_IMAGE + imageId + ".jpg?width=900&height=900&bgcolor=white";
		Picasso.with(activity)
        .load(imageUrl)
        .into(imageView, new Callback() {

			@Override
			public void onSuccess() {
				// The progress bar is looked up in the pager's parent layout and is hidden as soon
				// as any page finishes loading.
				FrameLayout parent = (FrameLayout)collection.getParent();
				ProgressBar progressBar = (ProgressBar) parent.findViewById(R.id.spotImageProgressBar);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError() {
				
			}
        	
        });
        imageView.setTag(position);
        ((ViewPager) collection).addView(imageView, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Inside SpotActivity taps do nothing, so no second spot screen is stacked on top.
				if (!(activity instanceof SpotActivity)) {
					if (spot.isAddvert()) {
						// For adverts the getBestTime string is used as the URI opened in a
						// browser.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(spot.getBestTime()));
						activity.startActivity(browserIntent);
						activity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
					} else {
						Intent intent = new Intent(activity, SpotActivity.class);
						// The whole spot travels as an intent extra for SpotActivity to read.
						intent.putExtra("spot", spot);
					    activity.startActivity(intent);
					    activity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
					}
				}
			}
		});
        
        addDoubleTapListener(imageView);
        
        return imageView;
	}

	private void addDoubleTapListener(ImageView imageView) {
		// Double-tap detection is attached everywhere except MainActivity.
		if (!(activity instanceof MainActivity)) {
	        imageView.setOnTouchListener(new View.OnTouchListener() {

	        	private GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
	        		@Override
				    public boolean onDoubleTap(MotionEvent e) {
				    	LogUtils.LOGD("TEST", "onDoubleTap");
				        return super.onDoubleTap(e);
				    }
	        	});

				@Override
				public boolean onTouch(View view, final MotionEvent event) {
					// When the detector does not consume the event, the view's own touch handling
					// still runs, so the click listener keeps working.
					return gestureDetector.onTouchEvent(event);
				}
	        });
		}
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its ImageView, so identity comparison is enough.
		return view == object;
	}
	
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions are zero-based but shown one-based: position 2 of 5 images shows "3/5".
		setImageNumber(position + 1, imageIds.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	private void setImageNumber(int current, int total) {
		// With zero or one image the counter is blanked rather than showing "1/1".
		if (total <= 1) {
			numberOfImagesTextView.setText("");
		} else {
			numberOfImagesTextView.setText(String.format("%d/%d", current, total));	
		}
	}
	
}
