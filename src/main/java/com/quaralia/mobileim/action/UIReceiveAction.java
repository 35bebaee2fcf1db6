package com.quaralia.mobileim.action;

import android.content.Context;
import android.content.Intent;

/**
 * 由注册了 UIDataReceiver 的 Activity 实现，接收即时通讯界面广播。
 */
public interface UIReceiveAction {

	void receiveMessageAction(Context context, Intent intent);
}
