/*
 * Checks the server for a newer client and offers to download it. updateActionDeal starts a
 * requestor whose callback compares the installed version name with the server's. If they differ,
 * a dialog opens, and its download button saves the APK to local storage. A matching version or a
 * null result runs the caller's NewestDeal instead. The check URL and the APK URL share the
 * platform URL and app guid.
 */
package com.quaralia.frame.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.EpointDownloader;
import com.quaralia.frame.core.task.BaseRequestor;
import com.quaralia.frame.model.FrmUpdateModel;
import com.quaralia.frame.task.FrmUpdateRequestor;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class FrmUpdateAction
{
    public static String getUpdateUrl()
    {
        String template = "%s/mobileconfig/updateclient/%s/update_androidphone.xml";
        // For example, platform URL P and guid G give
        // P/mobileconfig/updateclient/G/update_androidphone.xml.
        return String.format(template, MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
    }

    /**
     * 获取当前版本号。
     * 
     * @return
     */
    public static String getAppVersion()
    {
        return PhoneUtil.getVersionName(AppUtil.getApplicationContext());
    }

    /**
     * 获取更新包下载地址。
     * 
     * @return
     */
    public static String getUpdateAPKURL()
    {
        String template = "%s/mobileconfig/updateclient/%s/android_phone.apk";
        return String.format(template, MOABaseInfo.getPlatformURL(), MOABaseInfo.getAppGuid());
    }

    /**
     * 获取更新文件的存放路径。
     * 
     * @param version
     * @return
     */
    public static String getUpdateFilePath(String version)
    {
        // The version goes into the file name, so version 2.1 gives
        // <storage>/update/updateV2.1.apk and each version downloads to its own file.
        return AppUtil.getStoragePath() + "/update/updateV" + version + ".apk";
    }

    public interface NewestDeal
    {
        void deal();
    }

    /**
     * 更新操作的处理。
     * 
     * @param context
     * @param newestDeal
     */
    public static void updateActionDeal(final Activity context, final NewestDeal newestDeal)
    {
        FrmUpdateRequestor updateRequestor = new FrmUpdateRequestor();
        updateRequestor.refreshHandler = new BaseRequestor.RefreshHandler()
        {
            @Override
            public void refresh(Object param)
            {
                if (param != null)
                {
                    final FrmUpdateModel updateModel = (FrmUpdateModel) param;
                    String currentVersion = getAppVersion();
                    String updateVersion = updateModel.version;
                    // Versions are compared only for equality, not by order, so a server version
                    // older than the installed one also opens the prompt.
                    if (!currentVersion.equals(updateVersion))
                    {
                        // 提示更新
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(updateModel.updateinfo);
                        builder.setTitle("新版本V" + updateModel.version);
                        builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Only the target path carries the version. The download URL is
                                // the same for every version.
                                EpointDownloader downloader = new EpointDownloader(context, getUpdateAPKURL(),
                                        getUpdateFilePath(updateModel.version));
                                downloader.start();
                            }
                        });
                        // Cancel only closes the dialog, and NewestDeal is not called on this
                        // path.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                        builder.create().show();
                    }
                    else
                    {
                        if (newestDeal != null)
                        {
                            newestDeal.deal();
                        }
                    }
                }
                else
                {
                    // 网络请求错误或服务器错误。
                    if (newestDeal != null)
                    {
                        newestDeal.deal();
                    }
                }
            }
        };
        // The callback is assigned before start so the result has a handler when it arrives.
        updateRequestor.start();
    }
}
