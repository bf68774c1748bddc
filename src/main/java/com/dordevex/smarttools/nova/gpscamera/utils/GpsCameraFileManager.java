/*
 * Keeps an in-memory list of photo and video paths, shared through a lazily created singleton.
 * initPhotosPaths rebuilds the list from the app folder under the public Pictures directory, and
 * the add methods append new captures. The getters map a list position to a path or a file URI.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import android.os.Environment;
import android.util.Log;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;

import java.io.File;
import java.util.ArrayList;

public class GpsCameraFileManager {
	private static GpsCameraFileManager instance;
	public boolean fileDeleted = false;
	private ArrayList<String> arrFiles = new ArrayList<>();
	
	public static String createFileNameFromUrl(String url)
	{
		if(url == null) return "";
		// Drops every non-alphanumeric character, so "a-b/c.jpg" becomes "abcjpg"; null gives "".
		return url.replaceAll("[^a-zA-Z0-9]","");
	}
	
	public static GpsCameraFileManager getInstance() {
		if(instance == null) {
			instance = new GpsCameraFileManager();
		}
		return instance;
	}
	
	public void addPhoto(File photo) {
		Log.d("PhotoLog" , "uri = " + photo.toString());
		arrFiles.add(photo.toString());
	}
	
	public void addVideo(File video) {
		Log.d("PhotoLog" , "uri = " + video.getAbsolutePath());
		arrFiles.add(video.getAbsolutePath());
	}
	
	public void deleteFile(int position)
	{
		fileDeleted = true;
		// Only removes the list entry; the file on disk is not touched here.
		arrFiles.remove(position);
	}
	
	public int getFilesCount() {
		return arrFiles.size();
	}
	
	public String getFilesPath(){
		return NVApplication.getContext().getApplicationContext().getFilesDir().toString();
	}
	
	public String getLastPhotoUri() {
		int position = arrFiles.size() - 1;
		// On an empty list, getUriForPosition returns null before position -1 is used.
		return getUriForPosition(position);
	}
	
	public String getPath(int position) {
		if(arrFiles.isEmpty()) return null;
		
		return arrFiles.get(position);
	}
	
	public String getUriForPosition(int position) {
		if(arrFiles.isEmpty()) return null;
	
		return "file:///" + arrFiles.get(position);
	}
	
	public void initPhotosPaths() {
		arrFiles.clear();
		// The folder name comes from R.string.folder_name, and the folder is created if missing so
		// listFiles has a directory to read.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), NVApplication.getContext().getString(R.string.folder_name));
		if(!dir.exists()) {
			dir.mkdirs();
		}
		File[] allFiles = dir.listFiles();
		if (allFiles != null) {
			for (File file : allFiles) {
				arrFiles.add(file.getAbsolutePath());
			}
		}
	}
	
}
