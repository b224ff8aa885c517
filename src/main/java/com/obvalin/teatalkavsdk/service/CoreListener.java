package com.obvalin.teatalkavsdk.service;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalnetix.cinclient.entity.PublicEntity;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.DeptInfor;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.EnterpriseInfo;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.simpl.core.tasks.TaskResult;
import com.obvalin.teatalk.model.ActiveRegion;
import com.obvalin.teatalk.model.EmoticonPackageBean;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.OrganizeNotify;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.model.SearchResultInfo;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionTheme;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.NotificationBuilder;
import com.obvalin.teatalkavsdk.SocialNotificationBuilder;

import java.util.List;
import java.util.Map;

/**
 * UI process to core process interface (AIDL). The core's CoreDispatcher implements the Stub; the
 * UI's MainAidlManager calls it.
 */
public interface CoreListener extends IInterface {

    abstract class Stub extends Binder implements CoreListener {
        private static final String DESCRIPTOR = "com.obvalin.teatalkavsdk.service.CoreListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CoreListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CoreListener) {
                return (CoreListener) local;
            }
            return BinderCodec.proxy(CoreListener.class, DESCRIPTOR, obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return BinderCodec.onTransact(this, CoreListener.class, DESCRIPTOR, code, data, reply)
                    || super.onTransact(code, data, reply, flags);
        }
    }

    void showSessionSessionDAO(String sessionId, String tag) throws RemoteException;
    void mainToCore(byte protocol, int event, byte[] body) throws RemoteException;
    void setChannelID(String channel) throws RemoteException;
    void setOppenID(String oppen) throws RemoteException;
    void setNetworkState(byte val) throws RemoteException;
    void setTip(boolean isSimpl) throws RemoteException;
    void setSoundOpen(boolean open) throws RemoteException;
    void setVibrateOpen(boolean open) throws RemoteException;
    void setLogOpen(boolean open) throws RemoteException;
    void setNotificationBuilder(NotificationBuilder nb) throws RemoteException;
    void setSocialNotificationBuilder(SocialNotificationBuilder nb) throws RemoteException;
    void updateIDNumberPair(long[] ids, String[] numbers) throws RemoteException;
    void syncFavoriteMsg() throws RemoteException;
    void refreshServerFavorList() throws RemoteException;
    void downloadFavoriteMsg(long serverKey, int pageSize) throws RemoteException;
    boolean setNotificationCenter(String caller, int notiId) throws RemoteException;
    boolean putNotificationCenterParams(String token, Bundle params) throws RemoteException;
    void inform() throws RemoteException;
    void setClientProcessName(String name) throws RemoteException;
    void initSmileyResources(int[] ids, int array) throws RemoteException;
    void checkNav() throws RemoteException;
    void insertSessionThemeDAO(ContentValues values, long userid) throws RemoteException;
    void deleteTableSessionManager(String sessionId) throws RemoteException;
    SessionTheme getSessionThemeByUserId(long userId) throws RemoteException;
    void simpleRequest(String clazz, String method, byte[] request, IRequestResultInterface result) throws RemoteException;
    void stopServices() throws RemoteException;
    void initStatusMyEmotionPackageDAO() throws RemoteException;
    void initUserDB(long userId) throws RemoteException;
    void getOfflineMsgWithParam(boolean emailNotification, long userId, long publicId, int messageVersion, int mode) throws RemoteException;
    void getSinglePublicOfflineMsgWithParam(long robotId, boolean isAutoSync) throws RemoteException;
    String GetSetting(Uri uri, String key) throws RemoteException;
    void LoadSocial(long topicId, TaskResult result) throws RemoteException;
    void LoadSocialList(long userId, long topicId, TaskResult result) throws RemoteException;
    void MessageDAOdelete(String sessionId) throws RemoteException;
    void PutSettingDAO(Uri uri, String key, String value) throws RemoteException;
    void RefreshSocialList(long userId, long lastId, int count, TaskResult result) throws RemoteException;
    void RefreshSocialListDir(long userId, long lastId, int count, TaskResult result) throws RemoteException;
    void TakeCard(long userId, long version, TaskResult result) throws RemoteException;
    void TakeFile(String path, long size, String fileId, TaskResult result) throws RemoteException;
    void TakeFiles(String[] paths, long[] sizes, String[] fileIds, String token, TaskResult result) throws RemoteException;
    void bulkInsertEmoticon(List<EmoticonBean> emoticons) throws RemoteException;
    void clearAtMeMessage(String sessionId) throws RemoteException;
    void deleteAllEmoticonPackages(Uri uri) throws RemoteException;
    void deleteDraftMessageDAO(String sessionId) throws RemoteException;
    void deleteEmoticonPackage(long packageId, Uri uri) throws RemoteException;
    void deleteEmoticons(List<EmoticonBean> emoticons, Uri uri) throws RemoteException;
    void deleteEmoticonsOfPackage(long packageId) throws RemoteException;
    void deleteFavoriteMsg(String id) throws RemoteException;
    void deleteFromCollect(String id) throws RemoteException;
    void deleteJustChangeIsDelete(String sessionId, String messageId) throws RemoteException;
    void deleteMessage(String sessionId, String messageId) throws RemoteException;
    void deleteNotify(long id) throws RemoteException;
    void deleteOrganizeNotifyOrganizeNotifyDAO(String selection, String[] selectionArgs) throws RemoteException;
    void deleteSCNDAO(String id) throws RemoteException;
    void deleteSTIDAO(String id) throws RemoteException;
    void deleteSessionDAO(String selection, String arg) throws RemoteException;
    void fastDeleteTopicsSocialNotificationsDAO(long[] topicIds) throws RemoteException;
    void findBaseComment(long topicId, long commentId, List<SocialComment> comments, List<SocialPraise> praises) throws RemoteException;
    ContentValues findMessageMessageDAO(String sessionId, String messageId) throws RemoteException;
    List<String> getAllContactFavorContactDAO() throws RemoteException;
    List<TContact> getAllDataRCSContactDataDAO() throws RemoteException;
    List<view_pair> getAllEnterpriseEmpChat(boolean isDept, List<AlphaSection> sections) throws RemoteException;
    List<view_pair> getAllEnterpriseEmpWithoutLine(boolean isDept) throws RemoteException;
    long[] getAllIdsSocialContactDAO() throws RemoteException;
    ContentValues[] getAllSessionMessage(String sessionId) throws RemoteException;
    int getAllSessionMessageCount(String sessionId) throws RemoteException;
    List<SocialContactNotify> getAllSocialContactNotify() throws RemoteException;
    long[] getAllUserIdGroupMappingDAO() throws RemoteException;
    long[] getAllUserIdOrganizeMappingDAO() throws RemoteException;
    EmoticonBean getCollectEmoticon(String id) throws RemoteException;
    List<SocialComment> getComments(String selection, String[] selectionArgs, String sortOrder) throws RemoteException;
    byte getConnectState() throws RemoteException;
    List getContactIdsPhoneBookMappingDAO(String number) throws RemoteException;
    PublicEntity getCurrentPublic() throws RemoteException;
    List<TContact> getDataByContactId(long contactId) throws RemoteException;
    List<TContact> getDataByDummyUserIdMobile(List userIds, List<String> mobiles) throws RemoteException;
    List<TContact> getDataByMobileNum(String mobileNum) throws RemoteException;
    List<TContact> getDataByUserId(long userId) throws RemoteException;
    List<TContact> getDataByUserIds(List userIds) throws RemoteException;
    ContentValues getDraftMessage(String sessionId) throws RemoteException;
    List<ContentValues> getDraftTopicsSocialTopicInfoDAO(long limitTime) throws RemoteException;
    EmoticonBean getEmoticon(String id) throws RemoteException;
    Map<String, EmoticonBean> getEmoticonByPackageId(long packageId) throws RemoteException;
    EmoticonPackageBean getEmoticonPackage(long packageId, Uri uri) throws RemoteException;
    String getEmoticonPackageTabIconPath(long packageId) throws RemoteException;
    List<EmoticonPackageBean> getEmoticonPackages(Uri uri) throws RemoteException;
    List<EmoticonBean> getEmoticons(Uri uri) throws RemoteException;
    TContact getEmployerById(long userId) throws RemoteException;
    List<view_pair> getEntEmployeesBySearchKey(boolean isDept, String searchKey, List<AlphaSection> sections, boolean bNickName) throws RemoteException;
    EnterpriseInfo getEnterpriseByUserId(long userId) throws RemoteException;
    boolean getFavoriteSync() throws RemoteException;
    List<PublicEntity> getFocusPublicList() throws RemoteException;
    RCSGroup getGroupGroupDAO(String selection, String[] selectionArgs) throws RemoteException;
    int getGroupMemberCountGroupMappingDAO(long groupId) throws RemoteException;
    long[] getGroupMemberUserIdGroupMappingDAO(long groupId) throws RemoteException;
    List<RCSGroup> getGroupsGroupDAO(String selection, String[] selectionArgs) throws RemoteException;
    Map<Long, Boolean> getHistoryFlag() throws RemoteException;
    long[] getInvitingIDsSocialInviteDAO() throws RemoteException;
    ContentValues getLastMessage(String sessionId) throws RemoteException;
    List<FavoriteMsgInfo> getListNoParseFavoriteMsgDAO(long userId) throws RemoteException;
    List<FavoriteMsgInfo> getListNoParseFavoriteMsgDAO2(long userId, int offset, int count) throws RemoteException;
    List<FavoriteMsgInfo> getListNoParseServerFavoriteMsgDAO2(long userId, int offset, int count) throws RemoteException;
    long getMaxLocalSequenceMessageDAO(String sessionId) throws RemoteException;
    long getMaxSequence(long sessionId) throws RemoteException;
    int getMessageCount(String sessionId) throws RemoteException;
    int getMessageCountTwo(String sessionId, boolean includeDeleted) throws RemoteException;
    long getMessageSequence(String sessionId, String messageId) throws RemoteException;
    int getMessageStatusSessionInfoDAO(long sessionId) throws RemoteException;
    List<ContentValues> getMultipleMessage(long startSeq) throws RemoteException;
    int getOrganizeMemberCountOrganizeMappingDAO(long organizeId) throws RemoteException;
    long[] getOrganizeMemberUserIdOrganizeMappingDAO(long organizeId) throws RemoteException;
    OrganizeNotify getOrganizeNotifyOrganizeNotifyDAO(String selection, String[] selectionArgs) throws RemoteException;
    List<OrganizeNotify> getOrganizeNotifysOrganizeNotifyDAO(String selection, String[] selectionArgs) throws RemoteException;
    Organize getOrganizeOrganizeDAO(String selection, String[] selectionArgs) throws RemoteException;
    List<Organize> getOrganizesOrganizeDAO(String selection, String[] selectionArgs) throws RemoteException;
    DeptInfor getParentDetp(long deptId) throws RemoteException;
    List<ContentValues> getPersonSessionMessageContents(String sessionId, String personId, String order) throws RemoteException;
    List<ContentValues> getPersonSessionMessageContentsByPagingQuery(String sessionId, String personId, String order, int offset, int count) throws RemoteException;
    String getPingYin(String text) throws RemoteException;
    ContentValues getRobotOrPublicSessionMap(int sessionType) throws RemoteException;
    List<PublicEntity> getSearchPublicList() throws RemoteException;
    RCSSession getSession(String selection, String[] selectionArgs, boolean withInfo) throws RemoteException;
    List<ContentValues> getSessionFileMessageContents(String sessionId, String order) throws RemoteException;
    List<ContentValues> getSessionFileMessageContentsByPagingQuery(String sessionId, String order, int offset, int count) throws RemoteException;
    List<ContentValues> getSessionImageMessageContents(String sessionId, String order) throws RemoteException;
    List<ContentValues> getSessionImageMessageContentsByPagingQuery(String sessionId, String order, int offset, int count) throws RemoteException;
    ContentValues[] getSessionLateMessage(String sessionId, String messageId, int count, long sequence) throws RemoteException;
    ContentValues[] getSessionMessage(String sessionId, String messageId, int count, long sequence) throws RemoteException;
    ContentValues[] getSessionMessageByCount(String sessionId, int count) throws RemoteException;
    List<ContentValues> getSessionMessageByDateContents(String sessionId, String date, String order) throws RemoteException;
    List<ContentValues> getSessionMessageByDateContentsByPagingQuery(String sessionId, String date, String order, int offset, int count) throws RemoteException;
    RCSSession[] getSessionsSessionDAO(String selection, String[] selectionArgs) throws RemoteException;
    SocialContact getSocialContactDAO(long userId) throws RemoteException;
    List<SocialPraise> getSocialPraiseMap(long topicId) throws RemoteException;
    long[] getTagByUserId(long userId) throws RemoteException;
    int getTagMemberCountTagMappingDao(long tagId) throws RemoteException;
    long[] getTagMemeberUserIdTagMappingDao(long tagId) throws RemoteException;
    RCSTag getTagTagDAO(String selection, String[] selectionArgs) throws RemoteException;
    List<RCSTag> getTagsTagDAO(String selection, String[] selectionArgs) throws RemoteException;
    List<SocialTopic> getTopicsSocialTopicDAO(long max) throws RemoteException;
    int getUnreadCommentCount() throws RemoteException;
    List<ContentValues> getUnreadCommentsPacked(boolean unreadOnly) throws RemoteException;
    List<ContentValues> getUnreadCommentsPackedNotify(boolean unreadOnly) throws RemoteException;
    int getUnreadCountSessionInfoDAO(long sessionId) throws RemoteException;
    int getUnreadMessageCountMessageDAO(String sessionId) throws RemoteException;
    boolean getUnreadMessageCountMessageDAOWithAt(String sessionId) throws RemoteException;
    int getUnreadNotifyCount() throws RemoteException;
    FavoriteMsgInfo getWithBlob(String messageId, long ownerId) throws RemoteException;
    void insertEmoticon(EmoticonBean bean, Uri uri) throws RemoteException;
    boolean insertEmoticonPackage(EmoticonPackageBean bean, Uri uri) throws RemoteException;
    void insertFavoriteMsgDAO(ContentValues values) throws RemoteException;
    void insertMessageDAO(String sessionId, ContentValues values) throws RemoteException;
    void insertSTIDAO(ContentValues values) throws RemoteException;
    void insertSessionDAO(RCSSession session) throws RemoteException;
    void insertUserAccountDAO(UserAccount account) throws RemoteException;
    List<view_pair> loadChildrenNodes(long parentId, boolean isDept) throws RemoteException;
    List<view_pair> loadRootNodeList() throws RemoteException;
    void navSetted() throws RemoteException;
    void onSysContactChange() throws RemoteException;
    UserAccount readActiveUser() throws RemoteException;
    void readAll() throws RemoteException;
    void readAllSCDAO() throws RemoteException;
    void readMessage(String sessionId, String messageId) throws RemoteException;
    void readMessageDAO(String sessionId) throws RemoteException;
    void registerListener(MainListener listener) throws RemoteException;
    void resetStatusEmoticonDAO() throws RemoteException;
    void resetStatusMessageDAO(String sessionId) throws RemoteException;
    List<SearchResultInfo> searchGroup(String key) throws RemoteException;
    List<SearchResultInfo> searchOrganize(String key) throws RemoteException;
    void upDataOrganizeNotifyIsReadDAO(long id) throws RemoteException;
    void updateBuriedPoint(String apis, long userId, long moduleId, long submoduleId, long functionId, int type, long systemId, long clickCount, String description) throws RemoteException;
    int updateEmoticon(EmoticonBean bean, Uri uri) throws RemoteException;
    void updateEmoticonPackage(EmoticonPackageBean bean, Uri uri) throws RemoteException;
    void updateEnabled(String regionId) throws RemoteException;
    void updateEnabledByList(ActiveRegion[] regions) throws RemoteException;
    void updateMessageArrivedStatus(String sessionId, long sequence) throws RemoteException;
    int updateMessageDAO(ContentValues values, String sessionId) throws RemoteException;
    void updateMessageReadStatusMessageDAO(String sessionId) throws RemoteException;
    void updateNotEnabled() throws RemoteException;
    boolean updatePublic(PublicEntity entity) throws RemoteException;
    void updateReadMessageStatus(String sessionId, long sequence) throws RemoteException;
    int updateSCNDAO(SocialContactNotify notify) throws RemoteException;
    void updateSessionDAO(RCSSession session) throws RemoteException;
    void updateStatusFavoriteMsgDAO(String id, int status) throws RemoteException;
    void updateStatusSessionInfoDAO(long sessionId, int status) throws RemoteException;
    void updateStatusUserAccountDAO() throws RemoteException;
    void updateUnreadCountSessionInfoDAO(long sessionId, int count) throws RemoteException;
}
