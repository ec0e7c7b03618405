/*
 * Single-method callback interface that hands implementers a CameraState to react to.
 */
package com.brinodex.camera;

public interface States {
    void onCameraStateChange(CameraState cameraState);
}
