/*
 * Takes one photo with the given camera and keeps a square, rotated crop of it. Building the
 * object starts autofocus. The autofocus callback fires the JPEG capture, and the capture callback
 * crops the decoded image. It then moves the owning preview activity to the POSTVIEW state. The
 * crop is held in a field that can be read through getCroppedOriginalBitmap after that state
 * change.
 */
package com.brinodex.camera.takePicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.brinodex.camera.CameraState;
import com.brinodex.camera.preview.CameraPreviewActivity;
import com.brinodex.camera.preview.PreviewSizes;
import com.brinodex.logger.LogUtils;

    public class TakePicture {
        private final PreviewSizes previewSizes;
        private CameraPreviewActivity activity;
        private Bitmap croppedOriginalBitmap;

        public Bitmap getCroppedOriginalBitmap() {
            return croppedOriginalBitmap;
        }

        /**
         * The activity must be a CameraPreviewActivity or the cast throws ClassCastException.
         * autofocusCallback is already set when passed here because field initializers run before
         * the constructor body.
         */
        public TakePicture(Activity activity, Camera mCamera, PreviewSizes previewSizes) {
            this.activity = (CameraPreviewActivity) activity;
            mCamera.autoFocus(autofocusCallback);
            this.previewSizes = previewSizes;
        }

        /** Called when autofocus has finished; takes the picture. */
        Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                LogUtils.LOGD("BRINODEX_CAMERA", "CameraHandler::AutoFocusCallback - onAutoFocus");
                // The success flag is not checked, so a picture is taken even when focusing
                // failed. Only the JPEG callback is given, with no shutter or raw callback.
                camera.takePicture(null, null, jpegCallback);
            }
        };


        /** Called when the JPEG data of the taken picture is available. */
        Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                LogUtils.LOGD("BRINODEX_CAMERA", "CameraHandler::PictureCallback - onPictureTaken");
                // Cropping runs before the state change so the crop is ready when the activity
                // reacts. With null data any earlier crop stays in place, but the state still
                // changes.
                cropPhoto(data);
                activity.onCameraStateChange(CameraState.POSTVIEW);

            }
        };

        /** Crops the photo based on the size of the screen. **/
        private String cropPhoto(byte[] originalImgData) {
            String path = "";

            if (originalImgData != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(originalImgData, 0, originalImgData.length);

                int rotate = 90;
                Matrix mtx = new Matrix();
                mtx.postRotate(rotate);

                // imageHeight gets the longer side and imageWidth the shorter, whatever the
                // decoded orientation; for a 1920x1080 JPEG that gives 1920 and 1080.
                int imageHeight = 0;
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    imageHeight = bitmap.getHeight();
                } else {
                    imageHeight = bitmap.getWidth();
                }

                int imageWidth = 0;
                if (bitmap.getHeight() < bitmap.getWidth()) {
                    imageWidth = bitmap.getHeight();
                } else {
                    imageWidth = bitmap.getWidth();
                }

                int startCropX = previewSizes.getTopHeaderHeightByPictureSize(imageHeight);
                LogUtils.LOGD("BRINODEX_CAMERA", "CameraHandler::cropPhoto - Cropping original image \n   imageHeight: "
                        + imageHeight + " \n   imageWidth: " + imageWidth + " \n   startCropX: " + startCropX);

                // Copies an imageWidth-sized square starting at column startCropX of the first row
                // and rotates it by 90 degrees with filtering. startCropX plus imageWidth must fit
                // within the source width, e.g. at most 840 for a 1920x1080 image, or createBitmap
                // throws.
                croppedOriginalBitmap = Bitmap.createBitmap(bitmap, startCropX, 0, imageWidth, imageWidth, mtx, true); // cropped
                                                                                                              // image
                bitmap.recycle();

                LogUtils.LOGD("BRINODEX_CAMERA", " Cropped image \n   imageHeight: " + croppedOriginalBitmap.getHeight()
                        + " \n   imageWidth: " + croppedOriginalBitmap.getWidth());

            }
            // The returned string is always empty; the result is kept in croppedOriginalBitmap.
            return path;
        }

}
