/*
 * Keeps an in-memory, lock-guarded index of the device phonebook and enterprise directory
 * contacts, and answers lookups by contact id, phone number and user id. initAllContact (or
 * refreshContacts, which clears first) fills three maps from RCSContactDataDAO rows and, when
 * enterprise mode is on, from directory employees. It then rebuilds the display list and favourite
 * flags and schedules a throttled change broadcast on the main thread. refreshRcsUser redoes the
 * same steps for only the rows named in a Bundle. Most readers pick one entry per key: the first
 * active user, the first phonebook or enterprise entry, or simply the first.
 */
package com.obvalin.teatalk.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.entity.ContactDataItem;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.enterprise.addin.db.EnterprizeAddrbookDAO;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.contact.FavorContactDAO;
import com.obvalin.teatalk.database.dao.contact.PhoneBookMappingDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.ContactItemViewModel;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.utils.ContactConvertSearchResultModel;
import com.obvalin.teatalkavsdk.IDNumberPair;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import app.common.util.text.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseContactManager {

    /**
     * Bound to the main looper in the constructor, so mNotifyContactsChange always runs on the UI
     * thread whichever thread asked for it.
     */
    private Handler mHandler;
    private Context mContext;
    /**
     * Keyed by phonebook contact id (only ids > 0 are stored); one entry per phone number of that
     * contact, in DAO order. Lists are only created when an item is added, so every stored list is
     * non-empty.
     */
    private ConcurrentHashMap<Long, ArrayList<TContact>> mContactIdHash = new ConcurrentHashMap<Long, ArrayList<TContact>>();
    /**
     * Keyed by the exact number string, with no normalisation on insert, so "+86…" and bare
     * numbers are separate keys; readers try prefixed variants instead.
     */
    private ConcurrentHashMap<String, ArrayList<TContact>> mMobileHash = new ConcurrentHashMap<String, ArrayList<TContact>>();
    /**
     * Keyed by user id; holds phonebook rows passing isCorrectUser, enterprise employees and users
     * inserted through insertRCSUser.
     */
    private ConcurrentHashMap<Long, ArrayList<TContact>> mUserIdHash = new ConcurrentHashMap<Long, ArrayList<TContact>>();
    /**
     * Display list of one representative per contact id, replaced wholesale by refreshShowList;
     * the maps are concurrent, but these ArrayLists are changed only under the instance lock.
     */
    private ArrayList<TContact> mContactList = new ArrayList<TContact>();

    /**
     * Holds the context for content-resolver queries; the maps stay empty until initAllContact or
     * refreshContacts runs.
     */
    public BaseContactManager(Context context) {
        super();
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Passing a null number makes getSysContact skip matching and return the contact's first
     * entry.
     */
    public TContact getWholeSysContact(long contactId) {
        return getSysContact(contactId, null);
    }

    /**
     * Returns the entry whose mobile number equals phoneNumber, else the first entry; e.g. contact
     * 7 with entries [A:111, B:222] returns B for "222" and A for "333" or an empty number.
     */
    public synchronized TContact getSysContact(long contactId, String phoneNumber) {
        ArrayList<TContact> contacts = mContactIdHash.get(contactId);

        if (contacts == null || contacts.isEmpty()) {
            return null;
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            for (TContact contact : contacts) {
                if (phoneNumber.equals(contact.getMobileNum())) {
                    return contact;
                }
            }
        }

        return contacts.get(0);
    }

    /**
     * Not synchronized itself; initAllContact calls it under the lock after phonebook rows are
     * indexed, so employees who already have a user-id entry are only flagged as enterprise
     * instead of duplicated.
     */
    public void iniAllEnterpriseToLocal() {
        List<view_pair> items = null;
        // Reads the directory straight from the content provider when local queries are allowed,
        // otherwise over the AIDL manager; both calls pass the same false flag.
        if (InnerProvider.local_query()) {
            items = EnterprizeAddrbookDAO.getAllEnterpriseEmpWithoutLine(
                    RCSAppContext.getInstance().getContext().getContentResolver(),
                    false);

        } else {
            items = RCSAppContext.getInstance().getAidlManager()
                    .getAllEnterpriseEmpWithoutLine(false);
        }

        // An empty or missing directory leaves the indexes untouched.
        if (items == null || items.size() <= 0)
            return;

        for (view_pair entity : items) {
            // An existing user-id list means this employee is already known from the phonebook;
            // every entry in it gets the enterprise flag and no new contact is built.
            ArrayList<TContact> temp = mUserIdHash.get(entity.getID());
            if (temp != null && temp.size() != 0) {
                for (TContact item : temp) {
                    item.setEut(true);
                }
                continue;
            }

            // Builds an enterprise-only contact with active status 1 and pinyin from the name, so
            // it sorts and searches like phonebook entries; it has no contact id, so it never
            // reaches mContactIdHash or the display list.
            TContact item = new TContact();
            item.setActiveStatus(1);
            item.setPortraitCrc(entity.getPhotoPath());
            item.setUserId(entity.getID());
            item.setNickName(entity.getName());
            item.setRcsName(entity.getName());
            item.setMobileNum(entity.getMobile());
            item.setEut(true);
            item.setPinyin(PinyinConverter.getInstance().convert(entity.getName()));

            TUser rcsUser = new TUser();
            rcsUser.setMood(entity.getMood());
            rcsUser.setPortraitCrc(entity.getPhotoPath());
            rcsUser.setMood(entity.getMood());
            rcsUser.setName(entity.getName());
            rcsUser.setPhoneNumber(entity.getMobile());
            rcsUser.setUserId(entity.getID());
            item.setRcsUser(rcsUser);
            // The item is added to the list already stored for its number, so phonebook entries
            // for that number stay.
            ArrayList<TContact> contacts = new ArrayList<TContact>();
            // The user-id key gets a fresh one-element list; the number index below appends to
            // whatever list is already there.
            contacts.add(0, item);
            mUserIdHash.put(item.getUserId(), contacts);

            // Employees with no mobile number are reachable only by user id.
            if (!TextUtils.isEmpty(item.getMobileNum())) {
                ArrayList<TContact> mobiles = mMobileHash.get(item.getMobileNum());
                if (mobiles == null) {
                    mobiles = new ArrayList<TContact>();
                }
                mobiles.add(item);
                mMobileHash.put(item.getMobileNum(), mobiles);
            }

            // Registers number-to-user mappings in IDNumberPair; initAllContact calls
            // on_update_core once after the whole batch.
            if (item.getUserId() != 0 && item.getMobileNum() != null
                    && item.getMobileNum().length() > 0) {
                IDNumberPair.inst().addPair(item.getMobileNum(), item.getUserId());
            }

        }
    }

    /**
     * Empties the current list in place, so callers holding the reference from getShowList see it
     * empty too.
     */
    public synchronized void clearShowView() {
        mContactList.clear();
    }

    /**
     * Returns the live list, not a copy; a later refreshShowList swaps in a new list, so
     * references taken earlier keep the old contents.
     */
    public synchronized List<TContact> getShowList() {
        if (mContactList == null) {
            return new ArrayList<TContact>();
        }
        return mContactList;
    }

    /**
     * Collects every non-empty number across the contact's entries, one per entry; an unknown id
     * gives an empty list, never null.
     */
    public synchronized List<String> getPhoneNumberListByContactId(long contactId) {
        List<String> phones = new ArrayList<String>();
        ArrayList<TContact> list = mContactIdHash.get(contactId);
        if (list != null && !list.isEmpty()) {
            for (TContact contact : list) {
                if (!TextUtils.isEmpty(contact.getMobileNum())) {
                    phones.add(contact.getMobileNum());
                }
            }
        }
        return phones;
    }

    /**
     * Ids <= 0 are never stored, so they are answered with null without a map lookup; the returned
     * list is the live indexed list.
     */
    public synchronized ArrayList<TContact> getAllContactByContactId(long contactId) {
        return contactId > 0 ? mContactIdHash.get(contactId) : null;
    }

    public synchronized ArrayList<TContact> getAllContactByPhoneNumber(String phoneNumber) {
        return mMobileHash.get(phoneNumber);
    }

    public synchronized ArrayList<TContact> getAllContactByUserId(long userId) {
        return mUserIdHash.get(userId);
    }

    /**
     * Picks the first entry marked as an active user, else the first entry; same rule as
     * findActiveUser but with an id guard.
     */
    public synchronized TContact getContactByContactId(long contactId) {
        TContact retContact = null;
        if (contactId > 0) {
            ArrayList<TContact> contacts = mContactIdHash.get(contactId);
            if (contacts != null && !contacts.isEmpty()) {
                for (TContact contact : contacts) {
                    if (contact.isActiveUser()) {
                        retContact = contact;
                        break;
                    }
                }

                if (retContact == null) {
                    retContact = contacts.get(0);
                }
            }
        }
        return retContact;
    }

    /**
     * Prefers the first entry that is a phonebook contact or an enterprise employee, whichever
     * comes first in list order; if neither exists the first entry wins, e.g. [plain, eut, sys]
     * returns the eut entry.
     */
    public synchronized TContact getContactByUserId(long userId) {
        TContact retContact = null;
        ArrayList<TContact> mUserIdHashList = mUserIdHash.get(userId);
        if (mUserIdHashList != null && !mUserIdHashList.isEmpty()) {
            for (TContact one : mUserIdHashList) {
                if (one.isSysContact()) {
                    Trace.T("sys " + one.getUserId() + " " + one.getDisplayName());
                    return one;
                } else if (one.isEut()) {
                    Trace.T("eut " + one.getUserId() + " " + one.getDisplayName());
                    return one;
                }
            }

            retContact = mUserIdHashList.get(0);
        }
        return retContact;
    }

    /**
     * Replaces every entry for that user id with this one contact; clearing in place keeps the
     * same list object for callers who fetched it earlier. The number and contact-id indexes are
     * not touched.
     */
    public synchronized void insertRCSUser(TContact rcsUser) {

        ArrayList<TContact> list = mUserIdHash.get(rcsUser.getUserId());
        if (list == null) {
            list = new ArrayList<TContact>();
            mUserIdHash.put(rcsUser.getUserId(), list);
        } else {
            list.clear();
        }
        list.add(0, rcsUser);
    }

    /*
     * find the first active user in the list,
     * else use the first contact in the list
     */
    private TContact findActiveUser(ArrayList<TContact> contacts) {

        // Used by refreshShowList to choose one representative per contact id; null or empty input
        // yields null so no entry is added.
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }

        TContact retContact = null;
        for (TContact contact : contacts) {

            if (contact.isActiveUser()) {
                retContact = contact;
                break;
            }
        }

        // cannot find an active contact, use the first one as default
        if (retContact == null) {
            retContact = contacts.get(0);
        }

        return retContact;
    }

    /*
     * convert the TContact(including user itself) relative to a certain contact
     * into a ContactItemViewModel for list display
     */
    private ContactItemViewModel convertEntityListToViewModel(long contactId,
            ArrayList<TContact> contactList) {

        ContactItemViewModel retValue = null;

        // Yields null for ids <= 0 or an empty list; otherwise one view model for the whole
        // contact.
        if (contactId > 0 && contactList != null && !contactList.isEmpty()) {
            retValue = new ContactItemViewModel();
            TContact _tempNode = null;
            // Each active entry overwrites the RCS name, avatar and user id, so with several
            // active entries the last one wins and also becomes the source of the fields below.
            for (TContact contact : contactList) {
                retValue.contactId = contactId;
                retValue.modelType = 0;

                if (contact.isActiveUser()) {
                    retValue.fetionName = contact.getDisplayName();
                    retValue.headerVersion = contact.getRcsAvatarId();
                    retValue.id = contact.getUserId();
                    _tempNode = contact;
                }
            }

            // Without any active entry, number, name and pinyin come from the first entry, and the
            // RCS fields stay unset.
            if (_tempNode == null) {
                _tempNode = contactList.get(0);
            }

            retValue.telnum = _tempNode.getMobileNum();
            retValue.name = _tempNode.getPhonebookName();
            retValue.pyname = _tempNode.getPinyin();
            retValue.showPYName = _tempNode.getPinyin();

            retValue.isFavor = _tempNode.isFavor();
            retValue.isActiveUser = _tempNode.isActiveUser();
            // Finds the phonebook data row whose value equals the chosen number to copy its type
            // label; without a match the type fields stay at their defaults.
            if (!TextUtils.isEmpty(retValue.telnum)&&_tempNode.getSysContact()!=null&&_tempNode.getSysContact().getPhoneList()!=null) {
                for (ContactDataItem item : _tempNode.getSysContact().getPhoneList()) {
                    if (retValue.telnum.equals(item.getData())) {
                        retValue.customTypeName = item.getDataTypeName();
                        retValue.phoneType = item.getDataType();
                        break;
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Flattens every contact-id list, so a contact with three numbers appears three times.
     */
    public synchronized List<TContact> getAllSysContact() {

        List<TContact> contactsRet = new ArrayList<TContact>();

        for (Map.Entry<Long, ArrayList<TContact>> one : mContactIdHash.entrySet()) {
            contactsRet.addAll(one.getValue());
        }

        return contactsRet;
    }

    /**
     * Tries the exact key, then "+86" plus the number, then "+" plus a number that already starts
     * with "86"; e.g. "8612345" misses "8612345" and "+868612345" and then finds "+8612345". Empty
     * results come back as null, not an empty list.
     */
    public synchronized List<TContact> getContactsByPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;

        ArrayList<TContact> contacts = mMobileHash.get(phoneNumber);
        if (contacts == null && phoneNumber.length() > 0) {
            contacts = mMobileHash.get("+86" + phoneNumber);
        }
        if (contacts == null && phoneNumber.length() > 0 && phoneNumber.startsWith("86")) {
            contacts = mMobileHash.get("+" + phoneNumber);
        }
        if (contacts != null && !contacts.isEmpty()) {
            return contacts;
        } else {
            return null;
        }
    }

    /**
     * Queries the content provider directly rather than the in-memory maps; only when nothing
     * matches does it strip a leading "+86" or "86" and query once more, e.g. "+8612345" is
     * retried as "12345".
     */
    public synchronized List<TContact> getSysContactByPhoneNum(Context context, String phoneNum) {
        List<TContact> result = new ArrayList<TContact>();
        result = RCSContactDataDAO.getDataByMobileNum(context.getContentResolver(), phoneNum);
        if (result.size() == 0 && !TextUtils.isEmpty(phoneNum)) {
            // retry without the country code
            if (phoneNum.startsWith("+86")) {
                phoneNum = phoneNum.substring(3);
            } else if (phoneNum.startsWith("86")) {
                phoneNum = phoneNum.substring(2);
            }
            result = RCSContactDataDAO.getDataByMobileNum(context.getContentResolver(), phoneNum);
        }
        return result;
    }

    /**
     * Only the first entry's flag is read, but all entries of a favourite contact are added;
     * refreshFavorState sets the flag on every entry of a contact, so the entries normally agree.
     */
    public synchronized List<TContact> getSysContactsInFavor() {
        List<TContact> contactsRet = new ArrayList<TContact>();

        ArrayList<TContact> items = null;
        for (Map.Entry<Long, ArrayList<TContact>> one : mContactIdHash.entrySet()) {
            items = one.getValue();
            // 取第一个的收藏状态
            if (items.get(0).isFavor()) {
                contactsRet.addAll(one.getValue());
            }
        }

        return contactsRet;
    }

    /**
     * Phonebook contacts are resolved through the application's contact manager by contact id; a
     * contact with no id contributes only its own attached user, if any.
     */
    public synchronized List<TUser> getTUserByContactId(TContact contact) {
        List<TUser> result = new ArrayList<TUser>();
        if (contact.getContactId() > 0) {
            result = RCSAppContext.getInstance().getContactManager()
                    .getRcsUsersByContactId(contact.getContactId());
        } else if (contact.getRcsUser() != null) {
            result.add(contact.getRcsUser());
        }
        return result;
    }

    /**
     * Same fallback chain as getContactsByPhoneNumber, but returns the first entry of the matched
     * list.
     */
    public synchronized TContact getContactByPhoneNumber(String phoneNumber) {
        TContact contact = null;

        if (!TextUtils.isEmpty(phoneNumber)) {
            ArrayList<TContact> cons = mMobileHash.get(phoneNumber);
            if (cons == null && phoneNumber.length() > 0) {
                cons = mMobileHash.get("+86" + phoneNumber);
            }
            if (cons == null && phoneNumber.length() > 0 && phoneNumber.startsWith("86")) {
                cons = mMobileHash.get("+" + phoneNumber);
            }
            if (cons != null && !cons.isEmpty()) {
                contact = cons.get(0);
            }
        }
        // Logs the number followed by whether the lookup failed.
        Trace.T(phoneNumber + (contact == null));
        return contact;
    }

    /**
     * Ids are compared first as a cheap filter; only when both contact id and user id match does
     * object equality decide.
     */
    private boolean isSameContact(TContact left, TContact right) {

        // if the contact id or user id are not identical, then not same
        if (left.getContactId() != right.getContactId() || left.getUserId() != right.getUserId()) {
            return false;
        }

        // otherwise compare the two objects one by one
        if (left == null && right == null) {
            return true;
        } else if (left != null && right != null) {
            return left.equals(right);
        } else {
            return false;
        }

    }

    /**
     * Appends to the existing maps, so calling it twice without clearing duplicates every entry;
     * refreshContacts clears first. The whole rebuild holds the instance lock, so readers wait
     * until it finishes.
     */
    public synchronized void initAllContact() {
        try {
            List<TContact> sysContacts = RCSContactDataDAO.getAllData(mContext
                    .getContentResolver());
            // Each phonebook row is indexed by number and by contact id when present, and by user
            // id only when isCorrectUser holds.
            if (sysContacts != null && sysContacts.size() > 0) {
                Trace.F(sysContacts.size());
                for (TContact item : sysContacts) {
                    item.initPinyin();
                    if (!TextUtils.isEmpty(item.getMobileNum())) {
                        ArrayList<TContact> list = mMobileHash.get(item.getMobileNum());
                        if (list == null) {
                            list = new ArrayList<TContact>();
                        }
                        list.add(item);
                        mMobileHash.put(item.getMobileNum(), list);
                    }
                    if (item.getContactId() > 0) {
                        ArrayList<TContact> list = mContactIdHash.get(item.getContactId());
                        if (list == null) {
                            list = new ArrayList<TContact>();
                        }
                        list.add(item);
                        mContactIdHash.put(item.getContactId(), list);
                    }

                    if (item.isCorrectUser()) {
                        ArrayList<TContact> list = mUserIdHash.get(item.getUserId());
                        if (list == null) {
                            list = new ArrayList<TContact>();
                        }
                        list.add(item);
                        mUserIdHash.put(item.getUserId(), list);
                    }
                    if (item.getUserId() != 0 && item.getMobileNum() != null
                            && item.getMobileNum().length() > 0) {
                        IDNumberPair.inst().addPair(item.getMobileNum(), item.getUserId());
                    }
                }
            }

            // Runs after phonebook rows so enterprise employees already in mUserIdHash get flagged
            // instead of added twice.
            if (SDKProfile.inst().isEnterprizeEnabled()) {
                iniAllEnterpriseToLocal();
            }
            // Order matters: the number map is pushed once, the display list is rebuilt from the
            // filled index, favourite flags are set on those same objects, and only then are
            // listeners notified.
            IDNumberPair.inst().on_update_core();
            refreshShowList();
            initFavorList();
            restrictNotifyContactsChange();
            Trace.F("finished " + mUserIdHash.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dropping all three indexes first is what keeps initAllContact from appending duplicates; the
     * display list keeps its old objects until refreshShowList replaces it.
     */
    public synchronized void refreshContacts() {
        Trace.T("---------refreshContacts - ALL");
        mUserIdHash.clear();
        mMobileHash.clear();
        mContactIdHash.clear();
        initAllContact();
    }

    public void refreshRcsUser(Bundle data) {

        // Locks the same monitor as the synchronized methods, so readers never see the
        // half-removed state below.
        synchronized (BaseContactManager.this) {
            ArrayList<Long> idlist = (ArrayList<Long>) data.getSerializable("user_id_list");
            ArrayList<String> plist = (ArrayList<String>) data.getSerializable("phone_list");
            Long card_id = data.getLong("user_id");
            String card_number = data.getString("phone_number");
            Trace.T(idlist);
            // With no id list in the Bundle the single "user_id" value is used; getLong returns 0
            // for a missing key, so that case queries user id 0. The phone list falls back the
            // same way only for a non-empty "phone_number".
            if ((idlist == null || idlist.size() == 0) && card_id >= 0) {
                idlist = new ArrayList<Long>();
                idlist.add(card_id);
            }
            if ((plist == null || plist.size() == 0)
                    && !TextUtils.isEmpty(card_number)) {
                plist = new ArrayList<String>();
                plist.add(card_number);
            }
            Trace.T(idlist);
            // Fetches the current rows for the given ids and numbers; a null result skips the
            // rebuild but still refreshes and notifies.
            List<TContact> cards = RCSContactDataDAO.getDataByDummyUserIdMobile(
                    mContext.getContentResolver(), idlist, plist);
            Trace.T("get card is TContact:" + cards);
            if (cards != null) {
                // All affected keys are removed in a first pass; doing it per card while re-adding
                // would let a later card sharing a number wipe an earlier card's fresh entry. Any
                // other contacts stored under those keys are dropped too.
                for (TContact _card : cards) {
                    if (_card.isCorrectUser()) {
                        mUserIdHash.remove(_card.getUserId());
                    }
                    if (_card.getContactId() > 0) {
                    		mContactIdHash.remove(_card.getContactId());
                    }
                    if (_card.getMobileNum() != null) {
                    		mMobileHash.remove(_card.getMobileNum());
                    }
                }
                // Re-adds the fetched rows with the same rules as initAllContact.
                for (TContact item : cards) {
                    item.initPinyin();
                    if (!TextUtils.isEmpty(item.getMobileNum())) {
                        ArrayList<TContact> list = mMobileHash.get(item.getMobileNum());
                        if (list == null) {
                            list = new ArrayList<TContact>();
                        }
                        list.add(item);
                        mMobileHash.put(item.getMobileNum(), list);
                    }
                    if (item.getContactId() > 0) {
                        ArrayList<TContact> list = mContactIdHash.get(item.getContactId());
                        if (list == null) {
                            list = new ArrayList<TContact>();
                        }
                        list.add(item);
                        mContactIdHash.put(item.getContactId(), list);
                    }

                    if (item.isCorrectUser()) {
                        ArrayList<TContact> list = mUserIdHash.get(item.getUserId());
                        if (list == null) {
                            list = new ArrayList<TContact>();
                        }
                        list.add(item);
                        mUserIdHash.put(item.getUserId(), list);
                    }
                    if (item.getUserId() != 0 && item.getMobileNum() != null
                            && item.getMobileNum().length() > 0) {
                        IDNumberPair.inst().addPair(item.getMobileNum(), item.getUserId());
                    }
                }
            }

            // Same closing sequence as initAllContact, so the display list, favourites and
            // listeners reflect the updated rows.
            IDNumberPair.inst().on_update_core();
            refreshShowList();
            initFavorList();
            restrictNotifyContactsChange();
        }
    }

    /**
     * Only ever sets flags to true, so favourites removed from storage keep their flag until a
     * full reload or refreshFavorState(false, …).
     */
    public synchronized void initFavorList() {
        List<String> favorList = FavorContactDAO.getAllContact(mContext.getContentResolver());
        if (favorList != null) {
            for (String phone : favorList) {
                refreshFavorState(phone);
            }
        }
    }

    /**
     * Builds a new list with one entry per contact id and then swaps it in, so a caller iterating
     * the old list is not disturbed.
     */
    public synchronized void refreshShowList() {
        ArrayList<TContact> showList = new ArrayList<TContact>();
        TContact findEntity = null;
        for (Map.Entry<Long, ArrayList<TContact>> entity : mContactIdHash.entrySet()) {
            findEntity = findActiveUser(entity.getValue());
            if (findEntity != null) {
                showList.add(findEntity);
            }
        }
        mContactList = showList;
    }

    /**
     * Maps the number to phonebook contact ids through PhoneBookMappingDAO and flags every entry
     * of each indexed contact; ids not in the index are skipped.
     */
    public synchronized void refreshFavorState(String phoneNum) {
        for (Long contactId : PhoneBookMappingDAO.getContactIds(mContext.getContentResolver(),
                phoneNum)) {
            ArrayList<TContact> contacts = mContactIdHash.get(contactId);
            if (contacts == null) {
                continue;
            }
            for (TContact contact : contacts) {
                contact.setFavor(true);
            }
        }
    }

    /**
     * Same mapping as the single-argument overload, but sets the given value; telnum is not read.
     */
    public synchronized void refreshFavorState(boolean favor, String phoneNum, String telnum) {
        for (Long contactId : PhoneBookMappingDAO.getContactIds(mContext.getContentResolver(),
                phoneNum)) {
            ArrayList<TContact> contacts = mContactIdHash.get(contactId);
            if (contacts == null) {
                continue;
            }
            for (TContact contact : contacts) {
                contact.setFavor(favor);
            }
        }
    }

    
    /**
     * The signed-in user's own id is excluded; it stays 0, excluding nobody, when no account is
     * set.
     */
    public synchronized List<TContact> getAllRcsUser() {
        long currentUserId = 0;
        if (RCSAppContext.getInstance() != null && RCSAppContext.getInstance().mAccount != null) {
            currentUserId = RCSAppContext.getInstance().mAccount.userId;
        }

        List<TContact> contactsRet = new ArrayList<TContact>();

        for (Map.Entry<Long, ArrayList<TContact>> one : mUserIdHash.entrySet()) {
            for (TContact entity : one.getValue()) {
                if (entity.isActiveUser() && entity.getUserId() != currentUserId) {
                    // A single-entry list adds its active entry once and stops; a longer list adds
                    // every active entry, so a user listed under several numbers can appear
                    // several times.
                    if (one.getValue().size() == 1) {
                        contactsRet.add(entity);
                        break;
                    } else {
                        contactsRet.add(entity);
                    }
                }
            }
        }
        return contactsRet;
    }

    /**
     * Gathers the attached user of every entry under the id, skipping entries without one; unknown
     * ids give an empty list.
     */
    public synchronized List<TUser> getRcsUsersByUserId(long userId) {
        List<TUser> result = new ArrayList<TUser>();
        ArrayList<TContact> items = mUserIdHash.get(userId);
        if (items != null && !items.isEmpty()) {
            for (TContact contact : items) {

                if (contact.getRcsUser() != null) {
                    result.add(contact.getRcsUser());
                }
            }
        }

        return result;
    }
    
    /**
     * Returns only the first attached user found, in list order, or null.
     */
    public synchronized TUser getRcsUserByUserId(long userId) {
        ArrayList<TContact> items = mUserIdHash.get(userId);
        if (items != null && !items.isEmpty()) {
            for (TContact contact : items) {

                if (contact.getRcsUser() != null) {
                    return contact.getRcsUser();
                }
            }
        }

        return null;
    }

    /**
     * Exact-key lookup only, without the "+86" fallbacks used elsewhere.
     */
    public synchronized List<TUser> getRcsUsersByPhone(String phoneNum) {
        List<TUser> result = new ArrayList<TUser>();
        ArrayList<TContact> items = mMobileHash.get(phoneNum);
        if (items == null) {
            return result;
        }
        for (TContact contact : items) {
            if (contact.getRcsUser() != null) {
                result.add(contact.getRcsUser());
            }
        }
        return result;
    }

    public synchronized List<TUser> getRcsUsersByContactId(long contactId) {
        List<TUser> result = new ArrayList<TUser>();
        ArrayList<TContact> items = mContactIdHash.get(contactId);
        if (items == null) {
            return result;
        }
        for (TContact contact : items) {
            if (contact.getRcsUser() != null) {
                result.add(contact.getRcsUser());
            }
        }
        return result;
    }

    /**
     * At most one entry per contact id: the first that is not blacklisted, not an enterprise
     * employee and an active user.
     */
    public synchronized List<TContact> getRcsContactOutBlackList() {
        List<TContact> contactsRet = new ArrayList<TContact>();
        for (Map.Entry<Long, ArrayList<TContact>> one : mContactIdHash.entrySet()) {
            for (TContact contact : one.getValue()) {
                if (!contact.isBlack() && !contact.isEut() && contact.isActiveUser()) {
                    contactsRet.add(contact);
                    break;
                }
            }
        }
        return contactsRet;
    }

    /**
     * Asks the content provider rather than the in-memory index, so it reflects stored data even
     * before initAllContact.
     */
    public boolean isSysContactByUserId(Context ctx, long userId) {
        return RCSContactDataDAO.hasContactByUserId(ctx.getContentResolver(), userId);
    }

    /**
     * Sends a card request for the user through the AIDL manager; any answer comes back
     * asynchronously, not through this method.
     */
    public void fetchStrangerCard(long userId) {
        RCSAppContext.getInstance().getAidlManager()
                .sendCinMessage(CardBroker.takeCard(userId, 0));
    }

    /**
     * At most one entry per contact id: the first blacklisted one.
     */
    public synchronized List<TContact> getAllContactsInBlack() {
        List<TContact> contactsRet = new ArrayList<TContact>();
        for (Map.Entry<Long, ArrayList<TContact>> one : mContactIdHash.entrySet()) {
            for (TContact item : one.getValue()) {
                if (item.isBlack()) {
                    contactsRet.add(item);
                    break;
                }
            }
        }
        return contactsRet;
    }

    /**
     * Strips the configured country code in either "+" or "00" form, or one leading trunk "0";
     * e.g. with code "+86", both "+8612345" and "008612345" become "12345", and "012345" becomes
     * "12345".
     */
    private String purePhoneNumber(String phoneNum) {
        String countrycode = RCSAppContext.getInstance().getSettingManager().getCommonSetting()
                .getCountryCode();
        String altCode = null;
        // Derives the other international form: "0086" becomes "+86", and "+86" becomes "0086".
        if (countrycode.startsWith("00")) {
            altCode = "+" + countrycode.substring(2);
        } else if (countrycode.startsWith("+")) {
            altCode = "00" + countrycode.substring(1);
        }
        if (phoneNum.startsWith(countrycode)) {
            return phoneNum.substring(countrycode.length());
        } else if (phoneNum.startsWith(altCode)) {
            return phoneNum.substring(altCode.length());
        } else if (phoneNum.startsWith("0") && !phoneNum.startsWith("00")) {
            return phoneNum.substring(1);
        }
        return phoneNum;
    }

    /**
     * True only when the normalised number resolves to a contact that passes isCorrectUser; the
     * lookup then also tries the "+86" variants.
     */
    public synchronized boolean checkAvaliableUser(String phoneNumber) {
        TContact contact = getContactByPhoneNumber(purePhoneNumber(phoneNumber));
        if (contact != null) {
            return contact.isCorrectUser();
        }

        return false;
    }

    /**
     * Removes whole lists, including any other entries under the same key; the user-id index and
     * the display list stay unchanged until the next refresh.
     */
    public synchronized void deleteContact(long contactId, String phoneNumber) {
        if (contactId > 0) {
            mContactIdHash.remove(contactId);
        }
        if (phoneNumber != null) {
            mMobileHash.remove(phoneNumber);
        }
    }

    /**
     * 删除userId对应的联系人
     */
    public synchronized void deleteContactByUserId(long userId, String phoneNumber) {
        // User ids <= 0 are ignored; the number key is removed whenever it is non-null.
        if (userId > 0) {
            mUserIdHash.remove(userId);
        }
        if (phoneNumber != null) {
            mMobileHash.remove(phoneNumber);
        }
    }
    
    /**
     * Records the run time first so restrictNotifyContactsChange can measure the two-second window
     * from the latest broadcast.
     */
    private Runnable mNotifyContactsChange = new Runnable() {
        @Override
        public void run() {
            mLastNotifyTm = System.currentTimeMillis();
            Trace.F("restrictNotifyContactsChange run " + mLastNotifyTm);
            RCSAppContext.getInstance().getBroadcast()
            .c("NOTIFY_SDK_CONTACTS_LIST_CHANGED", 1048581);
        }
    };
    
    /**
     * Starts at 0, so the first request is posted immediately.
     */
    private long mLastNotifyTm = 0;
    public void restrictNotifyContactsChange() {
        Trace.F(mLastNotifyTm);
        // Cancelling any pending run first coalesces a burst into one broadcast.
        mHandler.removeCallbacks(mNotifyContactsChange);
        // notify at most once every 2 seconds
        if (System.currentTimeMillis() - mLastNotifyTm >= 2000L) {
            // E.g. last run at 10,000 ms and a call at 11,000 ms: the run is delayed to 13,000;
            // each further call inside the window pushes it another two seconds from that call.
            mHandler.post(mNotifyContactsChange);
        } else {
            mHandler.postDelayed(mNotifyContactsChange, 2000L);
        }
    }

    public void sortDisplayContactList(){
    }

    /**
     * Reads enterprise employees straight from the provider each time, not from the in-memory
     * maps, and appends them after the phonebook entries.
     */
    public ArrayList<ContactItemViewModel>  getSearchList(){

        List<ContactItemViewModel> enterpriseList = ContactConvertSearchResultModel.convertEnterprise(EnterprizeAddrbookDAO
                .getAllEnterpriseEmpChat(
                        RCSAppContext.getInstance().getContext().getContentResolver(), false,new ArrayList<AlphaSection>()));

        ArrayList<ContactItemViewModel> result = new ArrayList<ContactItemViewModel>();
        List<TContact> sourceContactList = getAllSysContact();
        ArrayList<TContact> tempList = new ArrayList<TContact>();
        // Each phonebook entry becomes its own view model, so a contact with two numbers yields
        // two rows; tempList can be reused because the conversion does not keep the list.
        for(TContact source: sourceContactList){
            tempList.clear();
            tempList.add(source);
            ContactItemViewModel viewModel = convertEntityListToViewModel(source.getContactId(), tempList);
            // Every id from getAllSysContact is above zero, so conversion always returns a model
            // here.
            if(viewModel != null){
                result.add(viewModel);
            }
        }
        result.addAll(enterpriseList);
        return result;
    }
	
}
