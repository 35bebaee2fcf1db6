/*
 * Collects a title, a message, cancelability and up to two optional buttons through setters. show
 * builds a fresh Dialog from the frm_dialog layout every time it is called, so setters only affect
 * later calls to show. A button that was never set is hidden; a set one runs its listener, which
 * may be null, before the dialog is dismissed. The dialog window is sized to 80 percent of the
 * display width.
 */
package com.quaralia.frame.core.controls;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.frame.core.res.ResManager;

public class EpointDialog {
	public interface ButtonClickListener {
		void onClick(Button btn);
	}

	Dialog dialog;
	Activity context;
	CharSequence message = "";

	CharSequence title = "";

	/** 是否可以通过点击背景或者返回键关闭窗口 */
	boolean cancelable = true;

	Button btCancel;
	Button btConfirm;
	/** 取消按钮标题 */
	CharSequence cancalButtonTitle;
	/** 确认按钮标题 */
	CharSequence confirmButtonTitle;
	/** 是否有取消按钮 */
	boolean hasCancelButton;
	/** 是否有确认按钮 */
	boolean hasConfirmButton;

	ButtonClickListener cancelClickListener;
	ButtonClickListener confirmClickListenr;

	/** 确认按钮不关闭弹窗 */
	boolean confirmDidNotDismiss;

	public EpointDialog(Activity activity) {

		this.context = activity;

	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * 展现
	 */
	public void show() {
		create();

	}

	/**
	 * 设置确认按钮是否不关闭弹窗
	 * 
	 * @param confirmDidNotDismiss
	 */
	public void setConfirmDidNotDismiss(boolean confirmDidNotDismiss) {
		this.confirmDidNotDismiss = confirmDidNotDismiss;
	}

	public void setCancalButton(CharSequence title, ButtonClickListener btnListener) {
		this.cancalButtonTitle = title;
		this.cancelClickListener = btnListener;
		hasCancelButton = true;
	}

	public void setConfirmButton(CharSequence title, ButtonClickListener btnListener) {
		this.confirmButtonTitle = title;
		this.confirmClickListenr = btnListener;
		hasConfirmButton = true;
	}


	/**
	 * Returns null before the first show, and the latest dialog after several.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	private void create() {
		View v = LayoutInflater.from(context).inflate(ResManager.getLayoutInt("frm_dialog"), null);
		TextView messageTV = (TextView) v.findViewById(ResManager.getIdInt("messageItem"));
		messageTV.setText(message);
		messageTV.setMovementMethod(ScrollingMovementMethod.getInstance());

		TextView titleTV = (TextView) v.findViewById(ResManager.getIdInt("titleItem"));
		titleTV.setText(title);

		btCancel = (Button) v.findViewById(ResManager.getIdInt("btCancel"));
		if (!hasCancelButton) {
			btCancel.setVisibility(View.GONE);

		} else {
			btCancel.setText(cancalButtonTitle);
			btCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (cancelClickListener != null) {
						cancelClickListener.onClick(btCancel);
					}
					// Cancel always dismisses, after its listener has run.
					dialog.dismiss();
				}
			});
		}

		btConfirm = (Button) v.findViewById(ResManager.getIdInt("btConfirm"));
		if (!hasConfirmButton) {
			btConfirm.setVisibility(View.GONE);
		} else {
			btConfirm.setText(confirmButtonTitle);
			btConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (confirmClickListenr != null) {
						confirmClickListenr.onClick(btConfirm);
					}
					// With confirmDidNotDismiss set, the dialog stays open and the listener is
					// left to close it, for example through getDialog.
					if (!confirmDidNotDismiss) {
						dialog.dismiss();

					}
				}
			});
		}

		dialog = new Dialog(context, ResManager.getStyleInt("epoint_dialog"));
		dialog.setContentView(v);
		// False blocks closing by the back key or an outside touch; the button handlers above
		// still dismiss as set.
		dialog.setCancelable(cancelable);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		lp = dialogWindow.getAttributes();
		// Width is 80 percent of the display width, so 1080 px gives 864 px; the height is left as
		// the window's own setting.
		lp.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(lp);

		dialog.show();
	}


}
