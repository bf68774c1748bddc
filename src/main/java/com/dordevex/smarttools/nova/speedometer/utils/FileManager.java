package com.dordevex.smarttools.nova.speedometer.utils;

import android.os.Environment;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Process-wide list of the camera's photos and videos in Pictures/<folder_name>, newest first.
 */
public class FileManager {
	private static FileManager instance;
	public boolean fileDeleted = false;
	private final ArrayList<String> arrFiles = new ArrayList<>();

	public static FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	public void addPhoto(File photo) {
		// Removing first keeps a re-added path from appearing twice; it moves to the front
		// instead.
		arrFiles.remove(photo.getAbsolutePath());
		arrFiles.add(0, photo.getAbsolutePath());
	}

	/**
	 * Only the list entry is removed; the flag lets the gallery notice the change.
	 */
	public void deleteFile(int position) {
		fileDeleted = true;
		// A position outside the list throws IndexOutOfBoundsException.
		arrFiles.remove(position);
	}

	public int getFilesCount() {
		return arrFiles.size();
	}

	/** The newest file's URI, or null with no files. */
	public String getNewPhotoUri() {
		return getUriForPosition(0);
	}

	public String getPath(int position) {
		if (arrFiles.isEmpty()) return null;
		// Only an empty list is caught; any other out-of-range position throws.
		return arrFiles.get(position);
	}

	public String getUriForPosition(int position) {
		if (arrFiles.isEmpty()) return null;
		return "file:///" + arrFiles.get(position);
	}

	/**
	 * Rebuilds the list from the Pictures subfolder, creating it if missing, newest first.
	 */
	public void initPhotosPaths() {
		arrFiles.clear();
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), NVApplication.getContext().getString(R.string.folder_name));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File[] allFiles = dir.listFiles();
		// listFiles returns null if the folder cannot be read, and the list then stays empty.
		if (allFiles != null) {
			// Newest modification time first, matching addPhoto's insert at index 0.
			Arrays.sort(allFiles, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File file : allFiles) {
				arrFiles.add(file.getAbsolutePath());
			}
		}
	}
}
