package com.dalnetix.cinclient.socket;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.CinClientMessageEvent;
import com.dalnetix.cinclient.CinClientRtmEvent;
import com.dalnetix.cinclient.CinClientSocialEvent;
import com.dalnetix.cinclient.reqreceived.GroupReceived;
import com.dalnetix.cinclient.reqreceived.MessageReceived;
import com.dalnetix.cinclient.reqreceived.NotifyReceived;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Routes requests pushed by the server, by method, to the receivers that turn them into client
 * events (messages, notifications, groups, organizations, media sessions, social), then acknowledges each one
 * with an OK response.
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
                case 12:
                case 17:
                case 21:
                case 31:
                case 86:
                case 110:
                    _messageReceived.receive(request);
                    break;
                case 9:
                    if (isOrganizeEvent(request))
                    {
                        organize(request);
                    }
                    else
                    {
                        _messageReceived.receive(request);
                    }
                    break;
                case 10:
                    _notifyReceived.receive(request);
                    break;
                case 16:
                    _groupReceived.receive(request);
                    break;
                case 28:
                    if (_rtmEvent != null)
                    {
                        rtm(request);
                    }
                    break;
                case 98:
                    if (_socialEvent != null)
                    {
                        social(request);
                    }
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
        catch (RuntimeException e)
        {
            // A push the receivers cannot handle must not close the connection.
            CinClient.getTracer().warn("request not handled: " + e + "\r\n" + request);
        }
        // The server learns that the request arrived, whatever the receivers made of it.
        trans.sendResponse((byte) -128);
    }

    private static long num(CinRequest req, int type)
    {
        return req.containsHeader((byte) type) ? req.getHeader((byte) type).getInt64() : 0;
    }

    private static String str(CinRequest req, int type)
    {
        return req.containsHeader((byte) type) ? req.getHeader((byte) type).getString() : null;
    }

    /**
     * Media-session pushes carry what the acting user sent (RtmBroker): session id in 18 (reported as hex), the
     * acting user in From, flags in 10 (1 = yes); an invite carries the session's solo/multi type in 10 and its media
     * type in 19.
     */
    private void rtm(CinRequest req)
    {
        String key = req.containsHeader((byte) 18) ? req.getHeader((byte) 18).getHexString() : null;
        long user = num(req, 1);
        switch ((int) num(req, 13))
        {
            case 0x02:
            {
                List<Long> ids = new ArrayList<Long>();
                for (CinHeader h : req.getHeaders((byte) 22))
                {
                    ids.add(h.getInt64());
                }
                _rtmEvent.onInvitedUsers(key, user, ids);
                _rtmEvent.onInvited(key, user, str(req, 23), str(req, 11), 0, num(req, 19), false, 0, str(req, 7),
                        (int) num(req, 10));
                break;
            }
            case 0x03:
                _rtmEvent.onKickMenber(key, user, num(req, 10));
                break;
            case 0x05:
                _rtmEvent.onSwitchNegotiation(key, user, num(req, 10) == 1);
                break;
            case 0x06:
                _rtmEvent.onSwitchNegotiationResp(key, user, num(req, 19) == 1, num(req, 10) == 1);
                break;
            case 0x07:
                _rtmEvent.onUserEnter(key, user, num(req, 19));
                break;
            case 0x08:
                _rtmEvent.onUserOnShow(key, user, num(req, 10) == 1);
                break;
            case 0x09:
                _rtmEvent.onKeepOrReturnSession(key, user, num(req, 10) == 1);
                break;
            case 0x0a:
                _rtmEvent.onSwitchDevice(key, user, num(req, 10) == 1);
                break;
            case 0x0c:
                _rtmEvent.onSentPackageCount(key, user, num(req, 22));
                break;
            case 0x0d:
                _rtmEvent.onPeerBusy(key, user, (int) num(req, 10));
                break;
            default:
                break;
        }
    }

    private static boolean isOrganizeEvent(CinRequest req)
    {
        long event = num(req, 13);
        return event >= 0x10 && event <= 0x13 || event == 0x15 || event == 37 || event == 38;
    }

    /**
     * Organization pushes (method 9) mirror the group pushes of GroupReceived: From = the organization, 18 and 23 the
     * acting user, 22 the organization's name, 21 its version, 19 its size limit, bodies the members concerned (1 id,
     * 2 name), 10 = 1 for an invitation or a removal. The broker's own events tell of a new admin (37: 22 the member,
     * 19 = 0 made admin, 1 no longer) and of dismissal (38). Notices with Event 1 are messages (MessageReceived).
     */
    private void organize(CinRequest req)
    {
        long org = req.From.getInt64();
        HashMap<Long, String> members = new HashMap<Long, String>();
        for (CinBody body : req.getBodys())
        {
            CinMessage m = CinHelper.parseMsgFromBody(body);
            members.put(m.getHeader((byte) 1).getInt64(), m.containsHeader((byte) 2) ? m.getHeader((byte) 2).getString() : null);
        }
        switch ((int) num(req, 13))
        {
            case 0x10:
                _event.onOrganizeJoined(org, num(req, 18), str(req, 22), (int) num(req, 19), str(req, 23));
                break;
            case 0x11:
                _event.onOrganizeInfoChanged(org, num(req, 18), str(req, 22), num(req, 21), (int) num(req, 19), str(req, 23));
                break;
            case 0x12:
                _event.onOrganizeBuddyUpdate(org, num(req, 21), num(req, 18), str(req, 23), members, (int) num(req, 10));
                break;
            case 0x13:
                _event.onOrganizeBuddyLeave((int) num(req, 10), org, num(req, 21), num(req, 18), str(req, 23), members);
                break;
            case 0x15:
                _event.onOrganizeJoinedSyncNotify(org, num(req, 18));
                break;
            case 37:
                _event.upDataAdminNotify(org, num(req, 18), num(req, 22), (int) num(req, 19));
                break;
            case 38:
                _event.onDismissNotify(org, num(req, 21));
                break;
            default:
                break;
        }
    }

    /**
     * Social pushes mirror the requests of the social brokers: the acting user in From, the topic in 2, the comment
     * in 22, the flag in 10.
     */
    private void social(CinRequest req)
    {
        long user = num(req, 1);
        switch ((int) num(req, 13))
        {
            case 0x01:
                _socialEvent.onNewTopicReceived(user, num(req, 2), str(req, 7));
                break;
            case 0x02:
            case 0x03:
                _socialEvent.onAttentiveReceived((int) num(req, 10), num(req, 2), num(req, 22), req.getBodys());
                break;
            case 0x04:
                _socialEvent.onDeleteTopicReceived(num(req, 2));
                break;
            case 34:
                _socialEvent.onAddFriendReceived(user, str(req, 23), req.getBody() == null ? null : req.getBody().getString(),
                        num(req, 6), str(req, 11), str(req, 0x46));
                break;
            case 36:
                if (num(req, 10) == 1)
                {
                    _socialEvent.onApproveAddFriendReceived(user, str(req, 23), num(req, 6));
                }
                break;
            case 38:
                _socialEvent.onDeleteFriendReceived(user);
                break;
            default:
                break;
        }
    }
}
