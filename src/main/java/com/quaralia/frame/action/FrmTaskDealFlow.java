/*
 * Routes a parsed JSON reply to caller-supplied callbacks. When a callback is null, it falls back
 * to a built-in status view or a toast. A null reply is treated as a network failure.
 * ReturnInfo.Code 0 marks a server error, and 1 passes on to BusinessInfo.Code, where 1 means
 * success and 0 means a business error. The constructor only stores its arguments, so dealFlow
 * needs no further setup.
 */
package com.quaralia.frame.action;

import com.quaralia.frame.action.theme.ThemeConfig;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.EpointToast;
import com.google.gson.JsonObject;

public class FrmTaskDealFlow
{
    BusinessOperation businessOperation;
    BusinessErrorOperation businessErrorOperation;
    NetErrorOperation netErrorOperation;
    ServerErrorOperation serverErrorOperation;
    JsonObject jsonObj;
    BaseActivity context;

    /**
     * 业务操作的委托
     */
    public interface BusinessOperation
    {
        void deal();
    }

    /**
     * 业务错误操作的委托
     */
    public interface BusinessErrorOperation
    {
        void deal(String info);
    }

    /**
     * 网络错误操作的委托
     */
    public interface NetErrorOperation
    {
        void deal();
    }

    /**
     * 服务器错误操作的委托
     */
    public interface ServerErrorOperation
    {
        void deal();
    }

    /**
     * @param context
     * @param jsonObj
     * @param businessOperation
     * @param businessErrorOperation
     * @param netErrorOperation
     * @param serverErrorOperation
     */
    public FrmTaskDealFlow(BaseActivity context, JsonObject jsonObj, BusinessOperation businessOperation,
            BusinessErrorOperation businessErrorOperation, NetErrorOperation netErrorOperation,
            ServerErrorOperation serverErrorOperation)
    {
        super();
        this.context = context;
        this.jsonObj = jsonObj;
        this.businessOperation = businessOperation;
        this.businessErrorOperation = businessErrorOperation;
        this.netErrorOperation = netErrorOperation;
        this.serverErrorOperation = serverErrorOperation;
    }

    public void dealFlow()
    {
        // A null object stands for a failed network request.
        if (this.jsonObj == null)
        {
            if (netErrorOperation == null)
            {
                context.showStatus(ThemeConfig.getNetStatusIcon(), ThemeConfig.getNetStatusInfo());
            }
            else
            {
                netErrorOperation.deal();
            }
        }
        else
        {
            JsonObject returnInfo = jsonObj.get("ReturnInfo").getAsJsonObject();
            // Codes are read with getAsString, so a JSON number 0 and a string "0" both match.
            String returnInfoCode = returnInfo.get("Code").getAsString();
            if (returnInfoCode.equals("0"))
            {
                // Without a server-error callback, the server's own Description is shown next to
                // the server icon.
                if (serverErrorOperation == null)
                {
                    String info = returnInfo.get("Description").getAsString();
                    context.showStatus(ThemeConfig.getServerStatusIcon(), info);
                }
                else
                {
                    serverErrorOperation.deal();
                }
            }
            else if (returnInfoCode.equals("1"))
            {
                JsonObject businessInfo = jsonObj.getAsJsonObject("BusinessInfo").getAsJsonObject();
                String bcode = businessInfo.get("Code").getAsString();
                if (bcode.equals("1"))
                {
                    // A success with no callback does nothing visible.
                    if (businessOperation != null)
                    {
                        businessOperation.deal();
                    }
                }
                else if (bcode.equals("0"))
                {
                    // Description is read before the null check, so the toast and the callback get
                    // the same text. A business code other than 0 or 1 is ignored.
                    String info = businessInfo.get("Description").getAsString();
                    if (businessErrorOperation == null)
                    {
                        toast(info);
                    }
                    else
                    {
                        businessErrorOperation.deal(info);
                    }
                }
            }
        }
    }

    public void toast(String info)
    {
        EpointToast.showShort(context, info);
    }
}
