/*
 * Routes messages from the app side to the social workers. When a message has no Event header, an
 * event code read from header 10 picks one of three local actions, all handed to the shared data
 * transfer worker: queue a cover upload, publish a stored topic, or queue an image download.
 * Otherwise the first byte of the Event value picks which broker worker sends the message on as a
 * request: contact, content, cover or list. Each dispatch builds a new worker, and that worker's
 * constructor registers it as its own listener.
 */
package com.obvalin.teatalk.core.worker.social;

import com.dalnetix.cinclient.brokers.social.SocialContentBroker;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.social.SocialTopicInfo;

public class SocialAidlHandler {

    public static final int EVENT_SET_COVER = 1;
    public static final int EVENT_SEND_TOPIC = 2;
    public static final int EVENT_DOWNLOAD_IMAGE = 3;
    public static final int EVENT_SEND_VIDEO = 4;

    /**
     * An event code with no matching case, or an Event key outside the listed values, is dropped
     * without any reply.
     */
    public void receive(CinMessage msg) {
        CinHeader cinEvent = msg.Event;
        if (cinEvent == null) {
            int event = (int) msg.getHeader((byte) 10).getInt64();
            switch (event) {
                case EVENT_SET_COVER:
                    // Headers 7, 22 and 5 are read without null checks, so a message for this
                    // event must carry all three or the call throws.
                    String path = msg.getHeader((byte) 7).getString();
                    int coverIndex = (int) msg.getHeader((byte) 22).getInt64();
                    String timeBgId = msg.getHeader((byte) 5).getString();
                    CoreContext
                            .getInstance().mCoreDispatcher.getDataTransWorker()
                            .appendSocialCoverToUpload(timeBgId, coverIndex, path);
                    break;
                case EVENT_SEND_TOPIC:
                    String localId = msg.getHeader((byte) 5).getString();
                    // The topic is loaded from the local store by its local id, and publishing
                    // works from that stored copy rather than from data in the message.
                    SocialTopicInfo topic = SocialTopicInfoDAO.get(CoreContext.getInstance()
                            .getContext().getContentResolver(), localId, true);
                    // 直接将图片上传完再发消息
                    if (topic.imageInfos != null && !topic.imageInfos.isEmpty()) {
                        // Attachment kinds are checked in a fixed order: images, video, voice,
                        // then forwarded message. Only the first one present is uploaded, so a
                        // topic with both images and video takes the image path.
                        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                                .appendSocialTopicToUpload(topic, 0, 1);
                    } else if (topic.videoInfo != null) {
                        // Video queues two uploads for the same topic, with different final
                        // arguments, before anything is published.
                        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                                .appendSocialTopicToUpload(topic, -1, 6);
                        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                                .appendSocialTopicToUpload(topic, -1, 4);
                    } else if (topic.voiceInfo != null) {
                        // -2协议上传音频文件
                        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                                .appendSocialTopicToUpload(topic, -2, 5);
                    } else if (topic.messageForward != null) {
                        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                                .appendSocialTopicToUpload(topic, -3, 7);
                    } else {
                        // With no attachment the topic is published at once. localId travels as
                        // the request's state object and returns to
                        // SocialContentWorker.onPublishOk as its obj argument, where it locates
                        // the stored row to update.
                        new SocialContentWorker().sendRequestWithObj(
                                SocialContentBroker.publishTopic(topic.visibleType, topic.atUserIds,
                                        topic.getRequestBodys()), localId);
                    }
                    break;
                case EVENT_DOWNLOAD_IMAGE:
                    String timeBgid = msg.getHeader((byte) 5).getString();
                    // Header 22 is optional here and falls back to 0, while headers 5, 7, 18 and
                    // 19 are still required.
                    int funtype = msg.getHeader((byte) 22) != null ? (int) msg
                            .getHeader((byte) 22).getInt64() : 0;
                    String fileId = msg.getHeader((byte) 7).getString();
                    String filePath = msg.getHeader((byte) 18).getString();
                    int fileSize = (int) msg.getHeader((byte) 19).getInt64();
                    CoreContext
                            .getInstance().mCoreDispatcher.getDataTransWorker()
                            .appendSocialImageToDownload(timeBgid, funtype, fileId, fileSize,
                                    filePath);
                    break;
            }
            return;
        }
        byte key = cinEvent.getValue()[0];
        switch (key) {
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
                SocialContactWorker contactWorker = new SocialContactWorker();
                // The cast assumes that any message carrying an Event header is a CinRequest;
                // anything else throws ClassCastException here.
                contactWorker.sendRequest((CinRequest) msg);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                SocialContentWorker contentWorker = new SocialContentWorker();
                contentWorker.sendRequest((CinRequest) msg);
                break;
            case 9:
            case 10:
                SocialCoverWorker coverWorker = new SocialCoverWorker();
                coverWorker.sendRequest((CinRequest) msg);
                break;
            case 7:
            case 8:
                SocialListWorker listWorker = new SocialListWorker();
                listWorker.sendRequest((CinRequest) msg);
                break;
        }
    }
}
