/*
 * Collects a new spot from the user (up to four photos, a name, a description, category and
 * best-time toggles, a bust-factor slider and a private toggle) and sends it to the server in two
 * phases. Opening the screen launches the camera for the first photo slot. Each camera result
 * fills a thumbnail whose tag records the image file, and it may replace the location with one the
 * camera returned. On save, each tagged slot is uploaded on its own. onEvent collects the returned
 * image ids and counts down nbrOfImagesToSend, and when the count reaches zero it posts the spot
 * with those ids. A SAVE_SPOT reply of "True" closes the screen with RESULT_OK; any other reply
 * shows a toast and hides the progress banner.
 */
package com.brinodex.spot.addspot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.FontHandler;
import com.brinodex.Preferences;
import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.camera.CameraActivity;
import com.brinodex.camera.PhotoMetaInfoTag;
import com.brinodex.listeners.AddSpotListener;
import com.brinodex.location.CurrentLocation;
import com.brinodex.location.LocationException;
import com.brinodex.logger.LogUtils;
import com.brinodex.server.Comm;
import com.brinodex.server.DATATYPE;
import com.brinodex.server.EventMessage;
import com.brinodex.user.User;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddSpotActivity extends Activity implements View.OnClickListener {
	/**
	 * Set from the "location" extra of the latest camera result that carried one. When non-null it
	 * overrides the device position in saveSpot and also lets checkSaveData pass. Nothing sets it
	 * back to null.
	 */
	private Location locationFromExif = null;
	/**
	 * Overwritten by every OK camera result, defaulting to false, so the last returned photo
	 * decides it. It is sent as "fee" ("1" or "0") and forces the spot hidden in isSecret.
	 */
	private boolean userSetLocation;
	/**
	 * Image ids in the order the SPOT_IMAGE events arrive, not in slot order. The first becomes
	 * imageGuid and the rest imageGuid2 to imageGuid4. Cleared on every save press.
	 */
	List<String> guiIds = new ArrayList<String>();
	/**
	 * Uploads still waiting for a reply. getImageCount sets it before any upload starts and each
	 * SPOT_IMAGE event decrements it; reaching zero triggers saveSpot.
	 */
	private int nbrOfImagesToSend = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_spot);
		// Registration lets EventBus deliver server replies to onEvent; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		// The camera opens straight away for slot 1, so a photo is usually in place before the
		// form is filled in.
		Intent myIntent = new Intent(this, CameraActivity.class);
		myIntent.putExtra("requestCode", Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_1);
		myIntent.putExtra("libraryRequestCode", Properties.REQUEST_CODE_CAMERA_IMAGE_LIBRARY_1);
		startActivityForResult(myIntent, Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_1);
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Four square slots share the width left after 72dp is reserved. For example, 1080 px at
		// density 3 gives 72dp = 216 px, so (1080 - 216) / 4 = 216 px per side.
		int width = (displayMetrics.widthPixels - toPixels(72, displayMetrics)) / 4;

		View cameraImage1 = findViewById(R.id.opencameraimage1);
		cameraImage1.getLayoutParams().height = width;
		cameraImage1.getLayoutParams().width = width;
		cameraImage1.setOnClickListener(this);	

		View cameraImage2 = findViewById(R.id.opencameraimage2);
		cameraImage2.getLayoutParams().height = width;
		cameraImage2.getLayoutParams().width = width;
		cameraImage2.setOnClickListener(this);	
		
		View cameraImage3 = findViewById(R.id.opencameraimage3);
		cameraImage3.getLayoutParams().height = width;
		cameraImage3.getLayoutParams().width = width;
		cameraImage3.setOnClickListener(this);	
		
		View cameraImage4 = findViewById(R.id.opencameraimage4);
		cameraImage4.getLayoutParams().height = width;
		cameraImage4.getLayoutParams().width = width;
		cameraImage4.setOnClickListener(this);
		
		// The listener receives this activity; no reference to it is kept in a field here.
		new AddSpotListener(this);
		View saveBtn = findViewById(R.id.saveSpot);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CurrentLocation currentLocation = CurrentLocation.getInstance(); 
				// checkSaveData shows its own toast when fields are missing, so nothing is sent
				// and no banner appears in that case.
				if (checkSaveData(currentLocation)) {
					showProgress(getString(R.string.add_spot_uploading), getString(R.string.add_spot_thanks));
					Preferences prefs = new Preferences(getBaseContext());
					User currentUser = prefs.getCurrentUser();
					// The order matters: the ids and the counter are reset, then the count is
					// taken, and only then are uploads started, so the total is known before any
					// upload can report back. Without the reset, ids from an earlier attempt would
					// be sent again.
					guiIds.clear();
					nbrOfImagesToSend = 0;
					getImageCount();
					uploadImages(currentUser);
				}
			}
		});

		FrameLayout backBtn = (FrameLayout) findViewById(R.id.addSpotBackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		FontHandler.setBlueBackArrow(this, R.id.backArrowBtn);
	}

	/**
	 * Converts density-independent pixels to pixels for the given display and truncates the
	 * result. For example, 72dp at density 2.0 gives 144.
	 */
	public int toPixels(int dp, DisplayMetrics displayMetrics) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * Walks slots 1 to 4 in order and starts one upload for each slot whose tag reports an image.
	 * It uses the same test as getImageCount, so the number of uploads matches the countdown.
	 */
	private void uploadImages(User currentUser) {
		String fileName;
		ImageView image = (ImageView) findViewById(R.id.opencameraimage1);
		PhotoMetaInfoTag imageTag = (PhotoMetaInfoTag) image.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			fileName = imageTag.getFileName();
			uploadImage(fileName, currentUser.getUserId());
		}
		
		ImageView image2 = (ImageView) findViewById(R.id.opencameraimage2);
		imageTag = (PhotoMetaInfoTag) image2.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			fileName = imageTag.getFileName();
			uploadImage(fileName, currentUser.getUserId());
		}
		
		ImageView image3 = (ImageView) findViewById(R.id.opencameraimage3);
		imageTag = (PhotoMetaInfoTag) image3.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			fileName = imageTag.getFileName();
			uploadImage(fileName, currentUser.getUserId());
		}
		
		ImageView image4 = (ImageView) findViewById(R.id.opencameraimage4);
		imageTag = (PhotoMetaInfoTag) image4.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			fileName = imageTag.getFileName();
			uploadImage(fileName, currentUser.getUserId());
		}
	}

	/**
	 * The reply is typed SPOT_IMAGE so that onEvent routes it into the id collection and
	 * countdown. isProfileImage is passed as the string "false", not as a boolean.
	 */
	private void uploadImage(String filePath, String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", filePath);		
		params.put("isProfileImage", "false");
		params.put("userId", userId);
		DATATYPE responseDatatype = DATATYPE.SPOT_IMAGE;
		Comm comm = new Comm(this, responseDatatype, Properties.UPLOAD_IMAGE, null);
		comm.execute(params);		
	}

	/**
	 * Declares LocationException; onEvent catches it and shows the no-location error banner
	 * instead of posting the spot.
	 */
	private void saveSpot() throws LocationException {
		CurrentLocation currentLocation = CurrentLocation.getInstance();
		double longitude = currentLocation.getLongitude();
		double latitude = currentLocation.getLatitude();

		// A location returned by the camera wins over the device position.
		if (locationFromExif != null) {
			longitude = locationFromExif.getLongitude();
			latitude = locationFromExif.getLatitude();
		}
		Preferences prefs = new Preferences(getBaseContext());
		User currentUser = prefs.getCurrentUser();
		// LinkedHashMap keeps the parameters in the order they are put.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("name", ((TextView) findViewById(R.id.AddSpotText)).getText().toString());
		params.put("bust", getBustFactor());
		params.put("description", ((TextView) findViewById(R.id.AddInfoText)).getText().toString());
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("fee", isUserSetLocation());
		params.put("deviceId", "android");
		params.put("facebookId", currentUser.getFacebookId());
		params.put("raiting", "1");

		// Missing slots are sent as empty strings. For example, with two ids, imageGuid2 is the
		// second id and imageGuid3 and imageGuid4 are "".
		params.put("imageGuid", guiIds.get(0));
		if(guiIds.size()>1) params.put("imageGuid2", guiIds.get(1));
		else params.put("imageGuid2", "");
		if(guiIds.size()>2) params.put("imageGuid3", guiIds.get(2));
		else params.put("imageGuid3", "");
		if(guiIds.size()>3) params.put("imageGuid4", guiIds.get(3));
		else params.put("imageGuid4", "");

		// getCategories also includes the Weekends and Weekday labels when selected, so they
		// appear here too. The label "Street spot" is shortened: ["Street spot", "Rail"] becomes
		// "Street;Rail".
		String categories = TextUtils.join(";", getCategories()).replace("Street spot", "Street");
		params.put("categories", categories);
		params.put("address", "");
		params.put("userId", currentUser.getUserId());
		// hidden becomes "true" when either the private toggle is on or the location was set by
		// the user.
		params.put("hidden", isSecret());
		params.put("bestTime", getBestTime());

		DATATYPE responseDatatype = DATATYPE.SAVE_SPOT;
		Comm comm = new Comm(this, responseDatatype, Properties.ADDSPOT, null);
		comm.execute(params);
	}
	
	/**
	 * Encodes userSetLocation as "1" or "0" for the "fee" parameter.
	 */
	private String isUserSetLocation() {
		if(userSetLocation){
			return "1";
		}else{
			return "0";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imageFilename = "";
		// A cancelled capture leaves the slot, the location and userSetLocation as they were.
		if (resultCode == RESULT_CANCELED) {
			
		} else if (resultCode == RESULT_OK) {		
			// Slot 1 is the default. Any request code not listed leaves the file name empty, so
			// setThumbNailImage shows its error toast instead of filling a slot.
			int imageId = R.id.opencameraimage1;
			switch(requestCode) {
			case Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_1:
				imageFilename = data.getStringExtra("imageUrl");
				break;
			case Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_2:
				imageFilename = data.getStringExtra("imageUrl");
				imageId = R.id.opencameraimage2;
				break;
			case Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_3:
				imageFilename = data.getStringExtra("imageUrl");
				imageId = R.id.opencameraimage3;
				break;
			case Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_4:
				imageFilename = data.getStringExtra("imageUrl");
				imageId = R.id.opencameraimage4;
				break;
			}
			setThumbNailImage(imageId, imageFilename, true);
			
			Location location = data.getParcelableExtra("location");
			// The earlier location is kept when this result has none, but userSetLocation is
			// overwritten either way.
			if(location!=null) {
				locationFromExif = location;
			}
			userSetLocation = data.getBooleanExtra("userSetLocation", false);
		}
	}
	
	/**
	 * Only increments, so the caller must zero nbrOfImagesToSend first; the save handler does
	 * this.
	 */
	private void getImageCount() {
		ImageView image = (ImageView) findViewById(R.id.opencameraimage1);
		PhotoMetaInfoTag imageTag = (PhotoMetaInfoTag) image.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			nbrOfImagesToSend++;
		}
		
		ImageView image2 = (ImageView) findViewById(R.id.opencameraimage2);
		imageTag = (PhotoMetaInfoTag) image2.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			nbrOfImagesToSend++;
		}
		
		ImageView image3 = (ImageView) findViewById(R.id.opencameraimage3);
		imageTag = (PhotoMetaInfoTag) image3.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			nbrOfImagesToSend++;
		}
		
		ImageView image4 = (ImageView) findViewById(R.id.opencameraimage4);
		imageTag = (PhotoMetaInfoTag) image4.getTag();
		if(imageTag!=null && imageTag.hasImage()) {		
			nbrOfImagesToSend++;
		}
	}
	
	/**
	 * Tags are compared by reference to Boolean.TRUE. Weekday is checked last, so it wins when
	 * both are on. With neither on, the result is "anytime".
	 */
	public String getBestTime() {
		String fields = "anytime";
		TextView weekends = (TextView) findViewById(R.id.addWeekendsBtn);
		if (weekends.getTag() == Boolean.TRUE) {
			fields = "weekends";
		}
		TextView weekday = (TextView) findViewById(R.id.addWeekdayBtn);
		if (weekday.getTag() == Boolean.TRUE) {
			fields = "weekdays";
		}
		return fields;
	}

	/**
	 * Returns the string "true" or "false" rather than a boolean, as the request map expects.
	 */
	private String isSecret() {
		String fields = "false";
		TextView addprivate = (TextView) findViewById(R.id.addprivate);
		if (addprivate.getTag() == Boolean.TRUE) {
			fields = "true";
		}
		if(userSetLocation){
			fields = "true";
		}
		return fields;
	}

	@SuppressWarnings("deprecation")
	private void setThumbNailImage(int v_id, String imageFileUrl, boolean grabFromCamera) {
		// An empty path means the camera gave no file. Then the slot's tag is left untouched and
		// only the toast is shown.
		if (!imageFileUrl.equals("")) {
			ImageView image = (ImageView) findViewById(v_id);
			// The tag is what hasImages, getImageCount and uploadImages read, so setting it is
			// what makes the slot count as filled.
			image.setTag(new PhotoMetaInfoTag(true, imageFileUrl));
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Requests a decode at about one sixth of each dimension, enough for a small thumbnail
			// and far less memory than the full photo.
			o.inSampleSize = 6;
			Bitmap b = BitmapFactory.decodeFile(imageFileUrl, o);
			if (grabFromCamera) {
				b = rotateThumbnail(imageFileUrl, b);
			}
			image.setImageBitmap(b);
		} else {
			Toast t = Toast.makeText(this, "The picture could not be captured. Please contact info@contact.example", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 50);
			t.show();
		}
	}

	/**
	 * Reads the EXIF orientation of the file and rotates the thumbnail by 90, 180 or 270 degrees
	 * to match. Any other value, including mirrored orientations, returns the source bitmap
	 * unchanged. Any exception is logged and the source bitmap is returned, because rotBitMap
	 * starts as the source.
	 */
	private Bitmap rotateThumbnail(String filePath, Bitmap srcBitmap) {
		Matrix matrix;
		Bitmap rotBitMap = srcBitmap;
		int rotate = 0;
		try {
			File imageFile = new File(filePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientationInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientationInt) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
			if (rotate > 0) {
				matrix = new Matrix();
				matrix.preRotate(rotate);
				// Filtering is on, so the rotated copy is smoothed rather than sampled by nearest
				// pixel.
				rotBitMap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
			} else {
				rotBitMap = srcBitmap;
			}
		} catch (Exception exc) {
			LogUtils.LOGD("", "SpotListActivity::rotateThumbnail - " + exc.toString());
		}
		LogUtils.LOGD("", "SpotListActivity::rotateThumbnail - Rotated thumbnail: " + rotate);
		return rotBitMap;
	}

	@Override
	public void onBackPressed() {
		finish();
		// The transition override comes after finish so that it applies to this close.
		overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
	}

	@Override
	public void onClick(View v) {
		// Maps a slot view to its camera request code. Slot 1 and any other view fall to the
		// default. The library request code is the camera code plus 10.
		int requestCode;
		switch(v.getId()) {
		case R.id.opencameraimage2:
			requestCode = Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_2;
			break;
		case R.id.opencameraimage3:
			requestCode = Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_3;
			break;
		case R.id.opencameraimage4:
			requestCode = Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_4;
			break;
		default:
			requestCode = Properties.REQUEST_CODE_ADVANCED_CAMERA_IMAGE_1;
			break;
		}
		
		Intent myIntent = new Intent(this, CameraActivity.class);
		myIntent.putExtra("requestCode", requestCode);
		myIntent.putExtra("libraryRequestCode", requestCode + 10);
		startActivityForResult(myIntent, requestCode);
	}
	
	/**
	 * Checks whether the spot can be saved
	 * 
	 * @param currentLocation
	 * @return true when location info is available, name added not empty,
	 *         categories are selected and at least one photo is added,
	 *         otherwise false
	 */
	private boolean checkSaveData(CurrentLocation currentLocation) {
		boolean save = false;
		// With no location from either source, the method returns false without any toast.
		// Otherwise the name, categories and a photo are all required, and one toast covers all
		// three.
		if (locationFromExif == null && currentLocation == null) {
		} else {
			TextView spotName = (TextView) findViewById(R.id.AddSpotText);
			String name = spotName.getText().toString();
			if (name.length() > 0 && hasCategories() && hasImages()) {
				save = true;
			} else {
				Toast t = Toast.makeText(this, "Please enter a name, select categories and add at least one photo before saving!", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 50);
				t.show();
			}
		}
		return save;
	}

	/**
	 * Removes the best-time labels that getCategories mixes in. Selecting only Weekends therefore
	 * leaves the list empty, which counts as no category. remove deletes the first entry equal to
	 * the label.
	 */
	private boolean hasCategories() {
		List<String> categories = getCategories();
		categories.remove(((TextView) findViewById(R.id.addWeekendsBtn)).getText().toString());
		categories.remove(((TextView) findViewById(R.id.addWeekdayBtn)).getText().toString());
		return !categories.isEmpty();
	}

	/**
	 * Reads each toggle's Boolean tag, where null or false means unselected, and adds its label
	 * text. The order is fixed by the sequence below, and the values are the visible labels from
	 * the layout, not fixed keys.
	 */
	private List<String> getCategories() {
		List<String> categories = new ArrayList<String>();
		String category;
		Boolean selected = (Boolean) findViewById(R.id.addStreetBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addStreetBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addSkateparkBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addSkateparkBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addDIYBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addDIYBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addStairsBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addStairsBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addGapBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addGapBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addRailBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addRailBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addHubbaBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addHubbaBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addLedgeBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addLedgeBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addFlatbarBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addFlatbarBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addManualBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addManualBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addBumpBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addBumpBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addBankBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addBankBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addTransitionBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addTransitionBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addWeekendsBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addWeekendsBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addWeekdayBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addWeekdayBtn)).getText();
			categories.add(category);
		}
		selected = (Boolean) findViewById(R.id.addWallrideBtn).getTag();
		if (selected != null && selected) {
			category = (String) ((TextView) findViewById(R.id.addWallrideBtn)).getText();
			categories.add(category);
		}
		return categories;
	}

	/**
	 * True when at least one of the four slots has a tag reporting an image.
	 */
	private boolean hasImages() {
		boolean hasImages = false;
		PhotoMetaInfoTag tag = (PhotoMetaInfoTag) findViewById(R.id.opencameraimage1).getTag();
		PhotoMetaInfoTag tag2 = (PhotoMetaInfoTag) findViewById(R.id.opencameraimage2).getTag();
		PhotoMetaInfoTag tag3 = (PhotoMetaInfoTag) findViewById(R.id.opencameraimage3).getTag();
		PhotoMetaInfoTag tag4 = (PhotoMetaInfoTag) findViewById(R.id.opencameraimage4).getTag();
		if ((tag != null && tag.hasImage()) || (tag2 != null && tag2.hasImage()) ||
				(tag3 != null && tag3.hasImage()) ||(tag4 != null && tag4.hasImage())) {
			hasImages = true;
		}
		return hasImages;
	}
	
	/**
	 * Slider progress 0 gives "low", 1 gives "middle" and 2 gives "high"; any other value also
	 * gives "low".
	 */
	public String getBustFactor() {
		String bustFactor = "low";
		SeekBar bustFactorSeeker = (SeekBar) findViewById(R.id.addbustfactor);
		int nbrInProgress = bustFactorSeeker.getProgress();
		if (nbrInProgress == 1) bustFactor = "middle";
		else if (nbrInProgress == 2) bustFactor = "high";
		return bustFactor;
	}
	
	/**
	 * Shows the banner in the normal colour.
	 */
	public void showProgress(String headline, String message) {
		showProgress(headline, message, false);
	}
	
	/**
	 * Reuses the banner in the error colour.
	 */
	public void showError(String headline, String message) {
		showProgress(headline, message, true);
	}

	/**
	 * Alpha is reset to 1 because hideProgress fades the banner to 0. The error branch turns both
	 * texts white, and the normal branch does not set them back. The banner then slides down 112
	 * pixels.
	 */
	private void showProgress(String headline, String message, boolean error) {
		View progressView = findViewById(R.id.progressView);
		if (progressView != null) {
			((TextView) progressView.findViewById(R.id.progressHeadlineTxt)).setText(headline);
			((TextView) progressView.findViewById(R.id.progressMessageTxt)).setText(message);
			progressView.setAlpha(1f);
			if(error){
				TextView textView = (TextView) progressView.findViewById(R.id.progressHeadlineTxt);
				textView.setTextColor(Color.WHITE);
				textView = (TextView) progressView.findViewById(R.id.progressMessageTxt);
				textView.setTextColor(Color.WHITE);
				progressView.setBackgroundColor(getResources().getColor(R.color.skatespotserror));
			} else {
				progressView.setBackgroundColor(getResources().getColor(R.color.skatespotsblue));
			}
			progressView.setVisibility(View.VISIBLE);
			progressView.animate().translationY(112);
		}
	}

	/**
	 * Slides the banner back to 0 and fades it out. The view stays VISIBLE, only transparent, and
	 * the listener adds nothing beyond the default end handling.
	 */
	public void hideProgress() {
		final View progressView = findViewById(R.id.progressView);
		if (progressView != null) {
			progressView.animate().translationY(0).alpha(0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistering stops EventBus from calling onEvent on a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Handles server replies by type. Each SPOT_IMAGE reply adds its id, which the code casts to a
	 * String, and decrements the countdown. When the countdown reaches zero the spot is posted.
	 * For example, with three photos, the third reply triggers saveSpot.
	 */
	public void onEvent(EventMessage event) {
		if (event.getType() == DATATYPE.SPOT_IMAGE) {
			String guid = (String) event.getData();
			guiIds.add(guid);
			nbrOfImagesToSend--;
			if(nbrOfImagesToSend==0){
				try {
					saveSpot();
				} catch (LocationException e) {
					showError(getResources().getString(R.string.network_no_location), "");
				}
			}
		} else if (event.getType() == DATATYPE.SAVE_SPOT) {
			String result = (String) event.getData();
			// The comparison is exact and case-sensitive, so "true" or any other text counts as a
			// failure and keeps the screen open.
			if (result.equals("True")) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast t = Toast.makeText(this, "Spot cold not be saved, please try again later", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 50);
				t.show();
				hideProgress();
			}
		}
	}
}
