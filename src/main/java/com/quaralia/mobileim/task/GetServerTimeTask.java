/*
 * Fetches the IM server's time over HTTP on a new background thread and stores the response under
 * the IM_Server_TIME config key. getServerTime returns at once, before that value is written.
 */
package com.quaralia.mobileim.task;

import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 获取服务器时间
 */
public class GetServerTimeTask {

    public static void getServerTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String time = HttpUtil.get(MOABaseInfo.getIMServerIP()
                        + "/admin/getservertime.php");
                // The response text is stored exactly as returned, without parsing.
                FrmDBService.setConfigValue("IM_Server_TIME", time);
            }
        }).start();

    }
}
