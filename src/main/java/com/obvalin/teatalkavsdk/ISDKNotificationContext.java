package com.obvalin.teatalkavsdk;

import android.content.Context;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalk.model.sync.TContact;

/**
 * What the core hands to a notification center so it can resolve the people, groups and topics a
 * notification names.
 */
public interface ISDKNotificationContext {
    Context getContext();

    TContact getMessageContact(MessageBase msg);

    RCSGroup getMessageGroup(MessageBase msg);

    SocialTopicInfo getTopic(BaseComment comment);

    TContact getCommentFromContact(BaseComment comment);

    TContact getTopicContact(SocialTopicInfo topic);

    TContact getCommentToContact(BaseComment socialComment);

    TContact getSocialContact(SocialContactNotify notify);
}
