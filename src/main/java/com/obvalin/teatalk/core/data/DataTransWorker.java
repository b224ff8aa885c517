/*
 * Tracks active file transfers in two maps keyed by file id, one for uploads and one for
 * downloads, and offers one append method per kind of content. Each append method builds a typed
 * entity and passes it to appendUpload or appendDownload. Those two ignore an id that is already
 * present; otherwise they attach the shared CinClient, store the entity and start it. Entries
 * leave the maps through removeDownload and removeUpload, stopDownload and stopUpload, or
 * onDisconnected, which empties the download map. receiveData routes incoming bytes to the
 * download registered under the given id.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.MessageImageText;
import com.obvalin.teatalk.model.chat.MessageImages;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.social.SocialTopicInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataTransWorker {

    /**
     * The key is the entity's getFileId value at append time; removeUpload and stopUpload look
     * entries up by that same key.
     */
    private HashMap<String, UploadBaseEntity> mUploadHash;
    private HashMap<String, DownloadBaseEntity> mDownloadHash;
    public static final int BATCH_COUNT = 5;

    public DataTransWorker() {
        mUploadHash = new HashMap<String, UploadBaseEntity>();
        mDownloadHash = new HashMap<String, DownloadBaseEntity>();
    }

    private void appendUpload(UploadBaseEntity uploadData) {
        // A second upload with an id already in the map is dropped without being started and
        // without telling the caller, so the first entity keeps the slot until it is removed.
        if (mUploadHash.containsKey(uploadData.getFileId())) {
            //exist
            return;
        } else {
            uploadData.setClient(CoreContext.getInstance().mCinClient);
            mUploadHash.put(uploadData.getFileId(), uploadData);
            uploadData.start();
        }
    }

    /**
     * The avatar tag serves as the file id, so two requests for the same tag collapse into one
     * download even if the user ids differ.
     */
    public void appendAvatarToDownload(long userId, String fileId) {
        DownloadAvatarEntity entity = new DownloadAvatarEntity(userId, fileId);
        appendDownload(entity);
    }

    public void appendDownload(DownloadBaseEntity downloadData) {
        if (mDownloadHash.containsKey(downloadData.getFileId())) {
            //exist
            return;
        } else {
            // setClient must come before startDownload, because startDownload can immediately call
            // sendRequest through the broker that setClient initialises with the client.
            downloadData.setClient(CoreContext.getInstance().mCinClient);
            mDownloadHash.put(downloadData.getFileId(), downloadData);
            // startDownload can finish synchronously: when the file on disk is already complete,
            // onFileDownloadOk calls removeDownload, so the entry just stored may be gone by the
            // time this returns.
            downloadData.startDownload();
        }
    }

    public void appendAvatarToUpload(String dataUri, String tag, String number) {
        // The argument order changes here: UploadAvatarEntity takes number before tag.
        UploadAvatarEntity entity = new UploadAvatarEntity(dataUri, number, tag);
        appendUpload(entity);
        
    }

    public void appendFavoriteMsgToDownload(MessageMultiple messageMultiple, int position){
        DownloadFavoriteMsgEntity entity = new DownloadFavoriteMsgEntity(messageMultiple, position);
        appendDownload(entity);
    }
    
    public void appendFavoriteImagesToDownload(int dataType, MessageImages data, int position) {
        DownloadFavoriteImagesEntity entity = new DownloadFavoriteImagesEntity(dataType, data, position);
        appendDownload(entity);
    }

    public void appendFavoriteImagesToUpload(int dataType, int messageType, int tagId,
            MessageImages data, String number, int position, UploadBaseEntity.UploadDelegate delegate) {
        UploadFavoriteImagesEntity entity = new UploadFavoriteImagesEntity(dataType, messageType, tagId, data, number, position, delegate);
        appendUpload(entity);
    }

    public void appendFavoriteMsgToUpload(int dataType, int messageType, MessageMultiple data,
            String number, int position, UploadBaseEntity.UploadDelegate delegate) {
        UploadFavoriteMsgEntity entity = new UploadFavoriteMsgEntity(dataType, messageType, data, number, position, delegate);
        appendUpload(entity);
    }
    
    public void appendMessageForwardToDownLoad(String fileId, MessageForward data, int sessionType){
        DownloadForwardEntity entity = new DownloadForwardEntity(fileId, data,sessionType);
        appendDownload(entity);
    }

    public void appendMessageForwardToSend(int messageSendType, int messageContentType, String tagId, MessageForward forward,String number){
        UploadPPMsgForwardEntity entity = new UploadPPMsgForwardEntity(messageSendType, messageContentType, tagId, forward, number);
        appendUpload(entity);
    }
    
    public void appendMessageImageTextToDownload(String tagId, MessageImageText data, int sessionType, int position){
        DownloadImageTextEntity entity = new DownloadImageTextEntity(tagId, data, sessionType, position);
        appendDownload(entity);
    }
    
    public void appendMessageMultiImageToDownload(String tagId, MessageImages data, int sessionType, int position){
        DownloadMsgMultiImgEntity entity = new DownloadMsgMultiImgEntity(tagId, data, sessionType, position);
        appendDownload(entity);
    }
    
    public void appendMessageMultiImageToSend(int messageSendType, int messageContentType, int tagId, String position,
            MessageImages data,String number){
        // The constructor takes tagId, content type and send type in that order, while this method
        // receives send type first; keep the mapping when editing either side.
        UploadMsgMultiImgEntity entity = new UploadMsgMultiImgEntity(tagId, messageContentType, messageSendType, position, data, number);
        appendUpload(entity);
    }
    
    public void appendMessageOutLinkToDownload(String tagId, MessageMultiple data, int sessionType){
        DownloadOutLinkEntity entity = new DownloadOutLinkEntity(tagId, data, sessionType, 0);
        appendDownload(entity);
    }
    
    public void appendMessageOutLinkToSend(int messageSendType, int messageContentType, int tagId, String position, 
            MessageMultiple data, String number){
        UploadOutLinkEntity entity = new UploadOutLinkEntity(tagId, messageContentType, messageSendType, position, data, number);
        appendUpload(entity);
    }
    
    public void appendMessageToDownload(String fileId, MessageMultiple data, int sessionType){
        DownloadMsgEntity entity = new DownloadMsgEntity(fileId, data, sessionType);
        appendDownload(entity);
    }

    public void appendMessageToSend(int messageSendType, int tagId, String position, MessageMultiple data, String number){
        UploadMsgEntity entity = new UploadMsgEntity(tagId, messageSendType, position, data, number);
        appendUpload(entity);
    }
    
    public void appendMessageUserDefinedTextToDownload(String tagId, MessageBase data, int sessionType, String position, int paramId, String paramValue){
        DownloadUserDefinedTextEntity entity = new DownloadUserDefinedTextEntity(tagId, data, sessionType, position, paramId, paramValue);
        appendDownload(entity);
    }

    /**
     * 社交下载
     */
    public void appendSocialCoverToDownload(long userId, String SocialToken, int tag) {
        DownloadSocialCoverEntity entity = new DownloadSocialCoverEntity(userId, SocialToken, tag);
        appendDownload(entity);
    }
    
    /**
     * 社交上传
     */
    public void appendSocialCoverToUpload(String string, int position, String imgPath) {
        UploadSocialCoverEntity entity = new UploadSocialCoverEntity(string, position, imgPath);
        appendUpload(entity);
    }
    
    /**
     * 社交下载
     */
    public void appendSocialImageToDownload(String cloudToken, int type,
            String fileName, int tag, String path) {
        DownloadSocialImageEntity entity = new DownloadSocialImageEntity(cloudToken, type,
                fileName, tag, path);
        appendDownload(entity);
    }
    
    /**
     * 社交下载
     */
    public void appendSocialThumbToDownload(SocialTopicInfo topicInfo, int tag) {
        DownloadSocialThumbEntity entity = new DownloadSocialThumbEntity(topicInfo, tag);
        appendDownload(entity);
    }
    
    /**
     * 社交上传
     */
    public void appendSocialTopicToUpload(SocialTopicInfo topicInfo, int position, int tag) {
        UploadSocialImageEntity entity = new UploadSocialImageEntity(topicInfo, position, tag);
        appendUpload(entity);
    }

//********************************************** Data Trans *********************************************
    
    public void onDisconnected() {
        Trace.T(mDownloadHash.size());
        // The values are copied into a new map before clearing, so each entity's onDisconnected
        // iterates a snapshot. Callbacks that reach back into the worker, such as removeDownload,
        // touch only the cleared map and not the collection being walked.
        Collection<DownloadBaseEntity> coll = new HashMap<String, DownloadBaseEntity>(mDownloadHash).values();
        mDownloadHash.clear();
        for (DownloadBaseEntity item : coll) {
            item.onDisconnected();
        }
    }

    public void receiveData(String fileId, byte[] data) {
        // Bytes for an id with no registered download, for example one already stopped or dropped
        // on disconnect, are discarded.
        DownloadBaseEntity download = mDownloadHash.get(fileId);
        if (download != null) {
            download.receiveData(data);
        }
    }

    public void removeDownload(String fileId) {
        mDownloadHash.remove(fileId);
    }

    public void removeUpload(String fileId) {
        mUploadHash.remove(fileId);
    }

    public void sendRequest(CinMessage request) {
        // The anonymous entity is used only as a sender: it is never stored in mDownloadHash, and
        // its onServerNotExist ignores the event. The cast requires request to be a CinRequest,
        // otherwise a ClassCastException is thrown.
        DownloadBaseEntity entity = new DownloadBaseEntity() {

            @Override
            public void onServerNotExist(String fileId) {
                //DO NOTHING
            }
        };
        Trace.T("mira sendgetfileurl request");
        entity.setClient(CoreContext.getInstance().mCinClient);
        entity.sendRequest((CinRequest) request);
        Trace.T("mira sendgetfileurl request："+request.toString());
    }

    public void stopDownload(String fileId) {
        // The entry is removed before the pause request is sent, so any data that still arrives
        // for this id is ignored by receiveData.
        DownloadBaseEntity entity = mDownloadHash.remove(fileId);
        if (entity != null) {
            entity.pause();
        }
    }

    public void stopUpload(String tagId) {
        // cancel(tagId) is called on every entry because each entity decides the match itself
        // rather than by map key; if several return true, only the key of the last one seen is
        // removed.
        Iterator<Map.Entry<String, UploadBaseEntity>> iterator = mUploadHash.entrySet().iterator();
        String cancelKey = null;
        while (iterator.hasNext()) {
            Map.Entry<String, UploadBaseEntity> entryItem = iterator.next();
            if (entryItem.getValue().cancel(tagId)) {
                cancelKey = entryItem.getKey();
            }
        }
        if (cancelKey != null) {
            mUploadHash.remove(cancelKey);
        }
    }

    public void appendEmoticonPackageToDownload(long packageId, String emoticonPackageInfo,
            int stickerVersion, boolean isDel) {
        // Works as a toggle keyed by the package info string. An active download with that key is
        // removed and paused; otherwise a new one is started unless isDel is set. For example, a
        // first call with isDel false starts the download, a second call with the same key pauses
        // it, and a delete request for a package that is not downloading does nothing.
        DownloadBaseEntity downloadData = mDownloadHash.remove(emoticonPackageInfo);
        if (downloadData != null) {
            downloadData.pause();
        } else {
            if (!isDel) {
                // Package downloads always use dataType 2 and a null number, and stickerVersion is
                // passed through in the downloadType slot.
                appendEmoticonToDownload(2, packageId,
                        emoticonPackageInfo, stickerVersion, null);
            }
        }
    }

    public void appendEmoticonToDownload(int dataType, long packageId, String emoticonId,
            int downloadType, String number) {
        DownloadEmticonEntity entity = new DownloadEmticonEntity(dataType, packageId, emoticonId, downloadType, number);
        appendDownload(entity);
    }

}
