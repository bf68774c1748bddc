package com.dordevex.smarttools.nova.speedometer.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras: how many, which face which way, opening one, and the display rotation its
 * preview needs.
 */
public class CameraHelper {

    /**
     * The activity is not kept; methods that need it take it as a parameter.
     */
    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        // Camera.open throws a RuntimeException if the camera is in use or the id is invalid.
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(int facing) {
        CameraInfo2 info = new CameraInfo2();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == facing) return true;
        }
        return false;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /** Degrees to turn the preview clockwise so it shows upright on the activity's display. */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        // ROTATION_0 and any other value leave degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the sum is inverted: orientation 270 at
            // rotation 0 gives 90, and at rotation 90 gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 at rotation 0 gives 90, and at rotation 90 gives 0. Adding
        // 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
