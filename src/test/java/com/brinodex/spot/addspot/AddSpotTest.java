/*
 * Tests adding a spot from camera and library photos, and the camera screens themselves, by
 * walking the chain of screens each one opens for a result. The add screen starts CameraActivity,
 * which starts the preview. A library photo also passes through the gallery, a crop app and,
 * without GPS data, the map location picker. Each hop is opened with open, which peeks at the next
 * for-result intent and resolves it through the package manager. It is closed with answer, which
 * pops that same intent and delivers the callee's result, innermost screen first. A shadowed
 * Camera returns a generated two-colour JPEG at once, and a small content provider serves library
 * photo paths.
 */
package com.brinodex.spot.addspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinodex.AppTestCase;
import com.brinodex.MainActivity;
import com.brinodex.R;
import com.brinodex.camera.CameraActivity;
import com.brinodex.camera.PhotoMetaInfoTag;
import com.brinodex.camera.preview.CameraPreviewActivity;
import com.brinodex.camera.preview.Preview;
import com.brinodex.map.searchplaces.PlaceProvider;
import com.brinodex.map.selectlocation.SelectMapLocationActivity;
import com.brinodex.mylists.MySpotlistsActivity;
import com.brinodex.mylists.Spotlist;
import com.brinodex.spot.Spot;
import com.brinodex.spot.SpotActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Adding a spot with camera and library photos, and the camera's controls. */
@Config(shadows = AddSpotTest.PhoneCamera.class)
public class AddSpotTest extends AppTestCase {

	/** The phone's camera: the picture callback gets a real 640x480 JPEG, left half red, right half blue. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/**
		 * The Camera being shadowed, handed back to the callback as the camera that took the
		 * picture.
		 */
		@RealObject Camera camera;

		/**
		 * Only the JPEG callback is called, synchronously and with a freshly encoded photo each
		 * time; the shutter and raw callbacks are ignored.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(photo(), camera);
		}
	}

	/**
	 * Draws the picture shared by the camera shadow and the library files: columns 0 to 319 red
	 * and 320 to 639 blue, over all 480 rows; the two rectangles don't overlap, so the fill order
	 * does not matter.
	 */
	private static byte[] photo() {
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.BLUE);
		g.fillRect(320, 0, 320, 480);
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 320, 480);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// JPEG encoding changes the colours slightly, which is why the pixel checks below
			// compare against thresholds rather than exact values.
			ImageIO.write(image, "jpg", out);
		} catch (java.io.IOException e) {
			// Rethrown unchecked so photo() can be called from the shadow's takePicture, which
			// declares no checked exceptions.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The phone's media store: content://media/external/images/media/N has the file IMG_N.jpg in its _data column, if it is there. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the _data column is offered, whatever projection is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
			// A missing file gives an empty cursor, not an error; a test below relies on this with
			// id 9.
			if (libraryPhoto(uri.getLastPathSegment()).exists()) {
				cursor.addRow(new Object[] {libraryPhoto(uri.getLastPathSegment()).getPath()});
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update report no rows
		 * changed.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static File libraryPhoto(String id) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_" + id + ".jpg");
	}

	/** Starts the screen the caller started for a result, as the phone resolves its intent. */
	private static Activity open(Activity caller) throws Exception {
		// Peeking leaves the intent queued so the matching answer call can pop it later; each open
		// must be followed by an answer on the same caller, or the next open would see the old
		// intent again.
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		// Resolved as on a phone, so implicit intents reach the activity the manifest declares for
		// them; if nothing handles the intent, resolveActivity returns null and this line fails.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// The activity gets a copy, so the intent still queued on the caller keeps its original
		// contents.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(intent)).setup().get();
	}

	private static void answer(Activity caller, int resultCode, Intent data) {
		// Pops the next for-result intent, which must be the one open peeked at, and delivers the
		// result against it to the caller's onActivityResult.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, resultCode, data);
	}

	private static void answer(Activity caller, Activity callee) {
		// Forwards the result code and intent the callee set before it finished.
		answer(caller, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The shutter on the camera preview: autofocus, then the camera's JPEG, shown on the postview. */
	private static void shoot(Activity preview) {
		preview.findViewById(R.id.cameraButton).performClick();
		// The preview view holds the opened Camera, whose shadow stores the autofocus callback
		// registered by the shutter click.
		Camera camera = previewView(preview).camera;
		// Firing autofocus with success true is what goes on to take the picture, which
		// PhoneCamera answers at once, so the postview is ready when this returns.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	/** A photo with the camera the add screen opened: CameraActivity, its preview, shutter, Done, and back. */
	private static void takePhoto(Activity add) throws Exception {
		// The add screen has already started the camera by now, either on opening or through a
		// photo slot click; open then finds each screen in turn.
		Activity camera = open(add), preview = open(camera);
		shoot(preview);
		preview.findViewById(R.id.postviewDoneBtn).performClick();
		// Results go back innermost first: the preview's result to the camera screen, then the
		// camera screen's result to the add screen.
		answer(camera, preview);
		answer(add, camera);
	}

	private static void closeCamera(Activity add) throws Exception {
		Activity camera = open(add), preview = open(camera);
		preview.findViewById(R.id.closeCameraButton).performClick();
		// Closing finishes the preview at once, with no photo taken.
		assertTrue(preview.isFinishing());
		answer(camera, preview);
		answer(add, camera);
	}

	/** Picks library photo N in the gallery app, and crops it as the crop app does; returns the camera screen. */
	private static Activity pickPhoto(Activity add, String id) throws Exception {
		Activity camera = open(add), preview = open(camera);
		// The album button makes the preview start the gallery for a result.
		preview.findViewById(R.id.album_button2).performClick();
		// The gallery answers with a media content URI, which MediaStoreProvider turns into the
		// file's path.
		answer(preview, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + id)));
		answer(camera, preview);
		// After the pick, the camera screen starts the crop app with the file as its data and an
		// "output" Uri for the cropped result.
		Intent crop = shadowOf(camera).peekNextStartedActivityForResult().intent;
		Uri output = crop.getParcelableExtra("output");
		// Copying the file unchanged acts as a crop that keeps the whole picture, so the EXIF GPS
		// tags of the library photo reach the output file as well.
		Files.copy(new File(crop.getData().getPath()).toPath(), new File(output.getPath()).toPath(), REPLACE_EXISTING);
		answer(camera, Activity.RESULT_OK, new Intent().setData(output));
		// The camera screen is returned without being answered: with GPS in the photo it has
		// finished and can be forwarded to the add screen, and without GPS it has started the map
		// location picker next.
		return camera;
	}

	private static void save(Activity main, Activity add) {
		add.findViewById(R.id.saveSpot).performClick();
		// The spot is uploaded in the background, so the test waits for the add screen to finish
		// before passing its result to the main screen.
		waitUntil("spot saved", add::isFinishing);
		answer(main, add);
	}

	private static void refused(Activity add) {
		add.findViewById(R.id.saveSpot).performClick();
		assertEquals("Please enter a name, select categories and add at least one photo before saving!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, add.findViewById(R.id.progressView).getVisibility()); // no "Uploading": nothing is sent
		// Cleared so that the next refused call cannot pass on this same toast.
		ShadowToast.reset();
	}

	private static JsonObject newestSpotOfAlice() {
		// The first element of user 1's spots on the test server, which the tests read right after
		// a save as the spot just added.
		return JsonParser.parseString(serverGet("dataservice/GetMySpots?userId=1")).getAsJsonArray().get(0).getAsJsonObject();
	}

	@Test
	public void addSpotWithTwoCameraPhotosFromTheMap() throws Exception {
		loginAsAlice();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The device location is set before the map drawer item opens, and it becomes the saved
		// spot's position.
		setLocation(57.7001, 11.9502);
		chooseDrawerItem(main, 3);
		GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentMap)).getMap();
		waitUntil("map pins", () -> map.getMarkers().size() > 0);

		main.findViewById(R.id.addSpotBtn).performClick();
		// Opening the add screen starts the camera straight away, so the first photo needs no slot
		// click.
		AddSpotActivity add = (AddSpotActivity) open(main);
		takePhoto(add);
		// The second photo goes through the second image slot.
		add.findViewById(R.id.opencameraimage2).performClick();
		takePhoto(add);
		((TextView) add.findViewById(R.id.AddSpotText)).setText("Harbour Rails");
		((TextView) add.findViewById(R.id.AddInfoText)).setText("Two rails by the quay.");
		// Three categories, a best time and the private flag; they come back below as Categories
		// "DIY;Handrail;Ledge;Weekday" and Secret "true".
		for (int id : new int[] {R.id.addDIYBtn, R.id.addRailBtn, R.id.addLedgeBtn, R.id.addWeekdayBtn, R.id.addprivate}) {
			add.findViewById(id).performClick();
		}
		((SeekBar) add.findViewById(R.id.addbustfactor)).setProgress(2);
		save(main, add);

		JsonObject saved = newestSpotOfAlice();
		assertEquals("Harbour Rails", saved.get("Name").getAsString());
		assertEquals("Two rails by the quay.", saved.get("Description").getAsString());
		assertEquals("DIY;Handrail;Ledge;Weekday", saved.get("Categories").getAsString());
		assertEquals("high weekdays true 57.7001 11.9502", saved.get("BustFactor").getAsString() + " " + saved.get("BestTime").getAsString()
				+ " " + saved.get("Secret").getAsString() + " " + saved.get("Latitude").getAsString() + " " + saved.get("Longitude").getAsString());
		JsonArray imageIds = saved.getAsJsonArray("ImageIds");
		assertEquals(2, imageIds.size());
		for (int i = 0; i < 2; i++) {
			// Each uploaded image is fetched back from the image URL, and its width of 640 matches
			// the camera's JPEG.
			byte[] jpeg = new URL(com.brinodex.Properties.GET_IMAGE + imageIds.get(i).getAsString() + ".jpg").openStream().readAllBytes();
			assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		}

		ListView latest = main.findViewById(R.id.spotList);
		// The new spot has to show up first in Recently added and as a marker at the latitude that
		// was set.
		waitUntil("in Recently added", () -> ((Spot) latest.getAdapter().getItem(0)).getName().equals("Harbour Rails"));
		waitUntil("on the map", () -> map.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == 57.7001));
		// Opened with the Spot from the list, so its two images give a "1/2" counter.
		SpotActivity page = Robolectric.buildActivity(SpotActivity.class,
				new Intent(main, SpotActivity.class).putExtra("spot", (Spot) latest.getAdapter().getItem(0))).setup().get();
		assertEquals("1/2", ((TextView) page.findViewById(R.id.numberOfImages)).getText().toString());
		ListView lists = Robolectric.buildActivity(MySpotlistsActivity.class).setup().get().findViewById(R.id.mySpotLists2);
		// The first list in My spotlists reaches 3 spots once the new spot is counted.
		waitUntil("3 in My spots", () -> ((Spotlist) lists.getAdapter().getItem(0)).getNbrOfSpots() == 3);
	}

	@Test
	public void saveRefusedWithoutNameCategoryOrPhoto() throws Exception {
		loginAsAlice();
		AddSpotActivity add = Robolectric.buildActivity(AddSpotActivity.class).setup().get();
		takePhoto(add);
		add.findViewById(R.id.addStairsBtn).performClick();
		// A photo and Stairs, but no name.
		refused(add);
		((TextView) add.findViewById(R.id.AddSpotText)).setText("Steps");
		// A second click on Stairs deselects it, so now the name is there but there is no
		// category.
		add.findViewById(R.id.addStairsBtn).performClick();
		refused(add);
		add.findViewById(R.id.addWeekendsBtn).performClick(); // a best time is no category
		refused(add);
		AddSpotActivity noPhoto = Robolectric.buildActivity(AddSpotActivity.class).setup().get();
		// Closing the camera leaves this second add screen without a photo, so a name and a
		// category alone are still refused.
		closeCamera(noPhoto);
		((TextView) noPhoto.findViewById(R.id.AddSpotText)).setText("Steps");
		noPhoto.findViewById(R.id.addStairsBtn).performClick();
		refused(noPhoto);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to no picture, as on a phone
	public void aPhotoThatCannotBeSentIsShownAsAFailureAndTheRetakenOneIsSavedAfterTheUserLeft() throws Exception {
		loginAsAlice();
		Robolectric.buildActivity(MainActivity.class).setup();
		setLocation(57.7001, 11.9502);
		ActivityController<AddSpotActivity> controller = Robolectric.buildActivity(AddSpotActivity.class).setup();
		AddSpotActivity add = controller.get();
		takePhoto(add);
		((TextView) add.findViewById(R.id.AddSpotText)).setText("Quay Kerb");
		add.findViewById(R.id.addLedgeBtn).performClick();
		// Deleting the file behind the first image slot makes its upload fail.
		new File(((PhotoMetaInfoTag) add.findViewById(R.id.opencameraimage1).getTag()).getFileName()).delete();
		add.findViewById(R.id.saveSpot).performClick();
		// The progress view reports the failure, and the add screen stays open for another try.
		waitUntil("the failure", () -> text(add, R.id.progressHeadlineTxt).equals("The request failed, please try again"));
		assertFalse(add.isFinishing());

		// Tapping the slot again retakes its photo.
		add.findViewById(R.id.opencameraimage1).performClick();
		takePhoto(add);
		add.findViewById(R.id.saveSpot).performClick();
		controller.pause().stop(); // the user leaves the app while the photo is sent
		waitUntil("spot saved", add::isFinishing);
		assertEquals("Quay Kerb", newestSpotOfAlice().get("Name").getAsString());
		// Only one image id: the retaken photo replaced the deleted one instead of being added
		// next to it.
		assertEquals(1, newestSpotOfAlice().getAsJsonArray("ImageIds").size());
	}

	@Test
	public void addSpotsFromLibraryPhotosWithAndWithoutGps() throws Exception {
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		// Creates the DCIM directory, which may not exist yet.
		libraryPhoto("1").getParentFile().mkdirs();
		// Both files get the same pixels; only photo 1 is given GPS tags below.
		Files.write(libraryPhoto("1").toPath(), photo());
		Files.write(libraryPhoto("2").toPath(), photo());
		ExifInterface exif = new ExifInterface(libraryPhoto("1").getPath());
		// EXIF stores degrees, minutes and seconds as rationals: 57 + 42/60 + 23.4/3600 = 57.7065.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "57/1,42/1,23400/1000"); // 57.7065 N
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		// 11 + 56/60 + 13.92/3600 = 11.9372.
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "11/1,56/1,13920/1000"); // 11.9372 E
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		// Written into the file before the app ever reads it.
		exif.saveAttributes();
		loginAsAlice();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		setLocation(57.7001, 11.9502);

		main.findViewById(R.id.addSpotBtn).performClick();
		Activity add = open(main);
		// Photo 1 has GPS, so the camera screen finishes after the crop and is forwarded straight
		// to the add screen.
		answer(add, pickPhoto(add, "1"));
		((TextView) add.findViewById(R.id.AddSpotText)).setText("Lindholmen Ledge");
		add.findViewById(R.id.addStreetBtn).performClick();
		save(main, add);
		JsonObject saved = newestSpotOfAlice();
		assertEquals("Lindholmen Ledge", saved.get("Name").getAsString());
		// The saved position is the photo's EXIF position, not the device location of 57.7001,
		// 11.9502 set above.
		assertEquals(57.7065, saved.get("Latitude").getAsDouble(), 1e-4);
		assertEquals(11.9372, saved.get("Longitude").getAsDouble(), 1e-4);

		main.findViewById(R.id.addSpotBtn).performClick();
		add = open(main);
		// Photo 2 has no GPS, so the camera screen asks for a location on the map instead.
		Activity camera = pickPhoto(add, "2");
		// Built from a copy of the intent the camera started; the original stays queued for the
		// answer call below.
		ActivityController<SelectMapLocationActivity> select = Robolectric.buildActivity(SelectMapLocationActivity.class,
				new Intent(shadowOf(camera).peekNextStartedActivityForResult().intent)).setup();
		// A place search through the suggestion URI of PlaceProvider for "Malm"; the extra data of
		// the first suggestion identifies the place.
		Cursor places = main.getContentResolver().query(Uri.parse("content://" + PlaceProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {"Malm"}, null);
		places.moveToFirst();
		// Delivering that data in a new ACTION_VIEW intent is how a chosen search suggestion
		// reaches the picker.
		select.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY,
				places.getString(places.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA))));
		GoogleMap map = ((MapFragment) select.get().getFragmentManager().findFragmentById(R.id.fragmentMap2)).getMap();
		// The place lookup answers asynchronously, and the map camera moves there when it does.
		waitUntil("map on Malmö", () -> map.getCameraPosition().target.latitude == 55.605);
		// Confirming finishes the picker with the selected location as its result.
		select.get().findViewById(R.id.locationSelectedTxt).performClick();
		// The picker's result goes to the camera screen, then the camera's result goes to the add
		// screen.
		answer(camera, select.get());
		answer(add, camera);
		((TextView) add.findViewById(R.id.AddSpotText)).setText("Malmö Banks");
		add.findViewById(R.id.addSkateparkBtn).performClick();
		save(main, add);
		saved = newestSpotOfAlice();
		assertEquals("Malmö Banks", saved.get("Name").getAsString());
		// The picked place's coordinates are saved, because the photo carries none.
		assertEquals("55.605 13.0038", saved.get("Latitude").getAsString() + " " + saved.get("Longitude").getAsString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see the rotation
	public void cameraCloseRetakeAndRotate() throws Exception {
		loginAsAlice();
		AddSpotActivity add = Robolectric.buildActivity(AddSpotActivity.class).setup().get();
		closeCamera(add);
		assertFalse(add.isFinishing());
		// No photo was taken, so the first slot has no tag.
		assertNull(add.findViewById(R.id.opencameraimage1).getTag());

		add.findViewById(R.id.opencameraimage1).performClick();
		Activity camera = open(add), preview = open(camera);
		shoot(preview);
		// Cancel discards the shot and returns to the live preview.
		preview.findViewById(R.id.cancelEditImageBtn).performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.previewLayout).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.postviewLayout).getVisibility());
		shoot(preview);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.postviewLayout).getVisibility());
		preview.findViewById(R.id.postviewRotateBtn).performClick();
		preview.findViewById(R.id.postviewDoneBtn).performClick();
		answer(camera, preview);
		// The result of the camera screen carries the path of the saved file in "imageUrl".
		byte[] jpeg = Files.readAllBytes(new File(shadowOf(camera).getResultIntent().getStringExtra("imageUrl")).toPath());
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Pixels are sampled 10 px in from the right and left edges on row size/2; because JPEG
		// shifts colours, a channel above 200 is taken as that colour.
		int size = photo.getWidth();
		// upright, the camera's left (red) is at the top; a quarter turn clockwise puts it at the right
		assertTrue(Color.red(photo.getPixel(size - 10, size / 2)) > 200);
		assertTrue(Color.blue(photo.getPixel(10, size / 2)) > 200);
	}

	/** The camera preview screen's Preview view. */
	private static Preview previewView(Activity preview) {
		// The Preview is the first child of the activity's content view, which is what makes this
		// cast hold.
		return (Preview) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void cameraWithoutAPictureSizeOfThePreviewsShapeStillStartsItsPreview() {
		// Changing camera 0's parameters here reaches the camera the preview screen opens, so the
		// finally block has to put the list back for later tests.
		Camera.Parameters phone = Camera.open(0).getParameters();
		phone.set("picture-size-values", "1920x1080"); // 16:9 pictures only, the preview is 4:3
		try {
			Preview view = previewView(Robolectric.buildActivity(CameraPreviewActivity.class).setup().get());
			// A surface change to 320x470 is what makes Preview choose its sizes and start the
			// preview.
			shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 470);
			assertTrue(shadowOf(view.camera).isPreviewing());
		} finally {
			phone.set("picture-size-values", "320x240,640x480,800x600");
		}
	}

	@Test
	public void switchingToACameraWithOtherPreviewSizesUsesOneOfItsOwn() {
		Preview view = previewView(Robolectric.buildActivity(CameraPreviewActivity.class).setup().get());
		Camera front = Camera.open(1);
		// The front camera offers only 1280x720 previews.
		front.getParameters().set("preview-size-values", "1280x720");
		view.switchCamera(front);
		// A width of 1280 shows the preview size came from the front camera's own list after the
		// switch.
		assertEquals(1280, front.getParameters().getPreviewSize().width);
	}

	@Test
	public void closedCameraScreenStopsItsSensors() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are added so that the camera screen has something to register with.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
		assertTrue(shadowOf(sensors).hasListener(camera.get()));
		camera.get().onBackPressed();
		// Back, then the full teardown as when the screen closes; after it, no listener may
		// remain.
		camera.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(camera.get()));
	}

	@Test
	public void libraryPhotoWithoutAMediaStoreRowKeepsTheCameraScreen() throws Exception {
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get(), preview = open(camera);
		preview.findViewById(R.id.album_button2).performClick();
		answer(preview, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9"))); // no IMG_9.jpg
		answer(camera, preview);
		// The empty cursor leaves the camera screen open instead of finishing it.
		assertFalse(camera.isFinishing());
	}

	@Test
	public void placeWithoutDetailsLeavesTheMapAndSaysSo() {
		ActivityController<SelectMapLocationActivity> select = Robolectric.buildActivity(SelectMapLocationActivity.class).setup();
		// The extra data is a place reference for which the lookup finds no details.
		select.newIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, "ref-gone"));
		// The lookup answers asynchronously, so any toast at all means it has replied.
		waitUntil("lookup answered", () -> ShadowToast.getLatestToast() != null);
		assertEquals("The place could not be found", ShadowToast.getTextOfLatestToast());
	}
}
