/*
 * Defines the integer status codes for request results, negative for failures and 1 for success,
 * and maps each to user-facing text.
 */
package com.quaralia.frame.action;

/**
 * 接口返回状态码
 * 
 */
public class FrmTaskCode
{
    /**
     * 网络请求超时。
     */
    public static final int NET_TIMEOUT = -1;

    /**
     * 接口请求错误。
     */
    public static final int NET_INTERFACE_ERROR = -2;

    /**
     * 请求失败。
     */
    public static final int NET_REQUEST_FAILURE = -3;

    /**
     * 请求成功。
     */
    public static final int NET_SUCCESS = 1;

    /**
     * 根据状态码获取状态信息。
     * 
     * @param code
     * @return
     */
    public static String getDescription(int code)
    {
        // Any code not listed, such as 0, returns this empty string.
        String description = "";
        switch (code)
        {
            // The case labels are the constants above, so changing a constant's value moves its
            // text with it.
            case NET_TIMEOUT:
                description = "网络超时";
                break;
            case NET_INTERFACE_ERROR:
                description = "接口请求错误";
                break;
            case NET_REQUEST_FAILURE:
                description = "请求失败";
                break;
            case NET_SUCCESS:
                description = "成功";
            default:
                break;
        }
        return description;
    }
}
