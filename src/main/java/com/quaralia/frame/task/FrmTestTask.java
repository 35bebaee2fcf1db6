/*
 * Posts a fixed JSON list query to a fixed gateway service and logs the reply, or "time out" when
 * the post returns null; execute always returns null.
 */
package com.quaralia.frame.task;

import android.util.Log;

import com.quaralia.frame.core.net.NetUtil;
import com.quaralia.frame.core.task.BaseRequestor;

public class FrmTestTask extends BaseRequestor {

	@Override
	public Object execute() {
		String url = "http://gateway.example:7009/EpointPhoneTBService/OAWebservice/GetList";
		String param = "{\"ValidateData\":\"\",\"paras\":{\"UserGuid\":\"\",\"DanWeiGuid\":\"\",\"UseType\":\"1059121\",\"KeyWord\":\"\",\"DDLKey\":\"\",\"CurrentPageIndex\":\"\",\"PageSize\":\"\"}}";
		String result = NetUtil.httpPost(url, param);
		Log.i("", result == null ? "time out" : result);
		return null;
	}

}
