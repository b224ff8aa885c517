package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.dalnetix.cinclient.entity.ContactDataItem;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.model.sync.SysContact;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The system phone book (ContactsContract): read as SysContacts (each with the md5 of its upload body),
 * written back from the cloud copy, deleted by contact id. The last list read is kept until clear()
 * (called when the phone book changes).
 */
public class SysContactDAO {

	private static LinkedList<SysContact> sCache;
	private static String sCacheCountry;

	public static synchronized void clear() {
		sCache = null;
		sCacheCountry = null;
	}

	/**
	 * Every contact with a name or a number. Numbers lose spaces and dashes, and the prefix
	 * "+<countryCode>" of the user's own country.
	 */
	public static synchronized LinkedList<SysContact> readAllContactList(ContentResolver cr, String countryCode) {
		if (sCache != null && TextUtils.equals(countryCode, sCacheCountry)) {
			return new LinkedList<SysContact>(sCache);
		}
		Map<Long, SysContact> contacts = new LinkedHashMap<Long, SysContact>();
		Cursor c = null;
		try {
			c = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID,
					ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
					ContactsContract.Data.DATA3 }, null, null, ContactsContract.Data.CONTACT_ID);
		} catch (SecurityException e) {
			Trace.F("no contacts permission");
		}
		if (c == null) {
			return new LinkedList<SysContact>();
		}
		while (c.moveToNext()) {
			long id = c.getLong(0);
			String mime = c.getString(1);
			String data = c.getString(2);
			if (TextUtils.isEmpty(data)) {
				continue;
			}
			SysContact contact = contacts.get(id);
			if (contact == null) {
				contact = new SysContact();
				contact.getCommonData().setContactId(id);
				contacts.put(id, contact);
			}
			if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getCommonData().setName(data);
			} else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getCommonData().setNickName(data);
			} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getCommonData().setNote(data);
			} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getPhoneList().add(item(normalize(data, countryCode), c.getInt(3), c.getString(4)));
			} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getEmailList().add(item(data, c.getInt(3), c.getString(4)));
			} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getAddressList().add(item(data, c.getInt(3), c.getString(4)));
			} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
				contact.getCompanyList().add(item(data, c.getInt(3), c.getString(4)));
			}
		}
		c.close();
		LinkedList<SysContact> list = new LinkedList<SysContact>();
		for (SysContact contact : contacts.values()) {
			if (contact.getName() == null) {
				contact.getCommonData().setName("");
			}
			if (contact.isEmpty()) {
				continue;
			}
			try {
				contact.setMd5Key(CinHelper.bytes2Hex(MessageDigest.getInstance("MD5").digest(contact.getBodyForUpload())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(contact);
		}
		sCache = list;
		sCacheCountry = countryCode;
		return new LinkedList<SysContact>(list);
	}

	/** Adds the contacts (name, nickname, note, numbers, emails, addresses, companies) to the phone book. */
	public static void insertCloudContactsDataToPhonebook(ContentResolver cr, List<SysContact> contacts) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (SysContact contact : contacts) {
			if (!ops.isEmpty()) {
				try {
					cr.applyBatch(ContactsContract.AUTHORITY, ops);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ops.clear();
			}
			int back = ops.size();
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			addData(ops, back, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contact.getName(), 0, null);
			addData(ops, back, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, contact.getNickName(), 0, null);
			addData(ops, back, CommonDataKinds.Note.CONTENT_ITEM_TYPE, contact.getNote(), 0, null);
			addItems(ops, back, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contact.getPhoneList());
			addItems(ops, back, CommonDataKinds.Email.CONTENT_ITEM_TYPE, contact.getEmailList());
			addItems(ops, back, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, contact.getAddressList());
			addItems(ops, back, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, contact.getCompanyList());
		}
		if (ops.isEmpty()) {
			return;
		}
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clear();
	}

	public static void deleteContactByContactId(ContentResolver cr, long contactId) {
		try {
			cr.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		clear();
	}

	private static ContactDataItem item(String data, int type, String label) {
		ContactDataItem item = new ContactDataItem();
		item.setData(data);
		item.setDataType(type);
		item.setDataTypeName(label);
		return item;
	}

	private static String normalize(String number, String countryCode) {
		String n = number.replace(" ", "").replace("-", "");
		if (!TextUtils.isEmpty(countryCode) && n.startsWith("+" + countryCode)) {
			n = n.substring(countryCode.length() + 1);
		}
		return n;
	}

	private static void addItems(ArrayList<ContentProviderOperation> ops, int back, String mime,
			List<ContactDataItem> items) {
		if (items == null) {
			return;
		}
		for (ContactDataItem item : items) {
			addData(ops, back, mime, item.getData(), item.getDataType(), item.getDataTypeName());
		}
	}

	private static void addData(ArrayList<ContentProviderOperation> ops, int back, String mime, String data, int type,
			String label) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
				.withValue(ContactsContract.Data.MIMETYPE, mime)
				.withValue(ContactsContract.Data.DATA1, data);
		if (type != 0) {
			b.withValue(ContactsContract.Data.DATA2, type);
		}
		if (label != null) {
			b.withValue(ContactsContract.Data.DATA3, label);
		}
		ops.add(b.build());
	}
}
