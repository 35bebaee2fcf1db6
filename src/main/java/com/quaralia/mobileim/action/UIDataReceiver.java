/*
 * Forwards every broadcast to the receiving Context, which must implement UIReceiveAction or the
 * cast throws ClassCastException.
 */
package com.quaralia.mobileim.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UIDataReceiver extends BroadcastReceiver
{
    public static String ActionName = "com.quaralia.mobileim.action.UIDataReceiver";
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        ((UIReceiveAction)context).receiveMessageAction(context, intent);
    }
}
