/*
 * Gallery preview that hides the parent's operation button on create and clears the photo
 * selection cache through SelectPhotosAction when destroyed.
 */
package com.quaralia.mobileim.actys;

import android.os.Bundle;

import com.quaralia.mobileoa.utils.FrmGalleryPreviewActivity;
import com.selectphotos.action.SelectPhotosAction;

/**
 * 图片预览界面
 *
 */
public class IMGalleryPreviewActivity extends FrmGalleryPreviewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideOperationBtn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空缓存
		SelectPhotosAction.clearCach();
	}

}
