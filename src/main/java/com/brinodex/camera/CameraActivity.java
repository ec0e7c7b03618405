/*
 * Runs a capture flow and returns an image path, plus a location for library images, to whoever
 * started it. It opens the preview activity by action name, and its result sets the next step. A
 * camera shot is media-scanned and returned at once. A library image has its file path looked up
 * and is sent to the system crop action, and its EXIF GPS position is kept in a field. When the
 * crop comes back, the image is returned with that position, or the user is first asked to pick
 * one on a map. Accelerometer and magnetometer listeners run from creation to destruction and
 * derive a coarse device rotation.
 */
package com.brinodex.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.logger.LogUtils;
import com.brinodex.map.selectlocation.SelectMapLocationActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity implements MediaScannerConnection.MediaScannerConnectionClient, SensorEventListener {

    public static final String CAMERA_IMAGE_URL = "imageUrl";

    private String filePath;

    private MediaScannerConnection conn;

    private int rotation = 0;

    private int degrees = 0;

    private SensorManager mSensorManager;

    private Dialog dialog;

    private float[] accelerometerValues;

    private float[] geomagneticMatrix;

    boolean sensorReady = false;

    private int requestCode = 0;

    private Location locationFromExif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the launching intent, defaulting to 0; inside onActivityResult the parameter
        // of the same name hides this field.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        setContentView(R.layout.activity_camera);
        setupSensorListeners();
        startPicturePreview();
    }

    @Override
    protected void onDestroy() {
        // Removes this listener from both sensors registered in setupSensorListeners, so the
        // sensor service stops calling back after the activity is gone.
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }

    public void startPicturePreview() {
        // Resolved by action string rather than by class, so the target is whatever activity
        // declares this action.
        Intent intent = new Intent("com.brinodex.camera.CameraPreviewActivity");
        // Forwards the caller's libraryRequestCode extra unchanged, defaulting to 0 when the
        // caller sent none.
        intent.putExtra("libraryRequestCode", getIntent().getIntExtra("libraryRequestCode", 0));
        startActivityForResult(intent, Properties.REQUEST_CODE_CAMERA);
    }

    private void setupSensorListeners() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are needed: getRotationMatrix in updateCurrentDirection takes one reading
        // from each.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * A null path does nothing; otherwise a scan-file broadcast asks the media scanner to index
     * the file so it shows up in the gallery.
     */
    public void startScan(String filePath) {
        if (filePath != null) {
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(new File(filePath));
            mediaScannerIntent.setData(fileContentUri);
            this.sendBroadcast(mediaScannerIntent);
        }
    }

    public void performCropLargeImages(String imageFilename) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dateAndTime = dateFormat.format(new Date());
            // getDir creates the folder if needed; the name uses a second-resolution timestamp.
            String filePath = this.getDir() + "/IMG_" + dateAndTime + ".jpg";
            Uri outPutFileUri = Uri.fromFile(new File(filePath));
            //Create an intent with action as CROP
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(Uri.fromFile(new File(imageFilename)), "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            int imageWidthHeight = getImageWidthHeight();
            cropIntent.putExtra("aspectX", imageWidthHeight);
            cropIntent.putExtra("aspectY", imageWidthHeight);
            //indicate output X and Y
            cropIntent.putExtra("outputX", imageWidthHeight);
            cropIntent.putExtra("outputY", imageWidthHeight);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            // The crop app writes its result to this file Uri; the same path also travels as a
            // plain string under CAMERA_IMAGE_URL.
            cropIntent.putExtra("output", outPutFileUri);
            cropIntent.putExtra(CAMERA_IMAGE_URL, filePath);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, Properties.REQUEST_CODE_LIBRARY_CROP);
        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            // Reached when no installed activity handles the crop action; the activity stays open
            // with no result set.
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private int getImageWidthHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Returns the smaller dimension; when width equals height, width is returned.
        return (width <= height) ? width : height;
    }

    public File getDir() {
        File sdDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File myPublicDirectory = new File(sdDir, "SkateSpots");
        // The mkdir result is ignored: it returns false both when the folder already exists and
        // when creation fails.
        myPublicDirectory.mkdir();
        return myPublicDirectory;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any child's cancel, including back pressed in the preview, is passed upward with the
        // same code and intent, and this activity closes.
        if (resultCode == RESULT_CANCELED) { // the user pressed the back button in another activity
            setResult(resultCode, intent);
            finish();
        } else if (resultCode == RESULT_OK) {
            // CameraPreviewActivity sets this flag when the user chose an image from the library
            // instead of shooting one.
            if (intent.getBooleanExtra("isLibraryImage", false)) { /* is image from library  ?*/
                switch (requestCode) {
                    case Properties.REQUEST_CODE_CAMERA:
                        String filePath = getImageFilePath(intent.getData());
                        // The crop starts asynchronously, so reading EXIF right after it still
                        // sets locationFromExif before the crop result arrives.
                        performCropLargeImages(filePath);
                        locationFromExif = getExifLocationData(filePath);
                        break;
                    default:
                        throw new RuntimeException("Unknown request code");
                }
            } else {
                switch (requestCode) {
                    case Properties.REQUEST_CODE_CAMERA: /* image is from the camera */
                        // Set by CameraPreviewActivity in its DONE state.
                        String filePath = intent.getStringExtra("filePath");
                        startScan(filePath);
                        intent.putExtra(CameraActivity.CAMERA_IMAGE_URL, filePath);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case Properties.REQUEST_CODE_LIBRARY_CROP: /* image is cropped */
                        // A null location means the original file had no usable GPS data, so the
                        // user is asked on the map first.
                        if (locationFromExif == null) { /* we have no location yet */
                            getLocationFromUserOnMap(intent.getData());
                        } else {
                            returnWithLocation(intent);
                        }
                        break;
                    case Properties.REQUEST_CODE_USER_SET_LOCATION: /* user set location on the map */
                        // The map pick replaces any EXIF value, and userSetLocation tells the
                        // caller the position came from the user.
                        locationFromExif = intent.getParcelableExtra("location");
                        intent.putExtra("userSetLocation", true);
                        returnWithLocation(intent);
                        break;
                    default:
                        throw new RuntimeException("Unknown request code");
                }
            }
        }
    }

    private void returnWithLocation(Intent intent) {
        // Requires the returned intent to carry a data Uri; its path becomes the image URL sent
        // upward.
        intent.putExtra(CAMERA_IMAGE_URL, intent.getData().getPath());
        intent.putExtra("location", locationFromExif);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getLocationFromUserOnMap(Uri imageData) {
        Intent intent = new Intent(this, SelectMapLocationActivity.class);
        intent.setData(imageData);
        startActivityForResult(intent, Properties.REQUEST_CODE_USER_SET_LOCATION);
    }


    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column; returns "" when
     * the Uri is null or the query has no row.
     */
    private String getImageFilePath(Uri _uri) {
        String imageFilePath = "";
        if (_uri != null) {
            Cursor cursor = getContentResolver().query(_uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor.moveToFirst()) {
                imageFilePath = cursor.getString(0);
            }
            cursor.close();
        }
        return imageFilePath;
    }

    private Location getExifLocationData(String imageFilename) {
        // An empty path from getImageFilePath skips reading and yields no location.
        if (imageFilename.length() > 0) {
            float[] locationFromImage = getLocationFromFile(imageFilename);
            if (locationFromImage != null) {
                return createLocationFromExifData(locationFromImage);
            }
        }
        return null;
    }

    private Location createLocationFromExifData(float[] locationFromImage) {
        Location location = new Location("zero location");
        // The array from ExifReader is indexed by its own constants for latitude and longitude.
        location.setLongitude(locationFromImage[ExifReader.EXIF_LONGITUDE]);
        location.setLatitude(locationFromImage[ExifReader.EXIF_LATITUDE]);
        return location;
    }

    private float[] getLocationFromFile(String imageFilePath) {
        ExifReader exifReader = new ExifReader();
        return exifReader.showLatLong(imageFilePath);
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then replaces the default exit transition with the app's animations.
        finish();
        overridePendingTransition(R.anim.animation2_out, R.anim.animation1_out);
    }


    @Override
    public void onMediaScannerConnected() {
        try {
            // Scans whatever filePath and conn hold; an IllegalStateException from the scanner is
            // only logged.
            if (conn != null)
                conn.scanFile(filePath, "image/*");
            LogUtils.LOGD("BRINODEX_CAMERA", "CameraHandler::onMediaScannerConnected filePath: " + filePath);
        } catch (IllegalStateException e) {
            LogUtils.LOGD("BRINODEX_CAMERA", "CameraHandler::onMediaScannerConnected exception: " + e.toString());
        }
    }

    private void updateCurrentDirection(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Cloned because the framework may reuse the event's values array for later
                // events.
                accelerometerValues = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagneticMatrix = event.values.clone();
                // Only a magnetometer reading arms the computation, so orientation is recomputed
                // at most once per magnetic sample.
                sensorReady = true;
                break;
            default:
                break;
        }
        if (geomagneticMatrix != null && accelerometerValues != null) {
            if (sensorReady) {
                sensorReady = false;
                float[] R = new float[16];
                float[] I = new float[16];
                SensorManager.getRotationMatrix(R, I, accelerometerValues, geomagneticMatrix);
                float[] actual_orientation = new float[3];
                SensorManager.getOrientation(R, actual_orientation);
                float pi = (float) Math.PI;
                // Index 2 of getOrientation's output is the roll angle, converted here from
                // radians to degrees.
                float floatAzimuth = actual_orientation[2] * (180.0f / pi);
                String texten = Float.toString(floatAzimuth) + " ";
                int swapLimit = 70;
                // Roll strictly between -70 and 70 gives 90; above 70 gives 180, e.g. 85 gives
                // 180; below -70 gives 0; exactly ±70 leaves degrees unchanged.
                if (floatAzimuth > -swapLimit && floatAzimuth < swapLimit) {
                    texten = texten + "portrait";
                    degrees = 90;
                }
                else if (floatAzimuth > swapLimit) {
                    texten = texten + "landscape";
                    degrees = 180;
                } else if (floatAzimuth < -swapLimit) {
                    texten = texten + "landscape";
                    degrees = 0;
                }
            }
        }
    }


    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Ends the scanner connection once the single scan reports back.
        if (conn != null)
            conn.disconnect();
        LogUtils.LOGD("BRINODEX_CAMERA", "CameraHandler::onScanCompleted path: " + path + " uri: " + uri.toString());
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        updateCurrentDirection(sensorEvent);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
