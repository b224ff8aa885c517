/*
 * Gives app code one entry point for contacts: sync settings, avatar and profile-card uploads,
 * card fetches, local lookups, portraits, favourites, the block list and SMS invites. A single
 * instance is created by initialize() and reached through inst(). Most methods read from or write
 * to the RCSAppContext singleton: its settings, contact manager and self contact, and its AIDL
 * manager, which sends CinRequest messages built by the broker classes. Card fetches, SMS invites
 * and number lookups are asynchronous. Their helper classes register an SDKReceiver before sending
 * a request, then unregister and call the caller's delegate once a matching notification arrives.
 */
package com.obvalin.teatalkavsdk;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.ContactBroker;
import com.dalnetix.cinclient.brokers.PowerBroker;
import com.dalnetix.cinclient.brokers.ServiceBroker;
import com.dalnetix.cinclient.entity.BlackContactEntity;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.cache.image.ImageDataRCS;
import com.obvalin.teatalk.cache.image.ImageLoaderDelegate;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.model.sync.TContact;

import com.galvenex.xyzw.utils.AppLogger;
import app.bitmaps.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 通讯录模块，提供通讯录访问、名片和黑名单管理功能
 */
public class Contacts {

    /** 女性 */
    public static final int GENDER_FEMALE = 0;
    /** 男性 */
    public static final int GENDER_MALE = 1;

    /** 默认EXPRESSION */
    public static final int EXPRESSION_ID_NONE = 20;
    /** 来找我聊天吧 */
    public static final int EXPRESSION_ID_TALKTOME = 1;
    /** 乖乖的我  */
    public static final int EXPRESSION_ID_NOUGHTY = 2;
    /** 忙碌的我  */
    public static final int EXPRESSION_ID_BUSY = 3;
    /** 激动中 */
    public static final int EXPRESSION_ID_EXCITTING = 4;
    /** 喜滋滋 */
    public static final int EXPRESSION_ID_HAPPY = 5;
    /** 伤心中 */
    public static final int EXPRESSION_ID_SAD = 6;
    /** 郁闷中 */
    public static final int EXPRESSION_ID_POOR = 7;
    /** 无聊啊 */
    public static final int EXPRESSION_ID_BORED = 8;
    /** 疯了吧 */
    public static final int EXPRESSION_ID_CRAZY = 9;
    /** 累死了 */
    public static final int EXPRESSION_ID_TIRED = 10;
    /** 无名火 */
    public static final int EXPRESSION_ID_ANGRY = 11;
    /** 哭泣中 */
    public static final int EXPRESSION_ID_CRY = 12;
    /** 好满足 */
    public static final int EXPRESSION_ID_COMPLACENT = 13;
    /** 嗝病中 */
    public static final int EXPRESSION_ID_SICK = 14;
    /** 害羞中 */
    public static final int EXPRESSION_ID_SHY = 15;
    /** 偷笑中 */
    public static final int EXPRESSION_ID_TITTER = 16;
    /** 呸！ */
    public static final int EXPRESSION_ID_BOO = 17;
    /** 拼死拼活 */
    public static final int EXPRESSION_ID_STRUGGLE = 18;
    /** 好想你 */
    public static final int EXPRESSION_ID_MISSYOU = 19;

    /**
     * Holds the single instance. It stays null until initialize() runs, so inst() returns null
     * before that.
     */
    private static Contacts gContacts;

    private Contacts() {
    }

    protected static void initialize() {
        // Each call replaces any earlier instance. Callers reach the object only through inst().
        gContacts = new Contacts();
    }

    public static Contacts inst() {
        return gContacts;
    }

    /**
     设置是否开启同步通讯录功能
     @param isOpen 是否开启同步通讯录
     @return 返回用户设定结果
     */
    public boolean setSyncContactSetting(boolean isOpen) {
        // Writes the flag into the user setting and returns the argument. The result reports what
        // was requested, not a value read back from storage.
        RCSAppContext.getInstance().getSettingManager().getUserSetting().setSyncContactSetting(isOpen);
        return isOpen;
    }

    /**
     获取是否同步通讯录的当前设定
     @return 返回当前设定值
     */
    public boolean getSyncContactSetting() {
        return RCSAppContext.getInstance().getSettingManager().getUserSetting().isSyncContactOpen();
    }

    /**
     上传新头像fileUri

     @param fileUri 头像文件的URI，在SDK里面压成70的jpeg格式

     @return 是否发出上传请求
     */
    public boolean upload_avatar(Uri fileUri) {
        // A null URI fails at once. A URI that cannot be decoded into a bitmap also returns false,
        // before any file is created.
        if (fileUri == null) {
            Trace.F("参数错误");
            return false;
        }
        final Bitmap src = BitmapUtils.decodeBitmap(RCSAppContext.getInstance().getContext(),
                fileUri);
        if (src == null) {
            Trace.F("路径错误 " + fileUri.toString());
            return false;
        }

        // One fresh hex UUID names both the full image and its thumbnail. The self contact's user
        // id chooses the directory, so the self contact must already be set. The last flag of
        // getAvatarFullFileName selects the thumbnail path.
        final String photo_name = CinHelper.getHexUUID();
        final String filePath = DirectoryBuilder.getAvatarFullFileName(
                RCSAppContext.getInstance().getSelfContact().getUserId(), photo_name, false);
        File f = new File(filePath);
        try {
            FileOutputStream fOut;
            fOut = new FileOutputStream(f);
            try {
                // Writes JPEG at quality 70. The stream is flushed only when compression succeeds,
                // but the finally block closes it either way. The source bitmap is recycled only
                // after the write has finished.
                if (src.compress(Bitmap.CompressFormat.JPEG, 70, fOut)) {
                    fOut.flush();
                }
            } finally {
                fOut.close();
            }
            src.recycle();
        } catch (Exception e) {
            // Any failure while opening or writing the file aborts the upload with false, so no
            // request is sent.
            e.printStackTrace();
            return false;
        }

        // 生成thumb
        final String thumbPath = DirectoryBuilder.getAvatarFullFileName(
                RCSAppContext.getInstance().getSelfContact().getUserId(), photo_name, true);
        // The thumbnail is built from the file just written, with its path parsed as a URI. The
        // in-memory bitmap cannot be used because it was recycled above.
        boolean ret = createThumbImage(Uri.parse(filePath), thumbPath);
        if (!ret) {
            Trace.F("创建thumb错误 " + thumbPath);
            return false;
        }
        Trace.F("send request");
        // The upload is handed to the AIDL manager only after both files exist. True means the
        // request was issued, not that the server accepted it.
        RCSAppContext.getInstance().getAidlManager().uploadAvatar(photo_name, filePath, thumbPath);
        return true;
    }

    private Bitmap createImage(Uri imagePath, int imageQuality, int min, int factor) {
        // Loads compressed bytes using min * factor as the size hint. The thumbnail path passes
        // 180 and 180, giving 32400. Null or empty bytes yield null, which the caller treats as a
        // failed thumbnail.
        final byte[] bytes = BitmapUtils.loadCompressedBytes(RCSAppContext.getInstance().getContext(),
                imagePath,
                min * factor);
        if (bytes == null || bytes.length <= 0)
            return null;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private boolean createThumbImage(Uri uri, String path) {
        // Builds the thumbnail with the 180 by 180 hint, writes it to path, then recycles the
        // bitmap whether or not the save worked. The result is false if either step fails.
        Bitmap b = createImage(uri, 80, PORTRAIT_THUMB_SIZE, PORTRAIT_THUMB_SIZE);
        boolean ret = false;
        if (b != null) {
            ret = saveImage(b, path);
            b.recycle();
        } else
            Trace.F("failed to create portrait thumb from origin image :" + uri.toString());
        return ret;
    }

    private boolean saveImage(Bitmap bmp, final String path) {
        // Writes JPEG at quality 70. Returns true only when compression reports success and the
        // stream closes without an exception. File and I/O errors are printed and give false.
        final File f = new File(path);
        try {
            FileOutputStream fOut;
            fOut = new FileOutputStream(f);
            boolean compressed;
            try {
                compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
                if (compressed) {
                    fOut.flush();
                }
            } finally {
                fOut.close();
            }
            if (!compressed)
                return false;
            Trace.F("sava image : path = " + path);
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Edge length fed to createImage as both min and factor when making the portrait thumbnail.
     */
    private final int PORTRAIT_THUMB_SIZE = 180; // 缩略图长宽

    private final int PORTRAIT_COMPRESS_QUALITY = 80; // 头像压缩比

    /** 上传个人属性  */
    public void upload_personal_data(final String nickName, final String signature, final int gender,
                                     final int ageGroup) {
        Trace.F(nickName + " " + signature + " " + gender + " " + ageGroup);

        // Age group values above 1 are clamped to 1. For example, 3 becomes 1, while 0 and
        // negative values pass through unchanged.
        int age = ageGroup;
        if (age > 1)
            age = 1;
        // Fills only nickname, signature, age and gender. Every other card field is null and the
        // long field is 0L. The message is sent only if the broker returns a request.
        CinRequest card = CardBroker.updateCard(
                nickName,
                signature,
                age,
                gender,
                null, null, null, null, null, null, null, null, 0L, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null);
        if (card != null)
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(card);
    }

    /** 上传个人属性  */
    public void upload_personal_data(final String nickName, final String signature, final int gender,
                                     final int ageGroup,
                                     final String dataA,
                                     final String dataB, final String dataC) {
        Trace.F(nickName + " " + signature + " " + gender + " " + ageGroup);

        // Uses the same clamp as the shorter overload, so ageGroup 5 is sent as 1.
        int age = ageGroup;
        if (age > 1)
            age = 1;
        // dataA, dataB and dataC fill the first three extra slots. The rest stay null, with 0L in
        // the long slot.
        CinRequest card = CardBroker.updateCard(
                nickName,
                signature,
                age,
                gender,
                dataA, dataB, dataC, null, null, null, null, null, 0L, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null);
        if (card != null)
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(card);
    }

    /** 上传个人属性  */
    public void upload_personal_data(final String nickName, final String signature, final int gender,
                                     final int ageGroup,
                                     final String dataA,
                                     final String dataB, final String dataC, final String dataD,
                                     final String dataE, final String dataF, final String dataG,
                                     final String dataH, final long dataI, final String dataJ,
                                     final String dataK, final String dataL, final String dataM,
                                     final String dataN, final String dataO, final String dataP,
                                     final String dataQ, final String dataR, final String dataS, final String dataT,
                                     final String dataU, final String dataV, final String dataW) {
        Trace.F(nickName + " " + signature + " " + gender + " " + ageGroup);

        // Applies the same age clamp, then forwards every argument by position. The order dataA
        // through dataW must match the broker's parameter order.
        int age = ageGroup;
        if (age > 1)
            age = 1;
        CinRequest card = CardBroker.updateCard(
                nickName,
                signature,
                age,
                gender,
                dataA, dataB, dataC, dataD, dataE, dataF, dataG,
                dataH, dataI, dataJ,
                dataK, dataL, dataM,
                dataN, dataO, dataP,
                dataQ, dataR, dataS, dataT,
                dataU, dataV, dataW);
        if (card != null)
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(card);
    }

    /**
     更新私密属性

     @param data 私密属性数据
     */
    public void upload_personal_private(String data) {
        // Unlike the personal-data overloads, this passes null name and signature, -1 for age and
        // gender, and -1L for the long field. data goes into the slot that receives dataQ in the
        // full overload.
        CinRequest card = CardBroker.updateCard(
                null, null, -1, -1,
                null, null, null, null, null, null, null,
                null, -1L, null, null, null, null, null, null,
                null, data,
                null, null, null, null, null, null);
        if (card != null)
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(card);

    }

    /** 获取自己名片 */
    public TContact get_personal_card() {
        // Returns the self contact held by the application context. It can be null before one has
        // been set.
        return RCSAppContext.getInstance().getSelfContact();
    }

    /** 设置自己名片 */
    public void setSelfContact(TContact _TContact) {
        // A null argument is ignored, so the current self contact is kept.
        if (_TContact != null)
            RCSAppContext.getInstance().setSelfContact(_TContact);
    }

    /**
     * Callback for card fetches. Every fetch method in this class passes 0 to onFailed.
     */
    public interface GetCardResult {

        /** 成功取得名片 */
        void onCard(TContact card);

        /** 取名片失败 */
        void onFailed(int error);
    }

    /**
     * Like GetCardResult, except onCard also receives whether the fetch reported a changed card.
     */
    public interface GetCardOnlineResult {

        /** 成功取得名片 */
        void onCard(TContact card, boolean isChanged);

        /** 取名片失败 */
        void onFailed(int error);
    }

    /**
     根据手机号向服务器提取名片

     @param phoneNum 手机号
     @param delegate 结果通知

     @return 如果请求发出，返回true. 否则表示名片不存在，或者参数错误
     */
    private boolean fetch_contact_detail(String phoneNum, final GetCardResult delegate) {
        // A null or empty number returns false without sending any request.
        if (phoneNum == null || phoneNum.isEmpty())
            return false;

        List<TContact> contacts = RCSAppContext.getInstance().getContactManager()
                .getContactsByPhoneNumber(phoneNum);
        if (contacts == null || contacts.isEmpty()) {
            Trace.F("该号码联系人不存在");
            return false;
        }

        // 取最后一个有用户ID的联系人
        TContact contact = null;
        // The loop keeps overwriting contact, so the last entry with a nonzero user id wins. For
        // ids 0, 5 and 7 in that order, it picks 7.
        for (TContact item : contacts) {
            if (item.getUserId() != 0)
                contact = item;
        }
        if (contact == null) {
            Trace.F("该号码在服务器不存在");
            return false;
        }

        // Sends the contact's stored version with the request. The result callback ignores
        // isRefresh.
        new TakeCardRequest(contact.getUserId(), contact.getVersion()) {

            @Override
            public void onCardResult(boolean success, long userId, boolean isRefresh) {
                if (success) {
                    TContact card = null;
                    final RCSAppContext instance = RCSAppContext.getInstance();
                    // Checks the self contact first because it is held apart from the contact
                    // manager. If the manager is null the lookup is skipped, which leads to
                    // onFailed(0).
                    if (instance.getSelfContact() != null
                            && instance.getSelfContact().getUserId() == userId)
                        card = instance.getSelfContact();
                    else if (instance.getContactManager() != null)
                        card = instance.getContactManager()
                                .getContactByUserId(userId);

                    if (card != null) {
                        delegate.onCard(card);
                    } else
                        delegate.onFailed(0);
                } else {
                    delegate.onFailed(0);
                }

            }
        }.request();

        return true;
    }

    /**
     向服务器提取名片(用于显示详细信息，头像大图等)

     @param contact 请求的名片
     @param delegate 结果通知

     @return 如果请求发出，返回true. 否则表示名片不存在，或者参数错误
     */
    public boolean fetch_contact_detail(TContact contact, final GetCardResult delegate) {
        // A null contact, or one whose user id is 0, returns false and the delegate is never
        // called.
        if (contact == null) {
            Trace.F("参数错误");
            return false;
        }

        if (contact.getUserId() == 0) {
            Trace.F("ID不存在 " + contact.getDisplayName());
            return false;
        }

        // Sends the contact's cached version. On success the card is re-read locally, self contact
        // first and then the contact manager. A card missing from both still gets onFailed(0).
        new TakeCardRequest(contact.getUserId(), contact.getVersion()) {

            @Override
            public void onCardResult(boolean success, long userId, boolean isRefresh) {
                if (success) {
                    TContact contact = null;
                    final RCSAppContext instance = RCSAppContext.getInstance();
                    if (instance.getSelfContact() != null
                            && instance.getSelfContact().getUserId() == userId)
                        contact = instance.getSelfContact();
                    else
                        contact = instance.getContactManager()
                                .getContactByUserId(userId);

                    if (contact != null) {
                        delegate.onCard(contact);
                    } else
                        delegate.onFailed(0);
                } else {
                    delegate.onFailed(0);
                }

            }
        }.request();

        return true;
    }

    public TContact get_contact_detail(long userid) {
        // User id 0 is rejected and returns null.
        if (userid == 0) {
            Trace.F("参数错误");
            return null;
        }
        Trace.F("user-id " + userid);
        TContact contact = RCSAppContext.getInstance().getContactManager()
                .getContactByUserId(userid);

        // If the contact manager has no match and new enterprise mode is on, the enterprise
        // directory is searched with the same id. Otherwise the null result is returned.
        if (contact == null && SDKProfile.inst().isNewEnterpriseEnabled()) {
            contact = Enterprize.inst.getEmployerById(userid);
        }
        return contact;
    }

    /**
     向服务器提取名片(用于显示详细信息，头像大图等)

     @param userid 请求的名片
     @param delegate 结果通知

     @return 如果请求发出，返回true. 否则表示名片不存在，或者参数错误
     */
    public boolean fetch_contact_detail(long userid, final GetCardResult delegate) {
        Trace.T("userId " + userid);
        // Id 0 returns false. Any other id sends a request with version 0 and returns true before
        // the result arrives.
        if (userid == 0) {
            Trace.F("ID不存在 " + userid);
            return false;
        }

        new TakeCardRequest(userid, 0) {

            @Override
            public void onCardResult(boolean success, long userId, boolean isRefresh) {
                if (success) {
                    TContact contact = null;
                    final RCSAppContext instance = RCSAppContext.getInstance();
                    if (instance.getSelfContact() != null
                            && instance.getSelfContact().getUserId() == userId)
                        contact = instance.getSelfContact();
                    else if (instance.getContactManager() != null)
                        contact = instance.getContactManager()
                                .getContactByUserId(userId);
                    // If neither the self contact nor the contact manager has the card, the first
                    // entry of the AIDL manager's data for this id is used.
                    if (contact == null) {
                        Trace.T("getDataByUserId " + userId);
                        if (instance.getAidlManager().getDataByUserId(userId) != null
                                && instance.getAidlManager().getDataByUserId(userId)
                                .size() > 0) {
                            contact = instance
                                    .getAidlManager()
                                    .getDataByUserId(userId)
                                    .get(0);
                        }
                        // The single id goes into a list under the key user_id_list. The contact
                        // manager is refreshed only when the AIDL data supplied a contact.
                        ArrayList<Long> al = new ArrayList<Long>();
                        al.add(userId);
                        Bundle b = new Bundle();
                        b.putSerializable("user_id_list", al);
                        if (contact != null) {
                            instance.getContactManager().refreshRcsUser(b);
                        }
                    }

                    // The delegate may be null. The fetch and its refresh side effect still
                    // happen, but no result is delivered.
                    if (delegate != null) {
                        if (contact != null) {
                            delegate.onCard(contact);
                        } else
                            delegate.onFailed(0);
                    }
                } else {
                    if (delegate != null) {
                        delegate.onFailed(0);
                    }
                }

            }
        }.request();

        return true;
    }

    /**
     提取最新名片(用于刷新头像，最后在线等)

     @param userId 请求的用户ID
     @param delegate 结果通知

     @return 如果请求发出，返回true. 否则表示名片不存在，或者参数错误
     */
    public boolean fetch_contact_detai_with_online(long userId, final GetCardOnlineResult delegate) {
        // Id 0 returns false. The delegate is called on every result, so it must not be null.
        if (userId == 0) {
            Trace.F("ID不存在" + " " + userId);
            return false;
        }

        new TakeCardRequest(userId, 0) {

            @Override
            public void onCardResult(boolean success, long userId, boolean isRefresh) {
                if (success) {
                    TContact contact = null;
                    final RCSAppContext instance = RCSAppContext.getInstance();
                    if (instance.getSelfContact() != null
                            && instance.getSelfContact().getUserId() == userId)
                        contact = instance.getSelfContact();
                    else
                        contact = instance.getContactManager()
                                .getContactByUserId(userId);
                    // isRefresh from TakeCardRequest is passed on as isChanged, so a no-change
                    // reply reaches onCard with false.
                    if (contact == null) {
                        delegate.onFailed(0);
                    } else
                        delegate.onCard(contact, isRefresh);
                } else {
                    delegate.onFailed(0);
                }

            }
        }.request();

        return true;
    }

    /**
     在某个名片中查找手机号是否存在

     @param phone_num 手机号

     @return 如果手机号存在，返回名片结构
     */
    public List<TContact> find_contact_by_phone_num(String phone_num) {
        // Null or empty input returns null, not an empty list.
        if (phone_num == null || phone_num.isEmpty())
            return null;

        // Both numbers go through trimPhoneNumber before they are compared. A self number stored
        // as 1234567 therefore matches an input of +861234567, and the self contact is returned
        // alone in a new list.
        TContact currentContact = RCSAppContext.getInstance().getSelfContact();
        String n1 = null;
        if (currentContact != null)
            n1 = trimPhoneNumber(currentContact.getMobileNum());
        String n2 = trimPhoneNumber(phone_num);

        // n1 is null only when there is no self contact, because trimPhoneNumber turns null into
        // an empty string.
        if (n1 != null && n2 != null && n1.equals(n2)) {
            List<TContact> list = new ArrayList<TContact>();
            list.add(currentContact);
            return list;
        }

        // Other contacts are looked up with the raw input, not the normalized number.
        return RCSAppContext.getInstance().getContactManager()
                .getContactsByPhoneNumber(phone_num);
    }

    /**
     想联系人发短信邀请

     @param phoneNum 手机号
     @param delegate 结果通知
     */
    public void invite_by_sms(final String phoneNum, final invite_by_sms_result delegate) {
        // A null or empty number is logged and dropped, and the delegate is never called.
        if (phoneNum != null && !phoneNum.isEmpty()) {
            Trace.F(phoneNum);

            // The constructor registers the receiver and sends the request. The result reaches the
            // delegate later.
            new InviteBySMS(phoneNum, delegate);

            return;
        }

        Trace.F("error");
        return;
    }

    /**
     获取所有活动用户

     @return List<TContact> 活动用户结构的链表。
     */
    public List<TContact> get_active_contacts() {
        return RCSAppContext.getInstance().getContactManager().getAllRcsUser();
    }

    /**
     获取通讯录所有用户

     @return List<TContact> 通讯录用户结构的链表。
     */
    public List<TContact> get_contacts() {
        return RCSAppContext.getInstance().getContactManager().getShowList();
    }

    /**
     获取联系人信息

     @return 联系人结构。
     */
    public TContact get_contact_detail(TContact contact) {
        if (contact == null) {
            Trace.F("参数错误");
            return null;
        }

        // A contact without a positive user id is looked up by mobile number if it has one,
        // otherwise by phonebook contact id. A positive user id is used directly.
        if (contact.getUserId() <= 0) {
            if (contact.getMobileNum() != null) {
                Trace.F("phone " + contact.getMobileNum());
                return RCSAppContext
                        .getInstance()
                        .getContactManager()
                        .getContactByPhoneNumber(contact.getMobileNum());
            } else {
                Trace.F("cid " + contact.getContactId());
                return RCSAppContext.getInstance().getContactManager
                        ().getContactByContactId(contact.getContactId());
            }
        } else {
            Trace.F("user-id " + contact.getUserId());
            return RCSAppContext.getInstance().getContactManager()
                    .getContactByUserId(contact.getUserId());
        }
    }

    /**
     获取联系人信息

     @return 联系人结构。
     */
    public TContact get_contact_detail_by_phone(String phoneNo) {
        // phoneNo must not be null, because equals is called on it. An empty string returns null.
        if (phoneNo.equals("")) {
            Trace.F("参数错误");
            return null;
        }
        Trace.F("phoneNo " + phoneNo);
        return RCSAppContext.getInstance().getContactManager().getContactByPhoneNumber(phoneNo);
    }

    /**
     获取联系人头像，结果通过delegate回调

     @param contact 联系人
     @param delegate 结果回调
     @param size 联系人头像尺寸
     */
    public void fetch_contact_portrait(final TContact contact, final int size,
                                       ImageLoaderDelegate delegate) {
        if (contact == null) {
            Trace.F("参数错误");
            return;
        }
        // If the application context or its image cache is missing, the method returns without
        // loading, and the delegate is never called.
        if (RCSAppContext.getInstance() != null && RCSAppContext.getInstance().imageCache != null) {
            long user_id;

            user_id = contact.getUserId();
            String portraitCrc = contact.getPortraitCrc();

            // Passes user id, portrait CRC, the requested size and the current global round flag.
            // The fifth argument is fixed at false.
            ImageDataRCS request = new ImageDataRCS(user_id, portraitCrc,
                    delegate, size, false, gIsPortraitRound);
            RCSAppContext.getInstance().imageCache.loadImage(request);

        }

        return;
    }

    /**
     根据联系人构造用于从本地缓存读取头像的令牌数据值

     @param contact 联系人
     @return 返回头像缓存键
     */
    public String build_contact_portrait_token(TContact contact) {
        // A null contact returns an empty string rather than null.
        if (contact == null) {
            Trace.F("参数错误");
            return "";
        }
        long user_id = contact.getUserId();
        String portraitCrc = contact.getPortraitCrc();

        // Builds the same kind of request as fetch_contact_portrait, with no delegate and size 0,
        // only to read its cache key. Nothing is loaded.
        ImageDataRCS request = new ImageDataRCS(user_id, portraitCrc,
                null, 0, false, gIsPortraitRound);

        return request.getCacheKey();
    }

    /** 取号码结果回调 */
    public interface on_get_number_by_id {
        /**
         * number is null when the lookup fails, as reported by GetNumberByID.
         */
        public void on_number(long userid, String number);
    }

    /**
     根据ID取得号码

     @param userid 用户ID
     @param delegate 结果回调
     */
    public void get_number_by_id(long userid, final on_get_number_by_id delegate) {
        // A number already cached in IDNumberPair is delivered at once on the caller's thread.
        // Otherwise GetNumberByID waits for the fetch notification. The delegate must be non-null
        // in both paths.
        String phone_num = IDNumberPair.inst().get_number_by_id(userid);
        if (phone_num != null) {
            delegate.on_number(userid, phone_num);
            return;
        }

        new GetNumberByID(userid, delegate);
    }

    public void set_favor_contact(TContact contact, boolean set_or_cancel) {
        // Only contacts with a non-empty cloud key can be changed. A null contact or an empty key
        // is logged and ignored.
        String cloud_key = null;
        if (contact != null)
            cloud_key = contact.getCloudKey();
        if (cloud_key != null && cloud_key.length() > 0) {
            Trace.F(contact.getMobileNum() + " " + set_or_cancel);
            // The AIDL call receives the negation of set_or_cancel: true (set) is passed as false,
            // and false (cancel) as true.
            RCSAppContext.getInstance().getAidlManager().handleFavoriteContact(!set_or_cancel, cloud_key, contact.getPhoneNumber());
        } else {
            Trace.F("参数错误");
            return;
        }
    }

    public void add_black_list(List<TContact> contacts) {
        // A null or empty list is rejected before any request is built. Operator 1 means add.
        if (contacts == null || contacts.isEmpty()) {
            Trace.F("参数错误");
            return;
        }

        Trace.F();

        black_list_operation(contacts, 1);
    }

    public void remove_from_black_list(List<TContact> contacts) {
        // A null or empty list is rejected before any request is built. Operator 0 means remove.
        if (contacts == null || contacts.isEmpty()) {
            Trace.F("参数错误");
            return;
        }

        Trace.F();

        black_list_operation(contacts, 0);
    }

    /** 1 add, 0 remove */
    private void black_list_operation(List<TContact> contacts, int operator) {
        // Each contact becomes one entry holding its phonebook name, user id and mobile number, in
        // list order. The whole batch goes out as a single request.
        ArrayList<BlackContactEntity> ls = new ArrayList<BlackContactEntity>();

        for (TContact contact : contacts) {
            BlackContactEntity black = new BlackContactEntity();
            black.name = contact.getPhonebookName();
            black.userId = contact.getUserId();
            black.phoneNum = contact.getMobileNum();
            ls.add(black);
        }
        CinRequest cinRequest = ContactBroker.handleBlackList(operator, ls);

        RCSAppContext.getInstance().getAidlManager().sendCinMessage(cinRequest);
    }

    public boolean setLogStatus(boolean status) {
        // On: log level 0, and console, file and remote output plus Trace are all enabled. Off:
        // level 5, and all of them are disabled. The argument is returned unchanged.
        if (status) {
            AppLogger.setLevel(0);
            AppLogger.consoleOutput = true;
            AppLogger.fileOutput = true;
            AppLogger.remoteOutput = true;
            Trace.isOpen = true;
        } else {
            AppLogger.setLevel(5);
            AppLogger.consoleOutput = false;
            AppLogger.fileOutput = false;
            AppLogger.remoteOutput = false;
            Trace.isOpen = false;
        }
        return status;
    }

    public void deleteNotonBaseContact(String phoneNumber, long userId) {
        // Resolves the contact through get_contact_detail(long), which may fall back to the
        // enterprise directory. It is deleted only if found with a contact id of zero or less, so
        // entries with a positive contact id are kept.
        TContact c = get_contact_detail(userId);
        if (c != null && c.getContactId() <= 0) {
            RCSAppContext.getInstance().getContactManager().deleteContactByUserId(userId,
                    phoneNumber);
        }

    }

    /**
     * Global flag read whenever a portrait request is built, so a change affects only later
     * requests.
     */
    public static boolean gIsPortraitRound = false; /* 是否圆角 */
    /* 圆角半径 */
    public static int gPortraitRoundCorner = 400;

    public static void setPortraitStyle(boolean isRound, int corner) {

        // Sets both static style values together. They are shared by every caller.
        gIsPortraitRound = isRound;
        gPortraitRoundCorner = corner;
    }

    private String trimPhoneNumber(String phone) {
        // Null becomes an empty string, never null. Numbers of three or more characters that do
        // not start with + get a prefix: 861234567 becomes +861234567, and 1234567 also becomes
        // +861234567. Shorter strings and those already starting with + are returned as they are.
        if (phone == null)
            return "";

        if (phone.length() >= 3 && phone.charAt(0) != '+') {
            String prefix = phone.substring(0, 2);
            if (prefix.equals("86")) {
                phone = "+" + phone;
            } else {
                phone = "+86" + phone;
            }
        }
        return phone;

    }

    /**
     抓名片

     @param type 抓取类型
     @param value 抓取的值
     */
    public void seekCard(String type, String value) {
        // Nothing is sent without a self card. The broker receives the self user id, then value,
        // then type, the reverse of this method's parameter order.
        TContact selfContact = get_personal_card();
        if (selfContact != null) {
            CinRequest request = CardBroker.seekCard(selfContact.getUserId(), value, type);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }

    }

    /**
     请求自己的权限信息
     */
    public void getPower() {
        TContact selfContact = get_personal_card();
        // Requires a self card with a nonzero user id; otherwise the call does nothing. The second
        // broker argument is always null here.
        if (selfContact != null && selfContact.getUserId() != 0) {
            CinRequest request = PowerBroker.getPower(selfContact.getUserId(), null);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
    }

    /**
     更新名片标签

     @param contactId 手机通讯录id
     @param phone_uid id，取值0到2
     @param position 职位
     @param compony 工作单位
     */
    public void updataLabel(long contactId, long phone_uid, String position, String compony) {
        TContact selfContact = get_personal_card();
        if (selfContact != null) {
            // The request is dropped silently unless contactId is nonzero and phone_uid is 0, 1 or
            // 2. For example, phone_uid 3 sends nothing.
            if (contactId != 0 && phone_uid >= 0 && phone_uid <= 2) {
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(CardBroker.updataLabel(selfContact.getUserId(), contactId, phone_uid, position, compony));
            }
        }
    }

    public interface invite_by_sms_result {
        /**
         * success is true only when the notification's status equals 1048579.
         */
        public void on_invite_result(String phone_number, boolean success);
    }

    /**
     * Handles one invite. The receiver is registered in the constructor and unregistered when the
     * reply for this number arrives.
     */
    private static class InviteBySMS {
        private invite_by_sms_result delegate;
        private String mMobile;
        private SDKReceiver m_receiver = new SDKReceiver() {

            @Override
            public void onAddAction(IntentFilter intentFilter) {
                intentFilter.addAction("NOTIFY_INVITE_BY_SMS");
            }

            @Override
            public void onReceive(String action, int status, Bundle bd) {
                if ("NOTIFY_INVITE_BY_SMS".equals(action)) {

                    // Compares the bundle's KEY with this invite's number, so replies for other
                    // numbers are skipped and several invites can be pending at once. The receiver
                    // stays registered until its own reply arrives.
                    String key = bd.getString("KEY");
                    if (!key.equals(mMobile))
                        return;

                    // Unregisters before calling back, so each invite's delegate gets exactly one
                    // result.
                    m_receiver.unregReceiver();
                    Trace.F("invite_by_sms result " + (status == 1048579));

                    if (delegate != null)
                        delegate.on_invite_result(mMobile, status == 1048579);
                }
            }
        };

        public InviteBySMS(String mobile, invite_by_sms_result result) {
            mMobile = mobile;
            delegate = result;

            // Registers the receiver before sending the request, so a fast reply is not missed.
            m_receiver.regReceiver();

            CinRequest request = ServiceBroker.inviteBySMS(mMobile);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
    }

    /**
     * Handles one number lookup for one id. It is completed by the NOTIFY_SDK_ID_FETCHED
     * notification.
     */
    private static class GetNumberByID {
        private on_get_number_by_id mResult;
        private long mID;
        private SDKReceiver m_receiver = new SDKReceiver() {

            @Override
            public void onAddAction(IntentFilter intentFilter) {
                intentFilter.addAction("NOTIFY_SDK_ID_FETCHED");
            }

            @Override
            public void onReceive(String action, int status, Bundle b) {
                // Reads only status, not the bundle. Status 1048579 ends the wait only if the
                // cache now holds a number for mID; otherwise the receiver stays registered for
                // the next notification. Any other status unregisters and reports a null number.
                switch (status) {
                    case 1048579: {
                        String phone_num = IDNumberPair.inst().get_number_by_id(mID);
                        if (phone_num != null) {
                            m_receiver.unregReceiver();
                            mResult.on_number(mID, phone_num);
                        }

                        break;
                    }
                    default: {
                        m_receiver.unregReceiver();
                        mResult.on_number(mID, null);
                        break;
                    }
                }
            }
        };

        public GetNumberByID(long id, on_get_number_by_id result) {

            mID = id;
            mResult = result;

            // Registers before the fetch starts, so the notification cannot arrive before anyone
            // is listening.
            m_receiver.regReceiver();

            IDNumberPair.inst().fetch_number_by_id(mID);

        }
    }

    /**
     * Subclasses implement onCardResult and must call request(). Each instance handles one fetch
     * and reports at most once, because every matching notification unregisters the receiver right
     * after the callback.
     */
    public abstract static class TakeCardRequest {
        private long mUserId;
        private SDKReceiver m_receiver = new SDKReceiver() {
            @Override
            public void onAddAction(IntentFilter intentFilter) {
                // Listens for all three actions, since any one of them can end the fetch.
                intentFilter.addAction("NOTIFY_GET_CARD");
                intentFilter.addAction("NOTIFY_GET_CARD_FAILED");
                intentFilter.addAction("NOTIFY_SDK_GET_CARD_NO_CHANGE");
            }

            @Override
            public void onReceive(String action, int status, Bundle bd) {
                if ("NOTIFY_GET_CARD".equals(action)) {
                    long user_id = bd.getLong("user_id");
                    // The "status" extra of NOTIFY_GET_CARD becomes isRefresh.
                    // NOTIFY_SDK_GET_CARD_NO_CHANGE reports success with isRefresh false, and
                    // NOTIFY_GET_CARD_FAILED reports failure with isRefresh false. The core's card
                    // worker reports a failed fetch as NOTIFY_GET_CARD with status 1048580.
                    boolean ischanged = bd.getBoolean("status");
                    // Ignores notifications for other users, so concurrent requests for different
                    // ids do not answer each other. Success means status equals 1048579.
                    if (user_id != mUserId)
                        return;

                    onCardResult(status == 1048579, mUserId, ischanged);
                    m_receiver.unregReceiver();
                }

                else if ("NOTIFY_GET_CARD_FAILED".equals(action)) {
                    long user_id = bd.getLong("user_id");
                    if (user_id != mUserId)
                        return;
                    onCardResult(false, mUserId, false);
                    m_receiver.unregReceiver();
                }

                else if ("NOTIFY_SDK_GET_CARD_NO_CHANGE".equals(action)) {
                    long user_id = bd.getLong("user_id");
                    if (user_id != mUserId)
                        return;
                    onCardResult(true, mUserId, false);
                    m_receiver.unregReceiver();
                }
            }
        };
        /**
         * Card version sent with the request. The fetches by user id pass 0; the TContact and
         * phone-number variants pass the contact's stored version.
         */
        private long mVersion;

        public abstract void onCardResult(boolean success, long userId, boolean isRefresh);

        public TakeCardRequest(long user_id, long version) {
            mUserId = user_id;
            mVersion = version;
        }

        public void request() {
            // Registers the receiver before sending takeCard with mUserId and mVersion. The
            // outcome reaches onCardResult later.
            m_receiver.regReceiver();
            CinRequest takecard = CardBroker.takeCard(mUserId, mVersion);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(takecard);
        }
    }

}
