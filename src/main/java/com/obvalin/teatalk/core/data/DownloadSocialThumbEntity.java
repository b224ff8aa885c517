package com.obvalin.teatalk.core.data;

import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.social.SocialTopicInfo;

/**
 * The thumbnail of picture index of a moments topic; progress is reported as for the topic's other
 * files (NOTIFY_SOCIAL_TOPIC_FILE_PROCESS, by message id and index).
 */
public class DownloadSocialThumbEntity extends DownloadSocialImageEntity
{
    public DownloadSocialThumbEntity(SocialTopicInfo topic, int index)
    {
        this(topic, index, topic.imageInfos.get(index));
    }

    private DownloadSocialThumbEntity(SocialTopicInfo topic, int index, ImageInfo info)
    {
        super(topic.messageId, index, info.thumbId, info.thumbSize, info.thumbPath);
    }
}
