/*
 * Sends a public message as a method-31 request tagged with event 0x50 and routes the outcome to a
 * PublicPPMessageBrokerListener. The body string travels as a single body, and the ids, type and
 * option go in numbered headers. On success the handler reads headers 1 and 2 from the response
 * and passes them along with the transaction. On failure it passes getErrMsg's text.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

public class PublicPPMessageBroker extends BaseBroker
{
    /** 公共消息（ppmessage） */
    public static final byte EVENT_PUBLIC_SEND_MSG = 0x50;

    /**
     * ppmessage发送消息
     * @param number1 自己的user id
     * @param pcookie 未发送
     */
    public static CinRequest requestPublicSendMsg(long number1, byte[] pcookie, long number2, byte[] messageBufId,
            long messageType, long messageOption, String body)
    {
        // Uses method 31 rather than the 30 used by PublicBroker. Header 5 holds the messageBufId
        // bytes, header 10 the type and header 19 the option.
        CinRequest request = getRequest((byte) 31, EVENT_PUBLIC_SEND_MSG);

        addHeader(request, (byte) 1, number1);
        addHeader(request, (byte) 2, number2);
        addHeader(request, (byte) 5, messageBufId);
        addHeader(request, (byte) 10, messageType);
        addHeader(request, (byte) 19, messageOption);
        request.addBody(new CinBody(body));

        return request;
    }

    @Override
    public void onRespNotOk(byte version, CinTransaction transaction)
    {

        // Unlike PublicBroker, this handler makes no request-method check; the event alone selects
        // the callback.
        int event = getEvent(transaction);

        switch (event)
        {
            case EVENT_PUBLIC_SEND_MSG:
            {
                ((PublicPPMessageBrokerListener) _listener).onRequestPublicSendMsgFailed(transaction,
                        getErrMsg(transaction));
            }
                break;

        }

    }

    @Override
    public void onResponseOk(CinTransaction transaction, CinResponse response)
    {
        int event = getEvent(transaction);

        switch (event)
        {
            case EVENT_PUBLIC_SEND_MSG:
            {
                // Response headers 1 and 2 become the listener's second and third arguments, in
                // that order.
                long number1 = response.getHeader((byte) 1).getInt64();
                long number2 = response.getHeader((byte) 2).getInt64();

                ((PublicPPMessageBrokerListener) _listener).onRequestPublicSendMsgOk(transaction, number1, number2);
            }
                break;
        }
    }

    public interface PublicPPMessageBrokerListener extends BaseBrokerListener
    {
        void onRequestPublicSendMsgOk(CinTransaction transaction, long _pcookie, long _messagebufid);

        void onRequestPublicSendMsgFailed(CinTransaction transaction, String result);
    }

}
