/*
 * Five named states with no data or behaviour attached.
 */
package com.brinodex.camera;

public enum CameraState {
    PREVIEW,
    PICTURE,
    POSTVIEW,
    DONE,
    CLOSE_PREVIEW
}
