package com.brinodex.camera;

import static com.brinodex.logger.LogUtils.LOGD;

import android.media.ExifInterface;

import com.brinodex.Properties;

import java.io.IOException;

public class ExifReader {

    public static final int EXIF_LATITUDE  = 0;
    public static final int EXIF_LONGITUDE = 1;

    /**
     * The GPS position of the photo as {latitude, longitude}, or null when it has none.
     */
    public float[] showLatLong(String path) {
        float[] latLong = new float[2];
        try {
            if (new ExifInterface(path).getLatLong(latLong)) {
                return latLong;
            }
        } catch (IOException e) {
            LOGD(Properties.LOG_TAG_EXIF, "could not read exif of " + path + ": " + e.getMessage());
        }
        return null;
    }
}
