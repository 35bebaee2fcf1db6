/*
 * Static helpers that return a request token, delegated to MOACommonAction, and a fixed web
 * service URL.
 */
package com.quaralia.cmp.kaoqin.action;

import com.quaralia.mobileoa.action.MOACommonAction;

public class CMPKaoqinAction {
    public static String getToken() {
        return MOACommonAction.getMobileOARequestToken();
    }

    public static String getWebserviceUrl() {
        return "http://oa.vendor.example/WebServiceManage/EMWebService.asmx";
    }
}
