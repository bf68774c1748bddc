/*
 * Opens and configures one android.hardware.Camera at a time and hands it to a GPUImageView for
 * preview. White balance and exposure are kept per camera in maps keyed by camera id, persisted
 * with the current id through UserDefaults, and reapplied by openCamera. Callers set the
 * GPUImageView and restore state before calling openCamera. switchCamera releases the camera,
 * moves to the next id and reopens, while the photo and video modes only swap the focus mode.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraLoader {
	/**
	 * Exposure compensation per camera id; restoreState and saveState load and store only ids 0
	 * and 1.
	 */
	private final HashMap<Integer, Integer> currentExposures = new HashMap<>();
	private final HashMap<Integer, String> currentWhiteBalances = new HashMap<>();
	/**
	 * Read once at construction; switchCamera uses it to bound the id.
	 */
	public final int NumberOfCameras;
	private Activity activity;
	private Camera camera;
	private int currentCameraId;
	private GPUImageView gpuImageView;

	public CameraLoader(Activity activity) {
		this.activity = activity;
		NumberOfCameras = Camera.getNumberOfCameras();
	}

	public void changeToPhoto() {
		// Any failure, including a null camera before openCamera has run, is swallowed and leaves
		// the parameters unchanged.
		try {
			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			// Continuous picture focus is set only if the device lists it; otherwise the current
			// mode stays.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			int maxAreaN = params.getMaxNumFocusAreas();
			if (maxAreaN > 0) {
				// Passing null lets the driver pick its default focus area, which drops any area
				// set earlier.
				params.setFocusAreas(null);
			}
			camera.setParameters(params);
		} catch (Exception ignored) {
		}
	}

	public void changeToVideo() {
		try {
			Camera.Parameters params = camera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			// Same steps as changeToPhoto, but with continuous video focus.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			int maxAreaN = params.getMaxNumFocusAreas();
			if (maxAreaN > 0) {
				params.setFocusAreas(null);
			}
			camera.setParameters(params);
		} catch (Exception ignored) {
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: for example, sensor orientation 270 at display rotation 90 gives 360 %
			// 360 = 0.
			result = (info.orientation + degrees) % 360;
		} else { // back-facing
			// Back camera: orientation 90 gives 90 at rotation 0 and 0 at rotation 90; adding 360
			// keeps the value non-negative before the modulo.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public int getCurrentExposure() {
		try {
			// With no entry for the id, unboxing null throws and the catch returns 0.
			return currentExposures.get(currentCameraId);
		} catch (Exception ignored) {
			return 0;
		}
	}

	public void openCamera() {
		try {
			// On failure a toast is shown and the method returns before any parameter or preview
			// setup.
			camera = Camera.open(currentCameraId);
		} catch (Exception ignored) {
			Toast.makeText(activity, "Unable to open the camera", Toast.LENGTH_LONG).show();
			return;
		}
		Camera.Parameters params = camera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		// camera is already assigned here, which supportWhiteBalance and supportExposure need
		// before they can report true.
		if (supportWhiteBalance()) {
			// A missing or empty white balance, or an exposure of 0, leaves the driver defaults in
			// place.
			if (currentWhiteBalances.get(currentCameraId) != null && !currentWhiteBalances.get(currentCameraId).isEmpty()) {
				params.setWhiteBalance(currentWhiteBalances.get(currentCameraId));
			}
		}
		if (supportExposure()) {
			if (currentExposures.get(currentCameraId) != null && currentExposures.get(currentCameraId) != 0) {
				params.setExposureCompensation(currentExposures.get(currentCameraId));
			}
		}
		camera.setParameters(params);
		int orientation = getCameraDisplayOrientation(activity, currentCameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(currentCameraId, info);
		// Front cameras get a horizontal flip in the GPUImage renderer.
		boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		// gpuImageView must have been set through setGpuImageView before this call.
		gpuImageView.getGPUImage().setUpCamera(camera, orientation,
				flipHorizontal, false);
	}

	public void releaseCamera() {
		if (camera != null) {
			// The preview callback is detached before release, and camera is set to null so the
			// support checks return false afterwards.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	public void restoreState(Context context) {
		currentWhiteBalances.put(0, UserDefaults.getString(context, "currentWhiteBalanceCam0", ""));
		currentWhiteBalances.put(1, UserDefaults.getString(context, "currentWhiteBalanceCam1", ""));
		currentExposures.put(0, UserDefaults.getInt(context, "currentExposureCam0", 0));
		currentExposures.put(1, UserDefaults.getInt(context, "currentExposureCam1", 0));
		// Run before openCamera so that it opens the camera saved last.
		currentCameraId = UserDefaults.getInt(context, "currentCameraId", 0);
	}

	public void saveState(Context context) {
		// Ids 0 and 1 both need map entries, which restoreState creates; a missing exposure would
		// fail when unboxed for putInt.
		UserDefaults.putString(context, "currentWhiteBalanceCam0",
				currentWhiteBalances.get(0));
		UserDefaults.putString(context, "currentWhiteBalanceCam1",
				currentWhiteBalances.get(1));
		UserDefaults.putInt(context, "currentExposureCam0",
				currentExposures.get(0));
		UserDefaults.putInt(context, "currentExposureCam1",
				currentExposures.get(1));
		UserDefaults.putInt(context, "currentCameraId",
				currentCameraId);
	}

	public void setCurrentExposure(int exposure) {
		// Only stored; it is applied the next time openCamera runs.
		currentExposures.put(currentCameraId, exposure);
	}

	public void setCurrentWhiteBalance(String wb) {
		currentWhiteBalances.put(currentCameraId, wb);
	}

	public void setGpuImageView(GPUImageView gpuImageView) {
		this.gpuImageView = gpuImageView;
	}

	public boolean supportExposure() {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				// Both bounds must be nonzero to count as supported, so a range of 0..0 reports
				// false.
				return params.getMinExposureCompensation() != 0
						&& params.getMaxExposureCompensation() != 0;
			} catch (Exception ignored) {
			}
		}

		return false;
	}

	public boolean supportWhiteBalance() {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				List<String> supportedWhiteBalance = params.getSupportedWhiteBalance();
				return supportedWhiteBalance != null && !supportedWhiteBalance.isEmpty();
			} catch (Exception ignored) {
			}
		}

		return false;
	}

	public void switchCamera() {
		if (NumberOfCameras > 1) {
			releaseCamera();
			// Cycles ids in order; with three cameras this goes 0, 1, 2, then back to 0.
			currentCameraId = (currentCameraId + 1) % (NumberOfCameras);
			openCamera();
		}
	}
}
