package com.dalnetix.cinclient.socket;

import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.CinClientMessageEvent;
import com.dalnetix.cinclient.CinClientRtmEvent;
import com.dalnetix.cinclient.CinClientSocialEvent;
import com.dalnetix.cinclient.reqreceived.GroupReceived;
import com.dalnetix.cinclient.reqreceived.MessageReceived;
import com.dalnetix.cinclient.reqreceived.NotifyReceived;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

/**
 * Routes requests pushed by the server, by method, to the receivers that turn them into client
 * events, then acknowledges each one with an OK response.
 */
public class CinRequestReceiveHandler
{
    private static final byte METHOD_LOGON = 7;
    private static final byte EVENT_KICK = 3;

    private CinClientEvent _event;
    private CinClientRtmEvent _rtmEvent;
    private CinClientSocialEvent _socialEvent;
    private MessageReceived _messageReceived;
    private NotifyReceived _notifyReceived;
    private GroupReceived _groupReceived;

    public CinRequestReceiveHandler(CinClientEvent event, CinClientMessageEvent msgEvent, CinClientRtmEvent rtmEvent,
                                    CinClientSocialEvent socialEvent)
    {
        _event = event;
        _rtmEvent = rtmEvent;
        _socialEvent = socialEvent;
        _messageReceived = new MessageReceived(msgEvent);
        _notifyReceived = new NotifyReceived(event);
        _groupReceived = new GroupReceived(event);
    }

    public void onRequestReceived(CinTransaction trans)
    {
        CinRequest request = trans.request();
        try
        {
            switch (request.getMethod())
            {
                case 2:
                case 3:
                case 4:
                case 9:
                case 12:
                case 17:
                case 21:
                case 31:
                case 86:
                case 110:
                    _messageReceived.receive(request);
                    break;
                case 10:
                    _notifyReceived.receive(request);
                    break;
                case 16:
                    _groupReceived.receive(request);
                    break;
                case METHOD_LOGON:
                    if (request.isEvent(EVENT_KICK))
                    {
                        _notifyReceived.logoff(request);
                    }
                    break;
                default:
                    break;
            }
        }
        finally
        {
            // The server learns that the request arrived, whatever the receivers made of it.
            trans.sendResponse((byte) -128);
        }
    }
}
