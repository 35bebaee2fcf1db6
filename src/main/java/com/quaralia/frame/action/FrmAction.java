/*
 * Collects stateless helpers for talking to the back end. It supplies fixed endpoint, namespace
 * and host strings, and a token built from an app id and secret. It also maps an XML reply's
 * ReturnInfo status onto a task code and builds package-scoped names and image-loader options.
 */
package com.quaralia.frame.action;

import android.graphics.Bitmap;

import com.quaralia.frame.core.String.StringHelp;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.security.EncryptUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Action工具类。
 * 
 */
public class FrmAction
{

    public static String getPlatformAppConfigUrl()
    {
        // The single %s is filled from getPlatformHost, so changing the host there also changes
        // this URL.
        String template = "%s/MobilePlatform_jxt/mobileconfig/modules/iphone_sample4.xml";
        return String.format(template, getPlatformHost());
    }

    public static String getNamespace()
    {
        return "http://tempuri.org/";
    }

    public static String getWebserviceUrl()
    {
        return "http://oa.example/OAWebservice8V2/OAWebService.asmx";
    }

    public static String getToken()
    {
        return EncryptUtil.getToken("YOUR_APP_ID", "YOUR_APP_SECRET");
    }

    public static String getPlatformHost()
    {
        return "http://203.0.113.10:7009";
    }

    /**
     * 根据返回报文判断任务完成情况。
     * 
     * @return 返回状态码。
     */
    public static FrmAppTaskResponse check(String response)
    {
        FrmAppTaskResponse taskresponse = new FrmAppTaskResponse();
        String info = StringHelp.getXMLAtt(response, "ReturnInfo");
        // An empty ReturnInfo leaves the response object as it was constructed, with no task code
        // or description set here.
        if (info.length() > 0)
        {
            String status = StringHelp.getXMLAtt(info, "Status");
            // Status is compared case-insensitively, so TRUE and True also count. A value other
            // than true or false sets nothing.
            if (status.toLowerCase().equals("true"))
            {
                taskresponse.taskcode = FrmTaskCode.NET_SUCCESS;
            }
            else if (status.toLowerCase().equals("false"))
            {
                String message = StringHelp.getXMLAtt(info, "Description");
                taskresponse.taskcode = FrmTaskCode.NET_INTERFACE_ERROR;
                taskresponse.description = message;
            }
        }
        return taskresponse;
    }

    /**
     * 给报文添加一个Parent根节点。
     */
    public static String addParentElement(String input)
    {
        return "<Parent>" + input + "</Parent>";
    }

    /**
     * 得到以包名为前缀的私有名称。
     * 
     * @return
     */
    public static String getAppPrivateName(String broadcastName)
    {
        // The package name is put in front to keep names unique to this app. For example, package
        // a.b and broadcastName X give a.b.X.
        return AppUtil.getApplicationContext().getPackageName() + "." + broadcastName;
    }

    /**
     * 得到关闭程序的广播接收器类名。
     * 
     * @return
     */
    public static String getCloseAppBroadcastReceiverName()
    {
        return getAppPrivateName("EpointCloseAppBroadcastReceiver");
    }

    /**
     * 获取缓存图片时的配置。
     * 
     * @param errorIcon
     *            图片地址为空或加载失败时显示的图片。
     * @return
     */
    public static DisplayImageOptions getImageLoaderOptions(int errorIcon)
    {
        // RGB_565 stores two bytes per pixel. Images are cached in memory only, and errorIcon is
        // shown both for empty URIs and for failed loads.
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(errorIcon).showImageOnFail(errorIcon).cacheInMemory(true).cacheOnDisk(false).build();

    }
}
