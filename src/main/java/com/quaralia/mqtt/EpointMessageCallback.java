package com.quaralia.mqtt;

/**
 * MQTT 事件回调，由 EpointMqttController 在 Paho 的线程上调用（非主线程）。
 */
public interface EpointMessageCallback {

	/** 收到订阅主题的消息，msg 为 UTF-8 文本 */
	void messageArrived(String topic, String msg);

	/** 发布成功（QoS 1 收到 PUBACK），topic/msg 为发布时的内容 */
	void messagePublicSuccess(String topic, String msg);

	/** 发布失败（出错或连接在确认前断开） */
	void messagePublicFailure(String topic, String msg);

	/** 连接断开或连接失败 */
	void connectLost(Throwable cause);

	/** 连接成功且订阅完成 */
	void connectSuccess();
}
