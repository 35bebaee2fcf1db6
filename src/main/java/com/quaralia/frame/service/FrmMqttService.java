/*
 * Runs the MQTT connection as a started Android service. Each onStartCommand builds a connection
 * model with one or two topics at QoS 1 and asks the controller to connect asynchronously. The
 * controller comes from getEpointMqttController, which looks it up by server address and a client
 * id built from the login id, the stored sequence id and a device digest, and attaches a new
 * message callback. stopMqttService stops the service, disconnects, and updates send states in the
 * IM database.
 */
package com.quaralia.frame.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.frame.action.FrmMqttMessageCallback;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.security.MDUtil;
import com.quaralia.mobileim.utils.ImDBFrameUtil;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.mqtt.EpointMqttConnectModel;
import com.quaralia.mqtt.EpointMqttController;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttException;

public class FrmMqttService extends Service{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
//			启动mqtt连接服务
			String[] topicFilters = new String[]{"EpointAllClientTopic","EpointMsgClientTopic"};
			int[] qos = new int[]{1,1};
			// A negative needWXX drops the message topic and keeps only the all-client one; qos
			// must stay the same length as topicFilters.
			if(MOABaseInfo.needWXX()<0){
				topicFilters = new String[]{"EpointAllClientTopic"};
				qos = new int[]{1};
			}
			
			EpointMqttConnectModel epointMqttConnectModel = new EpointMqttConnectModel(topicFilters, qos, 20, 30, true);
			// With no logged-in user the lookup returns null, and no connect is tried.
			EpointMqttController e = FrmMqttService.getEpointMqttController();
			if(e != null){
				e.connectAsyManual(epointMqttConnectModel);
			}else{
				System.out.println("mqtt连接失败");
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		// START_STICKY is returned even after a caught MqttException.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public static void startMqttService(Context context){
		Log.i("jordan", "startMqttService");
		Intent i = new Intent(context, FrmMqttService.class);
		context.startService(i);
	}
	public static void stopMqttService(Context context){
		Intent i = new Intent(context, FrmMqttService.class);
		context.stopService(i);
		try {
			// The lookup may give null when no user is logged in, and disconnect is then skipped.
			EpointMqttController e = FrmMqttService.getEpointMqttController();
			if(e != null){
				e.disconnectAsy();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		// 退出时--更新消息表的发送状态
		if(MOABaseInfo.needWXX()>=0){
			ImDBFrameUtil.updateSendState("0", null);
			ImDBFrameUtil.updateFileState("", "0");
		}
	}
	public static boolean isConncet(){
		try {
			// A null controller throws here and is caught below, so the result is false whenever
			// no controller can be built.
			boolean isconn = getEpointMqttController().isConnected();
			System.out.println("mqtt连接状态:"+isconn);
			return isconn;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 获得唯一controller
	 * @throws MqttException
	 */
	public static EpointMqttController getEpointMqttController() throws MqttException{
		EpointMqttController epointMqttController = null;
		String clientId = getMqttClientId();
		Log.i("jordan", "clientId="+clientId);
		String HOSTURI = MOABaseInfo.getMQTTserverIP();//设置连接的服务器地址
		Log.i("jordan", "HOSTURI="+HOSTURI);
		// An empty clientId means no login, and null is returned without calling getInstance.
		if(!"".equals(clientId)){
			epointMqttController = EpointMqttController.getInstance(HOSTURI, clientId);
			if(epointMqttController != null){
				Log.i("MQTT", "URI:"+epointMqttController.getServerURI());
				Log.i("MQTT", "CLIENDID:"+ epointMqttController.getClientId());
				// A new FrmMqttMessageCallback is set on every lookup; if that fails, it is logged
				// and the controller is still returned.
				try {
					// 消息接收回调处理类
					epointMqttController.setEpointMessageCallback(new FrmMqttMessageCallback());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return epointMqttController;
	}

	/**
	 * @return 用户名[/sequenceId]/设备号摘要前5位+V6
	 */
	public static String getMqttClientId() {
		// The id is lowercased, so logins differing only in case give the same client id.
		String userId = MOABaseInfo.getUserLoginId().toLowerCase();
		String clientId = "";
		if (userId.equals("")) {
			return clientId;
		}
		String sequenceId = FrmDBService.getConfigValue("MOAConfigKeys_SequenceId");
		String deviceId = "";
		try {
			deviceId = PhoneUtil.getDeviceId(AppUtil.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A null device id becomes a random UUID, so the client id then changes between calls;
			// if getDeviceId throws, the empty string is digested instead.
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
			}
		}
		String password = MDUtil.authPassword(deviceId);
		// authPassword must return at least five characters or substring throws. Example: user
		// Alice with sequence id 7 gives alice/7/ followed by five digest characters and V6.
		password = password.substring(0, 5) + "V6";// 前5位+"V6"
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(userId);
		// sequenceId有值，才拼接
		if (sequenceId.trim().length() > 0) {
			// A whitespace-only sequenceId is skipped, but a non-blank one is appended untrimmed.
			stringBuilder.append("/");
			stringBuilder.append(sequenceId);
		}
		stringBuilder.append("/");
		stringBuilder.append(password);
		clientId = stringBuilder.toString();
		return clientId;
	}
}
