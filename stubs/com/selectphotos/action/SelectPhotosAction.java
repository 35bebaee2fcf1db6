/* Stand-in for the photo-picker library's SelectPhotosAction: the shared list of chosen images, the picker's open screens, and the device's images from MediaStore. */
package com.selectphotos.action;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selectphotos.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the picker and preview screens: the chosen images, and the screens to close
 * together when picking is done.
 */
public class SelectPhotosAction {

	/** The images chosen so far, in the order they were chosen. */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/** The picker and preview screens that are open. */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** Closes every registered picker screen and forgets them. */
	public static void finishActys() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** Forgets the chosen images. */
	public static void clearCach() {
		tempSelectBitmap.clear();
	}

	/** The device's images from MediaStore, newest first. */
	public static List<ImageItem> loadImages(Context context) {
		List<ImageItem> list = new ArrayList<ImageItem>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null)
			return list;
		try {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getLong(0);
				item.imagePath = cursor.getString(1);
				list.add(item);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
