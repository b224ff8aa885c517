package com.obvalin.teatalk.model.social;

import android.content.Context;

import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.model.PictureInfo;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.RCSLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Makes topics: empty ones to fill from the database or the server, and new ones of the current user
 * to send (text with pictures, a video, a forwarded message or a link).
 */
public class SocialTopicInfoFactory {

    public static SocialTopicInfo createTopic() {
        SocialTopicInfo topic = new SocialTopicInfo();
        topic.location = new RCSLocation();
        topic.atUserIds = new ArrayList<Long>();
        topic.imageInfos = new ArrayList<ImageInfo>();
        topic.commentIds = new ArrayList<SocialComment>();
        topic.praiseMap = new HashMap<Long, SocialPraise>();
        return topic;
    }

    public static SocialTopicInfo createTopic(Context context, String content, RCSLocation location,
            List<Long> atUsers, List<PictureInfo> images) {
        SocialTopicInfo topic = createNewTopic(content, location, atUsers);
        if (images != null) {
            for (PictureInfo picture : images) {
                topic.imageInfos.add(new ImageInfo(context, picture, DirectoryBuilder.DIR_SOCIAL_IMG));
            }
        }
        return topic;
    }

    public static SocialTopicInfo createTopic(Context context, String content, RCSLocation location,
            List<Long> atUsers, PictureInfo video) {
        SocialTopicInfo topic = createNewTopic(content, location, atUsers);
        if (video != null) {
            topic.videoInfo = new ImageInfo(video, context, DirectoryBuilder.DIR_SOCIAL_IMG);
        }
        return topic;
    }

    public static SocialTopicInfo createTopic(Context context, String content, RCSLocation location,
            List<Long> atUsers, MessageForward messageForward) {
        SocialTopicInfo topic = createNewTopic(content, location, atUsers);
        topic.messageForward = messageForward;
        return topic;
    }

    /** A shared link travels as a forwarded image-text message holding its url; linkType is its kind. */
    public static SocialTopicInfo createTopic(Context context, String content, RCSLocation location,
            List<Long> atUsers, String link, int linkType) {
        MessageForward forward = new MessageForward();
        forward.setUrl(link);
        forward.setImagetextType(linkType);
        return createTopic(context, content, location, atUsers, forward);
    }

    private static SocialTopicInfo createNewTopic(String content, RCSLocation location, List<Long> atUsers) {
        SocialTopicInfo topic = createTopic();
        topic.messageId = CinHelper.getHexUUID();
        topic.userId = RCSAppContext.getInstance().getSelfContact().getUserId();
        topic.content = content;
        if (location != null) {
            topic.location = location;
        }
        if (atUsers != null) {
            topic.atUserIds.addAll(atUsers);
        }
        topic.dateTime = System.currentTimeMillis();
        topic.status = SocialTopicInfo.STATUS_SENDING;
        return topic;
    }
}
