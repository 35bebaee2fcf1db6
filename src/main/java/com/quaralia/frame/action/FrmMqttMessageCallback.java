/*
 * Receives MQTT client events and passes each one to the handlers that need it. Arriving messages
 * are logged, then passed to the OA push handler and then to the IM handler. Send results and
 * connection changes go to the IM handler alone.
 */
package com.quaralia.frame.action;

import com.quaralia.mobileim.action.IMDealReceivedMsgAction;
import com.quaralia.mobileoa.action.MOAMessagePushAction;
import com.quaralia.mqtt.EpointMessageCallback;

public class FrmMqttMessageCallback implements EpointMessageCallback
{
    /**
     * 收到消息时的处理
     */
    @Override
    public void messageArrived(String topic, String msg)
    {
        System.out.println("来自" + topic + "主题的消息:" + msg);
        // The push handler always runs before the IM handler for the same message.
        MOAMessagePushAction.messageArrived(topic, msg);
        IMDealReceivedMsgAction.dealArrivedMsg(topic, msg);
    }

    /**
     * 消息发送成功
     */
    @Override
    public void messagePublicSuccess(String topic, String msg)
    {
        // Success and failure of a publish reach the IM handler with the original topic and
        // payload.
        IMDealReceivedMsgAction.dealSendSuccessMsg(topic, msg);
    }

    @Override
    public void messagePublicFailure(String topic, String msg)
    {
        IMDealReceivedMsgAction.dealSendFailMsg(topic, msg);
    }

    /**
     * 当连接丢失的时候进行处理
     */
    @Override
    public void connectLost(Throwable cause)
    {
        IMDealReceivedMsgAction.dealConnectLost(cause);
    }

    @Override
    public void connectSuccess()
    {
        IMDealReceivedMsgAction.dealConnectSuccess();
    }

}
