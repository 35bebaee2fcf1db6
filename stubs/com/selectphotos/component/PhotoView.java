/* Stand-in for the photo-picker library's PhotoView: the image view of one preview page. */
package com.selectphotos.component;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a whole photo, scaled to fit and centred.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
