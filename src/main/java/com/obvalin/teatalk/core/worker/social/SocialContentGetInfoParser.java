/*
 * Receives the pieces that SocialBodyUtil parses out of a topic body and writes them to the local
 * store. topicParsed turns the parsed topic and its attachments into a SocialTopicInfo with local
 * file paths under DIR_SOCIAL_IMG, saves it and then calls the onTopicParsed hook. Praises and
 * comments are stored against the topic id given to the constructor, not an id taken from the
 * parsed data.
 */
package com.obvalin.teatalk.core.worker.social;

import com.dalnetix.cinclient.brokers.social.SocialBodyUtil;
import com.dalnetix.cinclient.brokers.social.SocialPraiseEntity;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.RCSLocation;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalk.model.social.SocialTopicInfoFactory;

import java.util.ArrayList;
import java.util.List;

public class SocialContentGetInfoParser implements SocialBodyUtil.SocialBodyParseListener {

    /**
     * Topic id under which every praise and comment parsed by this instance is filed.
     */
    private long mTopicId;

    public SocialContentGetInfoParser(long topicId) {
        mTopicId = topicId;
    }

    @Override
    public void topicParsed(long topicId, long friendId,
            List<Long> atList, long dateTime, String content,
            List<ClientImageInfo> imageInfos, RCSLocation location,
            long version, ClientImageInfo videoInfo, ClientImageInfo voiceInfo,
            ImageTextEntity imagetextInfo) {
        SocialTopicInfo topic = SocialTopicInfoFactory.createTopic();
        topic.topicId = topicId;
        topic.userId = friendId;
        topic.atUserIds = atList;
        topic.dateTime = dateTime;
        topic.content = content;
        topic.version = version;
        // 2 is the same value that SocialContentWorker.onPublishOk passes to updateStatus for a
        // topic that has been published.
        topic.status = 2;
        // imageInfos is always set to a list, which stays empty when the body had no images.
        topic.imageInfos = new ArrayList<ImageInfo>();
        if (imageInfos != null && !imageInfos.isEmpty()) {
            for (ClientImageInfo imageInfo : imageInfos) {
                ImageInfo info = new ImageInfo(imageInfo.getFileId(),
                        imageInfo.getFileSize(), imageInfo.getThumbId(),
                        imageInfo.getThumbSize());
                // Local paths are built from server ids: file id "abc" gives DIR_SOCIAL_IMG +
                // "abc.jpg", and thumb id "abc" gives DIR_SOCIAL_IMG + "abc_thumb.jpg".
                info.filePath = DirectoryBuilder.DIR_SOCIAL_IMG
                        + imageInfo.getFileId() + ".jpg";
                info.thumbPath = DirectoryBuilder.DIR_SOCIAL_IMG
                        + imageInfo.getThumbId() + "_thumb.jpg";
                topic.imageInfos.add(info);
            }
        }
        if (videoInfo != null) {
            ImageInfo info = new ImageInfo(
                    videoInfo.getFileId(), videoInfo.getFileSize(),
                    videoInfo.getThumbId(), videoInfo.getThumbSize());
            // Video files get the ".MP4" extension, with a jpg thumbnail in the same directory.
            info.filePath = DirectoryBuilder.DIR_SOCIAL_IMG
                    + videoInfo.getFileId() + ".MP4";
            info.thumbPath = DirectoryBuilder.DIR_SOCIAL_IMG
                    + videoInfo.getThumbId() + "_thumb.jpg";
            topic.videoInfo = info;
        }
        if (imagetextInfo != null) {
            MessageForward msgForward = new MessageForward();
            msgForward.setTitle(imagetextInfo.getTitle());
            msgForward.setImageId(imagetextInfo.getImageId());
            msgForward.setImageSize(imagetextInfo.getImageSize());
            // The forwarded item's image is stored under a thumbnail path built from its image id.
            msgForward.setImagePath(DirectoryBuilder.DIR_SOCIAL_IMG
                    + imagetextInfo.getImageId() + "_thumb.jpg");
            msgForward.setUrl(imagetextInfo.getUrl());
            msgForward.setDescription(imagetextInfo.getDescription());
            msgForward.setMessageId(imagetextInfo.getMessageId());
            msgForward.setImagetextType(imagetextInfo.getImagetextType());
            topic.messageForward = msgForward;
        }
        if (voiceInfo != null) {
            ImageInfo info = new ImageInfo(
                    voiceInfo.getFileId(), voiceInfo.getFileSize(),
                    voiceInfo.getThumbId(), voiceInfo.getThumbSize());
            // Voice gets only a file path ending in ".amr"; no thumbnail path is set.
            info.filePath = DirectoryBuilder.DIR_SOCIAL_IMG
                    + voiceInfo.getFileId() + ".amr";
            topic.voiceInfo = info;
        }
        if (location != null) {
            topic.location = location;
        } else {
            // Without a location an empty RCSLocation is set, so topic.location is never null
            // after parsing.
            topic.location = new RCSLocation();
        }
        // The topic is saved before the hook runs, so an override of onTopicParsed finds it
        // already in the store.
        SocialTopicInfoDAO.insertOrUpdateContent(CoreContext.getInstance().getContext().getContentResolver(), topic);
        onTopicParsed(topic);
    }

    /**
     * Does nothing by default; subclasses override it to act on each saved topic.
     */
    protected void onTopicParsed(SocialTopicInfo topic) {
    }

    @Override
    public void praiseParsed(int count, List<SocialPraiseEntity> list) {
        // Every praise in the list is inserted under mTopicId.
        for (SocialPraiseEntity entity : list)
            SocialCommentDAO.insertPraise(CoreContext.getInstance().getContext().getContentResolver(), mTopicId,
                    entity);
    }

    @Override
    public void commentParsed(long commentId, long from, long to, long dateTime, String content) {
        SocialComment comment = new SocialComment();
        comment.commentId = commentId;
        comment.from = from;
        comment.to = to;
        comment.dateTime = dateTime;
        comment.content = content;
        comment.topicId = mTopicId;
        // Comments fetched from the server are marked as read.
        comment.isRead = true;
        SocialCommentDAO.insert(CoreContext.getInstance().getContext()
                .getContentResolver(), comment);
    }
}
