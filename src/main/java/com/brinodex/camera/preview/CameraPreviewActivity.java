/*
 * Shows a full-screen live view from the back camera and reports the result of the capture flow to
 * its caller. The camera is opened in onResume and released in onPause, and the Preview view is
 * pointed at it or detached to match. Workflow moves through onCameraStateChange. PICTURE builds a
 * TakePicture from the preview's measured sizes, and POSTVIEW shows its cropped bitmap in an
 * overlay layout. DONE returns the saved file path, so PICTURE must come before POSTVIEW and
 * POSTVIEW before DONE. An image picked from the library arrives through onActivityResult and is
 * passed up marked as a library image.
 */
package com.brinodex.camera.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.brinodex.Properties;
import com.brinodex.R;
import com.brinodex.camera.CameraState;
import com.brinodex.camera.States;
import com.brinodex.camera.takePicture.TakePicture;

public class CameraPreviewActivity extends Activity implements States {

    int numberOfCameras;

    int cameraCurrentlyLocked;

    int defaultCameraId;
    Preview preview;

    Dialog dialog = null;

    private TakePicture takePicture;

    private Postview postview;

    private LinearLayout postviewLayout;

    private PreviewSizes previewSizes;

    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preview = new Preview(this);
        setContentView(preview);
        numberOfCameras = Camera.getNumberOfCameras();
        setDefaultCameraId();
        // Inflated without a parent, hidden, then stacked over the preview with addContentView so
        // Postview can show it later.
        postviewLayout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
                R.layout.postview_layout, null);
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        postviewLayout.setVisibility(View.GONE);
        this.addContentView(postviewLayout, layoutParamsControl);
        // The bar is taken as the parent of the cancel button and made transparent so the image
        // shows through behind it.
        LinearLayout bar = (LinearLayout) postviewLayout.findViewById(R.id.cancelEditImageBtn).getParent();
        bar.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setDefaultCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Find the ID of the default camera
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                defaultCameraId = i;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened on every resume because onPause releases it; the preview must have a live camera
        // before any PREVIEW state.
        camera = Camera.open(defaultCameraId);
        cameraCurrentlyLocked = defaultCameraId;
        preview.setCamera(camera);
    }

    /**
     * Tries to open the default camera: a RuntimeException is taken to mean another user holds it,
     * and a successful open is released straight away in finally.
     */
    public boolean isCameraInUse() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (c != null) c.release();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The preview is detached before release, and nulling the field makes a repeated pause
            // a no-op.
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Non-OK results are ignored, so a cancelled library pick leaves this activity open on the
        // preview.
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                throw new RuntimeException("The path to the image could not be retrieved form the library!");
            }
            switch (requestCode) {
                case Properties.REQUEST_CODE_LIBRARY:
                    // CameraActivity reads this flag to send the image through cropping and
                    // location lookup.
                    intent.putExtra("isLibraryImage", true);
                    setResult(resultCode, intent);
                    finish();
                    break;
                default:
                    throw new RuntimeException("Unknown requestcode!");
            }
        }
    }

    public void setBackgroundToBlack() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /* Drives the camera workflow on each state change. */
    @Override
    public void onCameraStateChange(CameraState cameraState) {
        switch(cameraState) {
            case PREVIEW:
                // Needs the camera opened in onResume.
                camera.startPreview();
                break;

            case PICTURE:
                // Snapshots the preview's layout heights and chosen preview size so the capture
                // and postview crop match what the user saw.
                previewSizes = new PreviewSizes(preview.getTopLayoutHeight(), preview.getBottomLayoutHeight(), preview.getOptimalPreviewWidth(), preview.getOptimalPreviewHeight());
                takePicture = new TakePicture(this, camera, previewSizes);
                break;

            case POSTVIEW:
                // Requires PICTURE to have run first, otherwise takePicture is null.
                Bitmap image = takePicture.getCroppedOriginalBitmap();
                if (image != null) {
                    postview = new Postview(this, image, previewSizes);
                    postview.setPostviewLayout(postviewLayout);
                    postview.openPostview();
                } else {
                    throw new RuntimeException("Onstatechanged: no image was created!");
                }
                break;

            case DONE:
                // Requires POSTVIEW to have created postview; an empty or null path throws instead
                // of returning.
                String filePath = postview.getImageFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    Intent intent = new Intent();
                    intent.putExtra("filePath", filePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    throw new RuntimeException("Onstatechanged: no edited image was created!");
                }
                break;

            case CLOSE_PREVIEW:
                findViewById(R.id.postviewLayout).setVisibility(View.GONE);
                findViewById(R.id.previewLayout).setVisibility(View.GONE);
                // No result is set, so the caller gets the default RESULT_CANCELED and
                // CameraActivity closes too.
                finish();
                break;

            default:
                throw new RuntimeException("Unknown state");
        }
    }
}
