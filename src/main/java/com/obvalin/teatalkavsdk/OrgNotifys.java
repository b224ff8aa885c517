/*
 * Singleton facade that forwards deletes, single and list lookups, and updates of organization
 * notifications to the manager returned by RCSAppContext.getInstance().getOrgNotifyManager(). It
 * returns that manager's results unchanged.
 */
package com.obvalin.teatalkavsdk;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.OrganizeNotify;

import java.util.List;

public class OrgNotifys
{
    private static OrgNotifys notifymanager;

    private OrgNotifys()
    {

    }

    public static OrgNotifys init()
    {
        // Returns null until initialize has run, so initialize must be called before any caller
        // uses the instance.
        return notifymanager;
    }

    protected static void initialize()
    {
        // Each call replaces the shared instance with a new one.
        notifymanager = new OrgNotifys();
    }

    /**
     * 删除通知
     * 
     */
    public void delete(long msgId)
    {
        RCSAppContext.getInstance().getOrgNotifyManager().deleteNotify(msgId);
    }

    /**
     * 获取一条邀请消息
     * 
     */
    public OrganizeNotify get_OrgNotify(long localId)
    {

        return RCSAppContext.getInstance().getOrgNotifyManager().getOrgNotify(localId);
    }

    /**
     * 获取条邀请消息
     * 
     */
    public List<OrganizeNotify> get_OrgNotifys()
    {
        return RCSAppContext.getInstance().getOrgNotifyManager().getOrgNotifyList();
    }

    /**
     * 更新消息状态
     * @param msg 消息对象
     * 
     */
    public void upDateOrgNotify(OrganizeNotify msg)
    {
        RCSAppContext.getInstance().getOrgNotifyManager().updateOrgNotify(msg);
    }
}
