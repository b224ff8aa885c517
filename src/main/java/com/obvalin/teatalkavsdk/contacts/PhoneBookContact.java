/*
 * Compares two phone-book snapshots by mobile number to find the contacts that were added and the
 * ones that were removed, and flattens stored system contacts into one entry per phone number.
 * toPhoneBooks builds the lists that addedBooks and delectedBooks compare. Both diff methods match
 * entries through mobileEqual, which treats two empty numbers as equal. Every comparison is a
 * nested linear scan, so the cost grows with the product of the two list sizes.
 */
package com.obvalin.teatalkavsdk.contacts;

import android.text.TextUtils;

import com.dalnetix.cinclient.entity.ContactDataItem;
import com.obvalin.teatalk.model.sync.SysContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PhoneBookContact
{
    /**
     * Set from the source SysContact's id, so every entry made from one contact carries the same
     * value.
     */
    public long   contactId;
    public long   userId;
    public String mobile;
    public boolean isBlack;
    public byte[] bytes;
    public String         name;
    /**
     * Keeps a reference to the SysContact this entry was built from.
     */
    public SysContact     bytesOri;

    public PhoneBookContact()
    {

    }

    public PhoneBookContact(long contactId, String mobile, String name,
            byte[] bytes, boolean isBlack, SysContact bytesOri)
    {
        this.contactId = contactId;
        this.mobile = mobile;
        this.name = name;
        this.bytes = bytes;
        this.isBlack = isBlack;
        this.bytesOri = bytesOri;
    }

    /**
     * 找出新增的联系人：手机号不在oldContact中的则添加 对比手机号为标准
     * 
     * @param oldContact
     * @param newContact
     */
    public static ArrayList<PhoneBookContact> addedBooks(
            ArrayList<PhoneBookContact> oldContact,
            ArrayList<PhoneBookContact> newContact)
    {
        ArrayList<PhoneBookContact> contacts = new ArrayList<PhoneBookContact>();
        int newSize = newContact.size();
        int oldSize = oldContact.size();
        // For each new entry the inner loop scans the whole old list, and j reaching oldSize means
        // no match was found. Example: old {"111"} and new {"111","222"} give ["222"]. A number
        // that appears twice in the new list and never in the old one is added twice.
        for (int i = 0; i < newSize; i++)
        {
            PhoneBookContact item = newContact.get(i);
            int j = 0;
            for (; j < oldSize; j++)
            {
                if (oldContact.get(j).mobileEqual(item))
                {
                    break;
                }
            }
            if (j == oldSize)
            {
                contacts.add(item);
            }
        }
        return contacts;
    }

    /**
     * 找出删除的联系人：oldContact中手机号不在newContact中的则删除 对比手机号为标准
     * 黑名单中的联系人不算作删除
     * 
     * @param oldContact
     * @param newContact
     * @param blackContact
     */
    public static ArrayList<PhoneBookContact> delectedBooks(
            ArrayList<PhoneBookContact> oldContact,
            ArrayList<PhoneBookContact> newContact,
            ArrayList<PhoneBookContact> blackContact)
    {
        ArrayList<PhoneBookContact> contacts = new ArrayList<PhoneBookContact>();
        int newSize = newContact.size();
        int oldSize = oldContact.size();
        boolean isContainYet = false;
        for (int i = 0; i < oldSize; i++)
        {
            PhoneBookContact item = oldContact.get(i);
            isContainYet = false;
            // name为空的联系人不参与对比
            if ((!TextUtils.isEmpty(item.name)) 
                    || !TextUtils.isEmpty(item.name))
            {

                // Only entries with a non-empty name are searched for in the new list. A nameless
                // entry keeps isContainYet false, but the name check before the add then leaves it
                // out of the result.
                for (int j = 0; j < newSize; j++)
                {
                    if (item.mobileEqual(newContact.get(j)))
                    {
                        isContainYet = true;
                        break;
                    }
                }
            }
            if (!isContainYet)
            {
                if ((!TextUtils.isEmpty(item.name))
                        || !TextUtils.isEmpty(item.name))
                {
                    contacts.add(item);
                }
            }
        }

        int blackSize = blackContact.size();
        for (int j = 0; j < blackSize; j++)
        {
            // Drops every result entry whose mobile matches a blacklisted one. The i-- after
            // remove makes sure the element that shifts into slot i is still checked.
            for (int i = 0; i < contacts.size(); i++)
            {
                if (blackContact.get(j).mobileEqual(contacts.get(i)))
                {
                    contacts.remove(i);
                    i--;
                }
            }
        }

        return contacts;
    }

    /**
     * Null and "" both count as empty, and two empty numbers are equal, so null and "" match. If
     * only one side is empty they differ. Otherwise the strings must match exactly, so "138 0000"
     * and "1380000" are different.
     */
    public boolean mobileEqual(PhoneBookContact contact)
    {
        boolean flagThis = TextUtils.isEmpty(mobile);
        boolean flagOld = TextUtils.isEmpty(contact.mobile);
        if (flagThis || flagOld)
        {
            if (flagThis && flagOld)
            {
                return true;
            }
            return false;
        }
        else
        {
            return mobile.equals(contact.mobile);
        }
    }

    /**
     * Uses the same empty-handling rule as mobileEqual, applied to names. Neither diff method in
     * this class calls it.
     */
    public boolean nameEqual(PhoneBookContact contact)
    {
        boolean flagThis = TextUtils.isEmpty(name);
        boolean flagOld = TextUtils.isEmpty(contact.name);
        if (flagThis || flagOld)
        {
            if (flagThis && flagOld)
            {
                return true;
            }
            return false;
        }
        else
        {
            return name.equals(contact.name);
        }
    }

    /**
     * 将存储中的list类型系统联系人转成本类型
     * 
     * @param contacts
     */
    public static ArrayList<PhoneBookContact> toPhoneBooks(
            LinkedList<SysContact> contacts)
    {
        ArrayList<PhoneBookContact> ans = new ArrayList<PhoneBookContact>();
        for (SysContact contact : contacts)
        {
            // 遍历每一个sys_contact
            long id = contact.getContactId();

            if (contact.getPhoneList() != null)
            {

                // Each phone item becomes its own entry that shares the contact's id, name and
                // source object, with bytes null and isBlack false. A contact with two numbers
                // therefore yields two entries.
                List<ContactDataItem> items = contact.getPhoneList();
                Iterator<ContactDataItem> its = items.iterator();

                while (its.hasNext())
                {
                    ContactDataItem data = its.next();

                    PhoneBookContact item_ = new PhoneBookContact(id,
                            data.getData(), contact.getName(), null, false,
                            contact);
                    ans.add(item_);
                }
            }
            else
            {
                PhoneBookContact item = new PhoneBookContact(id, null,
                        contact.getName(), null, false, contact);
            }
        }
        return ans;
    }
}
