/*
 * Handles the results that OrganizeBroker reports for group ("organize") operations. Each result
 * is copied into local ContentResolver-backed tables and announced with CoreService.sendToMain,
 * mostly as a named notification, a result code and a Bundle keyed by "organize_id". The
 * constructor registers this object as both broker and listener, so every callback below arrives
 * on the same instance. Refreshing the group list drives most of the flow: onGetGroupListOk
 * reconciles stored groups against the server list and sends an initialize request per group, and
 * each answer reaches onInitOk, which rewrites the group row, its member mapping and any missing
 * contacts. Member-mapping writes hold OrganizeMappingDAO.SyncTag, and the list watcher is read
 * and set under this object's monitor.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.OrganizeMappingDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.chat.MessageOrganizeNotify;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizeWorker extends OrganizeBroker implements OrganizeBroker.OrganizeBrokerListener
{

    /**
     * Initialises the broker with the shared client from CoreContext and names this object as the
     * listener, so the broker's results come back to the callbacks below.
     */
    public OrganizeWorker() {
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onCreateGroupFailed(String cause, CinTransaction transaction)
    {
        // The failure path uses the boolean form of sendToMain, so receivers get no group id,
        // unlike the success path.
        CoreService.sendToMain("NOTIFY_ORGANIZE_CREATED", false);
    }

    @Override
    public void onCreateGroupOk(long groupId, String groupName, int groupMaxCount,
            long version, List<Long> list, String groupPortraitid, String groupProclamation,
            String groupIntroduction)
    {
    	// Builds the stored row from the reply's values, but records the active user as creator
    	// instead of reading a creator from the reply.
    	ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        Organize group = new Organize();
        group.groupId = groupId;
        group.groupMaxCount = groupMaxCount;
        group.version = version;
        group.creatorId = CoreContext.getInstance().mActiveUser.userId;
        group.msgType = 1;
        group.groupName = groupName;
        group.groupPortraitid = groupPortraitid;
        group.groupProclamation = groupProclamation;
        group.groupIntroduction = groupIntroduction;
        OrganizeDAO.insert(cr, group);

        // Seeds the member mapping with only the creator's id and an empty extra-member list,
        // under the lock that every mapping write in this class takes.
        synchronized (OrganizeMappingDAO.SyncTag) {
            OrganizeMappingDAO.insertBatchMessage(cr, groupId,
                    group.creatorId, new ArrayList<Long>());
        }

        Bundle bundle = new Bundle();
        bundle.putLong("organize_id", groupId);
        // The same bundle goes to both the created and list-refresh receivers, so both learn the
        // new group id.
        CoreService.sendToMain("NOTIFY_ORGANIZE_CREATED", 1048579, bundle);
        CoreService.sendToMain("NOTIFY_ORGANIZE_LIST_REFRESH", 1048579, bundle);
    }

    @Override
    public void onEnterGroupResult(boolean ok, long groupId, long userId, String reason,
            CinTransaction trans)
    {
        if (!ok)
        {
            WorkerUtil.showToast(reason, trans);
        }
        else
        {
            WorkerUtil.showToast("申请成功，等待验证", trans);
        }
        // Organizes.join_organize waits for this result
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        // Picks 1048579 on success and 1048580 on failure, the same two codes this class sends on
        // its other success and failure paths.
        CoreService.sendToMain("NOTIFY_ORGANIZE_ENTER", ok ? 1048579 : 1048580, b);
    }

    @Override
    public void onGetGroupInfoResult(CinTransaction trans, long groupId, CinMessage m)
    {
        if (m != null)
        {
            // Name and portrait come from headers 1 and 2 of the message parsed out of m's body,
            // and default to "" when a header is absent, while member ids come from headers 22 of
            // the outer message m itself.
            CinMessage bm = CinHelper.parseMsgFromBody(m.getBody());
            Bundle bundle = new Bundle();
            CinHeader h1 = bm.getHeader((byte) 1);
            String groupName = h1 != null ? bm.getHeader((byte) 1).getString() : "";
            CinHeader h2 = bm.getHeader((byte) 2);
            String groupPortraitid = h2 != null ? bm.getHeader((byte) 2).getString() : "";
            bundle.putString("PORTRAIT", groupPortraitid);
            List<Long> memberIdList = new ArrayList<Long>();
            for (CinHeader h : m.getHeaders((byte) 22))
            {
                long userId = h.getInt64();
                memberIdList.add(userId);
            }
            bundle.putString("organize_name", groupName);
            bundle.putSerializable("content", (ArrayList<Long>) memberIdList);
            // max_count holds the number of member ids read, not a capacity; for example, three
            // 22-headers give a three-element list and a max_count of 3.
            bundle.putInt("max_count", memberIdList.size());
            bundle.putLong("organize_id", groupId);
            CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_GET", 1048579,
                    bundle);
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putLong("organize_id", groupId);
            // A response that carries code -124 is reported as 1048578; any other response, or no
            // response at all, is reported as 1048580.
            CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_GET", trans.response() != null
                    && trans.response().isResponseCode((byte) -124) ? 1048578
                    : 1048580, bundle);
        }
    }

    @Override
    public void onGetGroupListFailed(CinTransaction trans)
    {
        CoreService.sendToMain("NOTIFY_ORGANIZE_LIST_REFRESH", false);
    }

    @Override
    public void onGetGroupListOk(long userId, List<Long> groupList)
    {
    	ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        // Stored groups are loaded into a map keyed by id, and each id seen in the server list is
        // removed from it, so after the loop the map holds only groups the server no longer lists.
        HashMap<Long, Organize> oldlist = OrganizeDAO.getGroupsHash(cr);
        for (Long groupId : groupList)
        {
            if (oldlist.containsKey(groupId))
            {
                Organize oldobj = oldlist.remove(groupId);
                // A group already stored is re-requested with its stored version.
                CinMessage msg = OrganizeBroker.initialize(groupId, userId, oldobj.version);
                sendMessage(msg);
                oldlist.remove(groupId);
            }
            else
            {
                // An unknown group first gets a row holding only its id, then is requested with
                // version 0, and onInitOk later fills in that row.
                Organize group = new Organize();
                group.groupId = groupId;
                OrganizeDAO.insert(cr, group);
                Trace.F("group request detail " + groupId);
                CinMessage msg = OrganizeBroker.initialize(groupId, userId, 0L);
                sendMessage(msg);
            }
        }
        ArrayList<Long> idList = new ArrayList<Long>();
        // Leftover groups lose their row, member mapping, session and per-session table
        // "message"+sessionId. For example, stored {1,2,3} against server {2,4} refreshes 2,
        // inserts and fetches 4, and deletes 1 and 3, which are then reported in
        // NOTIFY_SESSION_DELETE.
        for (Long dGroupId : oldlist.keySet())
        {
            OrganizeDAO.delete(cr, dGroupId);
            synchronized (OrganizeMappingDAO.SyncTag) {
                OrganizeMappingDAO.delete(cr, dGroupId.longValue());
            }
            RCSSession dSession = SessionDAO.getSession(cr, dGroupId.longValue());
            if (dSession != null)
            {
                SessionDAO.delete(cr, dGroupId.longValue());
                ProviderExecSQL.deleteTable(cr, "message"
                        + dSession.getSessionId());
            }
            idList.add(dGroupId);
        }
        // The delete notification is sent only when at least one group was removed.
        if (idList.size() > 0)
        {
            Bundle data = new Bundle();
            data.putSerializable("KEY", idList);
            CoreService.sendToMain("NOTIFY_SESSION_DELETE", 1048578, data);
        }
        CoreService.sendToMain("NOTIFY_ORGANIZE_LIST_REFRESH", true);
        // Locks this object, as setOrganizeListWatcher does, so the watcher cannot be swapped
        // between the null check and the call. The argument true marks the list-refresh path.
        synchronized (this)
        {
            if (this.mOrganizeListWatcher != null)
            {
                mOrganizeListWatcher.onOrganizeListResult(true);
            }
        }
    }

    /**
     * The cast means any message passed here must be a CinRequest, otherwise a ClassCastException
     * is thrown.
     */
    public void sendMessage(CinMessage msg)
    {
        sendRequest((CinRequest) msg);
    }

    public void sendRequest(CinMessage msg, String key)
    {
        Trace.T("");
        sendRequest((CinRequest) msg, key);
    }

    @Override
    public void onInitOk(long orId, String orName, long max, long creator,
            int msgType, long version, List<Long> member, long admin, String portrait,
            String goal, String notice)
    {
        // Builds a complete row from the reply. The server's notice is stored as groupIntroduction
        // and goal as groupProclamation.
        Trace.F("ORGANIZE request suc " + orId + " " + orName + " " + version);
        Organize organize = new Organize();
        organize.groupId = orId;
        organize.groupName = orName;
        organize.groupMaxCount = (int) max;
        organize.creatorId = creator;
        organize.msgType = msgType;
        organize.version = version;
        organize.admin = admin;
        organize.groupIntroduction = notice;
        organize.groupPortraitid = portrait;
        organize.groupProclamation = goal;

        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        // Updates when a row exists, which includes the placeholder inserted during list refresh,
        // and inserts otherwise.
        Organize oldobj = OrganizeDAO.getOrganize(cr, orId);
        if (oldobj != null)
        {
            OrganizeDAO.update(cr, organize);
        }
        else
        {
            OrganizeDAO.insert(cr, organize);
        }

        Bundle bundle = new Bundle();
        bundle.putLong("organize_id", orId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048579, bundle);
        CoreService.sendToMain("NOTIFY_ORGANIZE_SEEK_RESULT", 1048579, bundle);
        // The mapping is replaced as a whole, delete then insert inside one locked block, so other
        // writers holding SyncTag never see the group half rewritten.
        synchronized (OrganizeMappingDAO.SyncTag) {
            OrganizeMappingDAO.delete(cr, orId);
            List<Long> allUserIds = new ArrayList<Long>();
            allUserIds.addAll(member);
            OrganizeMappingDAO.insertBatchMessage(cr, orId,
                    CoreContext.getInstance().mActiveUser.userId, allUserIds);
        }

        // Each member missing from the contact table gets a row holding only user_id, an add
        // notification, and a card request sent through the card worker.
        for (Long m : member)
        {
            if (!RCSContactDataDAO.hasContactByUserId(cr, m))
            {
                ContentValues ctobj = new ContentValues();
                ctobj.put("user_id", m);
                RCSContactDataDAO.insertOrUpdate(cr, ctobj, m.longValue());
                Bundle data = new Bundle();
                data.putLong("user_id", m);
                CoreService.sendToMain("NOTIFY_ADD_USER_TO_DB", 1048576, data);
                CoreContext.getInstance().mCoreDispatcher.getCardWorker().sendMessage(CardBroker.takeCard(m.longValue(), 0L));
            }
        }
        // These notifications are sent only after the group row, mapping and contacts have all
        // been written.
        CoreService.sendToMain("NOTIFY_ORGANIZE_MEMBER_CHANGED", 1048581, bundle);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE_FINISH", 1048579, bundle);
        CoreService.sendToMain("NOTIFY_ORGANIZE_LIST_REFRESH", true);
    }

    @Override
    public void onInitFailed(long groupId, String cause, CinTransaction trans)
    {
        // The placeholder row that list refresh may have inserted for this group is left in place.
        Trace.F("group request failed");
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048580, b);
    }

    @Override
    public void onSeekOrganize(ArrayList<Long> list)
    {
        Bundle bu = new Bundle();
        bu.putSerializable("list", list);
        CoreService.sendToMain("NOTIFY_ORGANIZE_SEEK", 1048579, bu);
    }

    @Override
    public void onSeekOrganizeFailed(long groupId, CinTransaction trans)
    {
        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_SEEK", 1048580, b);
    }

    ////////////////////////////////////////////////////
    //////////////////邀请和加入群组////////////////
    ////////////////////////////////////////////////////
    @Override
    public void onGroupInvite(long user_id, long group_id, byte ok, String messageId)
    {
        // Records the user's answer on the matching notification message. When the answer is 0,
        // requests the group's details at version 0, so its row and members arrive through
        // onInitOk.
        Bundle b = new Bundle();
        b.putLong("organize_id", group_id);
        b.putByte("status", ok);
        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        // Expects the session with peer 21001 and the message with messageId to exist, and the
        // message to be a MessageOrganizeNotify.
        RCSSession session = SessionUtil.findSession(cr, (long)21001);
        MessageBase message = MessageDAO.findMessage(cr, session.getSessionId(), messageId);
        ((MessageOrganizeNotify)message).setmAcceptState(ok);
        MessageDAO.update(cr, message, session.getSessionId());
        b.putString("session_id", session.getSessionId());
        b.putString("message_id", message.getMessageId());
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFICATION_CHANGE", 1048577, b);
        if (ok == 0)
        {
            sendMessage(OrganizeBroker.initialize(group_id, user_id, 0L));
        }
    }

    @Override
    public void onGroupInviteFailed(long group_id, CinTransaction trans)
    {
        Bundle b = new Bundle();
        b.putLong("organize_id", group_id);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFICATION_CHANGE", 1048580, b);
    }

    @Override
    public void onInviteOk(List<Long> idList, long gid)
    {
        Trace.T("onInviteOk");
        Bundle b = new Bundle();
        b.putLong("organize_id", gid);
        // Only the group id is reported; receivers do not get the list of invited ids.
        CoreService.sendToMain("NOTIFY_ORGANIZE_MEMBER_INVITE", 1048579, b);
    }

    @Override
    public void onInviteFailed(long gid, String cause, CinTransaction trans)
    {
        WorkerUtil.showToast(cause, trans);
        Bundle b = new Bundle();
        b.putLong("organize_id", gid);
        CoreService.sendToMain("NOTIFY_ORGANIZE_MEMBER_INVITE", 1048580, b);
    }

    // 退出群组
    @Override
    public void onQuitOk(long groupId)
    {
    	// Performs the same cleanup as the leftover branch of list reconciliation, but sends
    	// NOTIFY_ORGANIZE_QUIT instead of NOTIFY_SESSION_DELETE.
    	ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        OrganizeDAO.delete(cr, groupId);
        synchronized (OrganizeMappingDAO.SyncTag) {
            OrganizeMappingDAO.delete(cr, groupId);
        }
        
        RCSSession session = SessionDAO.getSession(cr, groupId);
        if (session != null)
        {
            SessionDAO.delete(cr, groupId);
            ProviderExecSQL.deleteTable(cr, "message"
                    + session.getSessionId());
        }
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_QUIT", 1048579, b);
    }

    @Override
    public void onQuitFailed(long groupId, String causestring, CinTransaction trans)
    {
    	WorkerUtil.showToast(causestring, trans);
    	Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_QUIT", 1048580, b);
    }
    
    @Override
    public void onKickOk(CinTransaction trans, long groupId, List<Long> uId)
    {
    	ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        synchronized (OrganizeMappingDAO.SyncTag) {
            // Removes only the listed users from the group's mapping.
            OrganizeMappingDAO.fastDelete(cr, groupId, uId);
        }
        // Expects the group's row to exist, because its admin field is read next.
        Organize oldobj = OrganizeDAO.getOrganize(cr, groupId);
        
        //如果被t掉的人是管理员，那么把管理员设置为0
        if (uId.contains(oldobj.admin))
        {
            // Clears the admin the same way adminUpDate does for status 1, and reports status 1 to
            // match.
            oldobj.admin = 0L;
            OrganizeDAO.update(cr, oldobj);
            Bundle data = new Bundle();
            data.putLong("organize_id", groupId);
            data.putByte("status", (byte) 1);
            CoreService.sendToMain("NOTIFY_ORGANIZE_UPDATE_ADMIN",
                    1048579, data);
        }
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        // Reports only the first kicked id, so uId must hold at least one element.
        b.putLong("user_id", uId.get(0).longValue());
        CoreService.sendToMain("NOTIFY_ORGANIZE_KICK_USER", 1048579, b);
    }

    @Override
    public void onKickFailed(CinTransaction trans, long groupId, long uId)
    {
    	Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        b.putLong("user_id", uId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_KICK_USER", 1048580, b);
    }

    // 管理群组
    @Override
    public void onUpdateGroupSetOk(long groupId, int topic)
    {
        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        // Stores topic as the group's message type. The watcher below receives false, which
        // distinguishes this path from a list refresh.
        OrganizeDAO.updateMessageType(cr, groupId, topic);
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        b.putInt("status", topic);
        CoreService.sendToMain("NOTIFY_ORGANIZE_UPDATE_SET", 1048579, b);
        synchronized (this)
        {
            if (this.mOrganizeListWatcher != null)
            {
                mOrganizeListWatcher.onOrganizeListResult(false);
            }
        }

    }

    @Override
    public void onUpdateGroupSetFailed(long groupId)
    {
    	Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_UPDATE_SET", 1048580, b);
    }
    @Override
    public void onUpdateInfoFailed(long groupId, String cause, CinTransaction trans)
    {
        WorkerUtil.showToast(cause, trans);
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048580, b);
    }

    @Override
    public void onUpdateInfoOk(long groupId, String newname, String portrait, String about,
            String goal, long version, int type)
    {
        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        OrganizeDAO.updateInfo(cr, groupId, newname, portrait, about, goal, version);
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        // Passes the reply's type on so that receivers can tell which change was made.
        b.putInt("type", type);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048577, b);
    }

    @Override
    public void adminUpDate(long groupId, long newAdmin, byte status)
    {
        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        // Status 0 installs newAdmin and status 1 clears the admin to 0. Any other status leaves
        // admin unchanged but still rewrites the row and sends the notification; for example,
        // status 2 with newAdmin 7 notifies user_id 7 while the stored admin stays as it was.
        Organize oldobj = OrganizeDAO.getOrganize(cr, groupId);
        if(status == 0)
        {
            oldobj.admin = newAdmin;
        }
        else if(1 == status)
        {
        	oldobj.admin = 0L;
        }

        OrganizeDAO.update(cr, oldobj);
        Bundle data = new Bundle();
        data.putLong("organize_id", groupId);
        data.putLong("user_id", newAdmin);
        data.putByte("status", status);
        CoreService.sendToMain("NOTIFY_ORGANIZE_UPDATE_ADMIN",
                1048579, data);
    }

    @Override
    public void adminUpDateFailes(long groupId)
    {
    	Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_UPDATE_ADMIN", 1048580, b);
    }

    @Override
    public void onYesOrNoAdoptInviteFailed(long groupId, CinTransaction trans)
    {
        WorkerUtil.showToast("onYesOrNoAdoptInviteFailed", trans);
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048580, b);
    }

    @Override
    public void onYesOrNoAdoptInvite(long groupId, byte states, String messageId)
    {
        // Mirrors onGroupInvite, except that the follow-up initialize request uses the active
        // user's id rather than an id from the reply.
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        b.putByte("status", states);
        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        RCSSession session = SessionUtil.findSession(cr, (long)21001);
        MessageBase message = MessageDAO.findMessage(cr, session.getSessionId(), messageId);
        ((MessageOrganizeNotify)message).setmAcceptState(states);
        MessageDAO.update(cr, message, session.getSessionId());
        b.putString("session_id", session.getSessionId());
        b.putString("message_id", message.getMessageId());
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFICATION_CHANGE", 1048577, b);
        if (states == 0)
        {
            CinMessage msg = OrganizeBroker.initialize(groupId,
                    CoreContext.getInstance().mActiveUser.userId, 0L);
            sendMessage(msg);
        }
    }

    @Override
    public void dismissGroup(long groupId, CinTransaction trans)
    {
    	ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        // Deletes the group row; the member mapping is not touched here.
        OrganizeDAO.delete(cr, groupId);
        // pending group notifications live in the notification session
        RCSSession removeSession = SessionDAO.getSession(cr, 21001L);
        if(removeSession != null)
        {
          // Deletes only this group's notifications whose accept state is still -1, and keeps
          // those that were already answered. Every message in this session is cast to
          // MessageOrganizeNotify.
          List<MessageBase>  messages = MessageDAO.getAllSessionMessage(cr, removeSession.getSessionId()) ;
          for(MessageBase message : messages)
          {
            if(message.getFrom() == groupId)
            {
                if(((MessageOrganizeNotify)message).getmAcceptState() == -1)
                {
                    MessageDAO.delete(cr, removeSession.getSessionId(),
                          message.getMessageId());
                }
            }
          }
          //判断当前群组是否还有其他消息
          List<MessageBase>  messages2 = MessageDAO.getAllSessionMessage(cr, removeSession.getSessionId()) ;
          // The notification session itself is removed by its peer id once pruning leaves it
          // empty.
          if(messages2.size() == 0)
          {
              SessionDAO.delete(cr, removeSession.getPeerId());
          }
          Trace.T("jordan");
          // Sent with a null bundle whenever the notification session existed, whether or not
          // anything was deleted.
          CoreService.sendToMain("NOTIFY_SESSION_LIST_REFRESH", 1048581, null);
        }
       
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_DISMISS", 1048579, b);
    }

    @Override
    public void dismissGroupFailed(long groupId, CinTransaction trans)
    {
        Bundle b = new Bundle();
        b.putLong("organize_id", groupId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_DISMISS", 1048580, b);
    }

    /**
     * Optional callback. It is read and replaced only while holding this object's monitor.
     */
    IOrganizeListWatcher mOrganizeListWatcher;

    /**
     * onOrganizeListResult receives true after a group-list refresh and false after a
     * group-setting change.
     */
    public static interface IOrganizeListWatcher
    {
        public void onOrganizeListResult(boolean isCreate);
    }

    public synchronized void setOrganizeListWatcher(IOrganizeListWatcher mOrganizeListWatcher)
    {
        this.mOrganizeListWatcher = mOrganizeListWatcher;
    }

    @Override
    public void isMessage(long groupId)
    {
    }

    @Override
    public void isMessageFailed(long idlist) {
    }

    @Override
    public void onUpdateMemberDetail(long uid, boolean sex) {
        // Only traces the values; nothing is stored.
        Trace.T(uid + " " + sex);
    }

    @Override
    public void getOfflineMessage() {}

    @Override
    public void getOfflineMessageFailed() {}

}
