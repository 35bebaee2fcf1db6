/*
 * Every state change in the controller goes through the instance's own lock. The listeners, the
 * reconnect threads and the public calls all synchronize on this, so connecting, stopped,
 * connectModel and pending change only under it. Control moves from connect to connectListener,
 * then to the subscription and subscribeListener. Any failure along this path calls
 * scheduleReconnect, which starts a new thread for each retry. Callbacks to the
 * EpointMessageCallback are made outside the lock. The stopped flag is set before disconnecting,
 * and that order is what stops in-flight listeners and retry threads from reconnecting.
 */
package com.quaralia.mqtt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 进程内唯一的 MQTT 控制器，封装 Paho MqttAsyncClient（MemoryPersistence）。
 * getInstance 第一次调用时按给定的服务器地址和客户端 id 创建实例（不做网络操作），之后返回同一实例，
 * 直到 setNull 断开并丢弃它（登录前调用）。
 * connectAsyManual 由调用方手动发起连接：连上后订阅模型中的主题，订阅完成回调 connectSuccess；
 * 连接失败或断开回调 connectLost，并由本类每隔 RECONNECT_DELAY 重新连接，直到 disconnectAsy。
 * 发布用 QoS 1：收到 PUBACK 回调 messagePublicSuccess，出错或确认前断开回调 messagePublicFailure。
 * 所有回调都在 Paho 或重连线程上执行。
 */
public class EpointMqttController implements MqttCallback {

	private static final int PUBLISH_QOS = 1;

	/** 连接失败或断开后重连的间隔（毫秒） */
	private static final long RECONNECT_DELAY = 5000;

	/**
	 * Read and written only inside the static synchronized methods, so the class lock guards it.
	 */
	private static EpointMqttController instance;

	private final MqttAsyncClient client;

	/**
	 * Written from any thread and read on Paho threads. The listeners call it without a null
	 * check, so it must be set before connecting or publishing.
	 */
	private volatile EpointMessageCallback callback;

	/**
	 * Read by connect for the options and by connectListener for the subscription. Each
	 * connectAsyManual call replaces it.
	 */
	private EpointMqttConnectModel connectModel;

	/** 连接请求进行中 */
	private boolean connecting;

	/** 尚未要求连接或已要求断开：不再重连 */
	private boolean stopped = true;

	/** 已发布、尚未确认的消息 */
	private final List<EpointPublichMessageModel> pending = new ArrayList<EpointPublichMessageModel>();

	/**
	 * Registering this object as the MqttCallback routes connectionLost and messageArrived to the
	 * methods below.
	 */
	private EpointMqttController(String serverURI, String clientId) throws MqttException {
		client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		client.setCallback(this);
	}

	/**
	 * 获得唯一实例；参数只在创建时使用
	 */
	public static synchronized EpointMqttController getInstance(String serverURI, String clientId)
			throws MqttException {
		// Arguments passed after the first successful call are ignored until setNull clears the
		// instance.
		if (instance == null) {
			instance = new EpointMqttController(serverURI, clientId);
		}
		return instance;
	}

	/**
	 * 断开并丢弃当前实例，下次 getInstance 重新创建
	 */
	public static synchronized void setNull() {
		if (instance != null) {
			try {
				// disconnectAsy sets stopped before close, so late listeners and sleeping retry
				// threads find stopped and return. The instance is cleared even when an exception
				// is thrown.
				instance.disconnectAsy();
				instance.client.close();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

	public String getServerURI() {
		return client.getServerURI();
	}

	public String getClientId() {
		return client.getClientId();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void setEpointMessageCallback(EpointMessageCallback callback) {
		this.callback = callback;
	}

	/**
	 * 异步连接；已连接或正在连接时只更新参数
	 */
	public synchronized void connectAsyManual(EpointMqttConnectModel model) throws MqttException {
		// When already connected or connecting, the new model is only stored. It is used by the
		// next connect and does not change the current subscriptions.
		connectModel = model;
		stopped = false;
		// Prevents a second connect while the first is still in flight.
		if (!connecting && !client.isConnected()) {
			connect();
		}
	}

	/**
	 * 异步断开，并停止重连
	 */
	public synchronized void disconnectAsy() throws MqttException {
		// Setting stopped first means a connect still in flight is disconnected by
		// connectListener.onSuccess, and connectionLost reports pending failures without
		// reconnecting.
		stopped = true;
		if (client.isConnected()) {
			client.disconnect();
		}
	}

	/**
	 * 异步发布一条 QoS 1 消息，结果经回调返回
	 */
	public void publicMessageAsy(EpointPublichMessageModel model) throws MqttException {
		MqttMessage message = new MqttMessage(model.message.getBytes(StandardCharsets.UTF_8));
		message.setQos(PUBLISH_QOS);
		synchronized (this) {
			// The model is added before publishing so that an early acknowledgement finds it. It
			// is removed again if publish throws synchronously.
			pending.add(model);
		}
		try {
			// The model travels as the token's user context so that publishListener can recover
			// it.
			client.publish(model.topic, message, model, publishListener);
		} catch (MqttException e) {
			removePending(model);
			throw e;
		}
	}

	private void connect() throws MqttException {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setConnectionTimeout(connectModel.connectionTimeout);
		options.setKeepAliveInterval(connectModel.keepAliveInterval);
		options.setCleanSession(connectModel.cleanSession);
		// Set before the call so that concurrent callers and retry threads see the connect in
		// flight. It is reset if the call throws synchronously, so later retries are not blocked.
		connecting = true;
		try {
			client.connect(options, null, connectListener);
		} catch (MqttException e) {
			connecting = false;
			throw e;
		}
	}

	/**
	 * Each retry waits 5000 ms on its own thread, and an interrupt ends the chain. A connect that
	 * throws synchronously schedules the next retry after the lock is released. Once a connect has
	 * been issued, connectListener handles its outcome.
	 */
	private void scheduleReconnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(RECONNECT_DELAY);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (EpointMqttController.this) {
					// Skips the retry when disconnectAsy was called, a connect is already in
					// flight, or the client is already connected.
					if (stopped || connecting || client.isConnected()) {
						return;
					}
					try {
						connect();
						return;
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}
				scheduleReconnect();
			}
		}).start();
	}

	/**
	 * Returns true only for the first caller, so each message is reported as a success or a
	 * failure exactly once, even when connectionLost and a listener race.
	 */
	private synchronized boolean removePending(EpointPublichMessageModel model) {
		return pending.remove(model);
	}

	private final IMqttActionListener connectListener = new IMqttActionListener() {
		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			MqttException failure;
			synchronized (EpointMqttController.this) {
				connecting = false;
				try {
					if (stopped) {
						// disconnectAsy ran while this connect was in flight, so the new
						// connection is dropped instead of subscribed.
						client.disconnect();
					} else {
						client.subscribe(connectModel.topicFilters, connectModel.qos, null, subscribeListener);
					}
					return;
				} catch (MqttException e) {
					if (stopped) {
						return;
					}
					failure = e;
				}
			}
			// Runs outside the lock so that the failure path can call the callback without holding
			// the controller's monitor.
			subscribeListener.onFailure(asyncActionToken, failure);
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			synchronized (EpointMqttController.this) {
				connecting = false;
				if (stopped) {
					return;
				}
			}
			// Reached only when not stopped; a failure after disconnectAsy is silent.
			callback.connectLost(exception);
			scheduleReconnect();
		}
	};

	private final IMqttActionListener subscribeListener = new IMqttActionListener() {
		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			// connectSuccess is reported only after the subscription completes, not when the
			// connection opens.
			callback.connectSuccess();
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			// 订阅失败按连接失败处理：断开后重连
			try {
				client.disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			callback.connectLost(exception);
			scheduleReconnect();
		}
	};

	private final IMqttActionListener publishListener = new IMqttActionListener() {
		@Override
		public void onSuccess(IMqttToken asyncActionToken) {
			// This is the same model that was passed as the user context in publicMessageAsy.
			EpointPublichMessageModel model = (EpointPublichMessageModel) asyncActionToken.getUserContext();
			if (removePending(model)) {
				callback.messagePublicSuccess(model.topic, model.message);
			}
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
			EpointPublichMessageModel model = (EpointPublichMessageModel) asyncActionToken.getUserContext();
			if (removePending(model)) {
				callback.messagePublicFailure(model.topic, model.message);
			}
		}
	};

	@Override
	public void connectionLost(Throwable cause) {
		// 确认前断开的消息按发送失败处理（清除会话时重连后不会再确认）
		List<EpointPublichMessageModel> lost;
		boolean reconnect;
		synchronized (this) {
			// The pending list is copied and cleared under the lock, and the failures are reported
			// outside it.
			lost = new ArrayList<EpointPublichMessageModel>(pending);
			pending.clear();
			reconnect = !stopped;
		}
		for (EpointPublichMessageModel model : lost) {
			callback.messagePublicFailure(model.topic, model.message);
		}
		// After disconnectAsy, only the pending failures are reported, and there is no connectLost
		// call or retry.
		if (reconnect) {
			callback.connectLost(cause);
			scheduleReconnect();
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// Payload bytes are decoded as UTF-8, matching the encoding used when publishing.
		callback.messageArrived(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
