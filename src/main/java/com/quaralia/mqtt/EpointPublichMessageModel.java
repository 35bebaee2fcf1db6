/*
 * Holds one outgoing message. The class does not override equals, so the controller's pending list
 * matches instances by identity.
 */
package com.quaralia.mqtt;

/**
 * 待发布的一条消息：主题与 UTF-8 文本内容。
 */
public class EpointPublichMessageModel {

	public String topic;

	public String message;

	public EpointPublichMessageModel(String topic, String message) {
		this.topic = topic;
		this.message = message;
	}
}
