/* Stand-in for the photo-picker library's ImageItem: one picked or pickable image. */
package com.selectphotos.model;

/**
 * An image on the device: its MediaStore id (0 when it came from elsewhere), file path and whether
 * it is chosen in the picker.
 */
public class ImageItem {

	public long imageId;
	public String imagePath;
	public boolean isSelected;
}
