/*
 * Supplies the notification SDK with app data (contacts, social topics, groups and the app
 * Context), looked up by the user, topic or group ids carried in messages and social items. Every
 * contact lookup goes through getContactById, which tries the logged-in user first, then the
 * contact database, then a contact built from the number alone.
 */
package com.obvalin.teatalk.manager;

import android.content.Context;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialAt;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.IDNumberPairCore;
import com.obvalin.teatalkavsdk.ISDKNotificationContext;
import com.obvalin.teatalkavsdk.SDKProfile;

public class SDKNotificationContext implements ISDKNotificationContext {

    /**
     * The active user is matched first and built from the account's name and mobile number. Other
     * ids are read from the contact database. If the id is not there and the SDK is in
     * mobile-number-only mode, a contact holding just the id and the number from IDNumberPairCore
     * is returned; otherwise the result is null.
     */
    private TContact getContactById(long userId) {

        if (null != CoreContext.getInstance() && null != CoreContext.getInstance().mActiveUser && CoreContext.getInstance().mActiveUser.userId == userId) {
            // 当前登录用户，直接用活动账号信息构造联系人
            TContact user = new TContact();
            user.setUserId(userId);
            user.setPhonebookName(CoreContext.getInstance().mActiveUser.name);
            user.setMobileNum(CoreContext.getInstance().mActiveUser.mobileNum);
            return user;
        }

        TContact contact = RCSContactDataDAO.getSingleDataByUserId(null, userId);
        if (null != contact) {
            return contact;
        }
        if(SDKProfile.inst().isMobileNumberOnly()) {
            String number = IDNumberPairCore.inst().get_number_by_id(userId);
            TContact user = new TContact();
            user.setUserId(userId);
            user.setMobileNum(number);
            return user;
        }

        return null;
    }

    @Override
    public Context getContext() {

        // Returns null until CoreContext has an instance.
        if (null == CoreContext.getInstance()) {
            return null;
        }
        return CoreContext.getInstance().getContext();
    }

    @Override
    public TContact getMessageContact(MessageBase msg) {

        long userId = msg.getFrom();
        return getContactById(userId);
    }

    @Override
    public SocialTopicInfo getTopic(BaseComment comment) {

        return SocialTopicInfoDAO.getSocialTopicInfo(null, comment.topicId, true);
    }

    @Override
    public TContact getCommentFromContact(BaseComment comment) {

        long userId = 0;
        // The comment type selects the subclass and field: type 2 uses a SocialComment's from,
        // type 3 a SocialPraise's userId, and any other type a SocialAt's userId. A user id of 0
        // gives null without a lookup.
        if (comment.type == 2) {
            userId = ((SocialComment) comment).from;
        } else if (comment.type == 3) {
            userId = ((SocialPraise) comment).userId;
        } else {
            userId = ((SocialAt) comment).userId;
        }
        if (userId != 0) {
            return getContactById(userId);
        } else {
            return null;
        }
    }

    @Override
    public TContact getTopicContact(SocialTopicInfo topic) {

        long userId = topic.userId;
        return getContactById(userId);
    }

    @Override
    public TContact getCommentToContact(BaseComment socialComment) {

        long userId = 0;

        // Only comments of type 2 have a target user; other types leave userId at 0 and return
        // null.
        if (socialComment.type == 2) {
            userId = ((SocialComment) socialComment).to;
        }
        if (userId != 0)
        {
            return  getContactById(userId);
        } else {
            return null;
        }
    }

    @Override
    public TContact getSocialContact(SocialContactNotify notify) {

        return getContactById(notify.fromId);
    }

    @Override
    public RCSGroup getMessageGroup(MessageBase msg) {
        // The message's recipient id is used as the group id for the GroupDAO lookup.
        long groupId = msg.getTo();
        return GroupDAO.getGroup(CoreContext.getInstance().getContext().getContentResolver(), groupId);

    }
}
