package com.quaralia.mqtt;

/**
 * 连接参数：连接成功后订阅的主题及各自的 QoS，以及映射到 Paho MqttConnectOptions 的三个值：
 * connectionTimeout = 连接超时（秒，setConnectionTimeout），
 * keepAliveInterval = 心跳间隔（秒，setKeepAliveInterval），
 * cleanSession = 是否清除会话（setCleanSession）。
 * 例：new EpointMqttConnectModel(topics, qos, 20, 30, true) 即超时 20 秒、心跳 30 秒、清除会话。
 */
public class EpointMqttConnectModel {

	public String[] topicFilters;

	public int[] qos;

	public int connectionTimeout;

	public int keepAliveInterval;

	public boolean cleanSession;

	public EpointMqttConnectModel(String[] topicFilters, int[] qos, int connectionTimeout,
			int keepAliveInterval, boolean cleanSession) {
		this.topicFilters = topicFilters;
		this.qos = qos;
		this.connectionTimeout = connectionTimeout;
		this.keepAliveInterval = keepAliveInterval;
		this.cleanSession = cleanSession;
	}
}
