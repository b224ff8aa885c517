/*
 * Holds one synced contact's fields and converts them to and from a CinMessage for file storage.
 * parseFromFile hands the message to ContactParseUtil with this object as its listener, so name,
 * nick name, the three item lists and the note are set only through the onParse callbacks. The
 * birthday and contact id headers are read directly afterwards. toMessageForFile writes the same
 * two header codes back, so those fields survive a save and reload; the system version is carried
 * in neither direction.
 */
package com.dalnetix.cinclient.entity;

import com.dalnetix.cinclient.ContactParseUtil;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.util.ArrayList;
import java.util.List;

public class BaseSyncContact implements ContactParseUtil.ContactParseListener {
  /**
   * Each list starts empty, so its getter returns a non-null list until a setter or callback
   * replaces it, possibly with null.
   */
  protected List<ContactDataItem> emailList = new ArrayList<ContactDataItem>();
  protected List<ContactDataItem> companyList = new ArrayList<ContactDataItem>();
  protected List<ContactDataItem> addressList = new ArrayList<ContactDataItem>();
  protected String note;
  protected String name;
  protected String nickName;
  protected String birthday;
  protected long contactId;
  private int mSystemVersion = 0;

  public BaseSyncContact() {
  }

  public List<ContactDataItem> getAddressList() {
    return addressList;
  }

  public String getBirthday() {
    return birthday;
  }

  public List<ContactDataItem> getCompanyList() {
    return companyList;
  }

  public long getContactId() {
    return contactId;
  }

  public List<ContactDataItem> getEmailList() {
    return emailList;
  }

  public String getName() {
    return name;
  }

  public String getNickName() {
    return nickName;
  }

  public String getNote() {
    return note;
  }

  public int getSystemVersion() {
    return mSystemVersion;
  }

  /**
   * The email, company and address lists are kept, as the references passed in, and the note is
   * stored. The phone list given here is dropped.
   */
  @Override
  public void onParseBodyOk(List<ContactDataItem> phoneList, List<ContactDataItem> emailList,
      List<ContactDataItem> addrList, List<ContactDataItem> companyList, String note) {
    this.emailList = emailList;
    this.companyList = companyList;
    this.addressList = addrList;
    this.note = note;
  }

  /**
   * The phone and needEncrypt arguments are ignored; only name and nick name are stored.
   */
  @Override
  public void onParseHeaderOk(String name, String nickName, String phone, boolean needEncrypt) {
    this.name = name;
    this.nickName = nickName;
  }

  public void parseFromFile(CinMessage msg) {
    ContactParseUtil.parse(msg, this);

    // Only the two header codes below are read and all others fall through the switch; if a code
    // appears twice, the last occurrence wins.
    for (CinHeader header : msg.getHeaders()) {
      switch (header.getType()) {
      // birthday header
      case 113:
        birthday = header.getString();
        break;
      // contact id header
      case 114:
        contactId = header.getInt64();
        break;
      }
    }

  }

  public void setAddressList(List<ContactDataItem> addressList) {
    this.addressList = addressList;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public void setCompanyList(List<ContactDataItem> companyList) {
    this.companyList = companyList;
  }

  public void setContactId(long contactId) {
    this.contactId = contactId;
  }

  public void setEmailList(List<ContactDataItem> emailList) {
    this.emailList = emailList;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNickName(String nickname) {
    this.nickName = nickname;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setSystemVersion(int version) {
    this.mSystemVersion = version;
  }

  public CinMessage toMessageForFile() {

    // The phone argument is always null here because this class keeps no phone field.
    CinMessage msg = ContactParseUtil.getMessage(name, nickName, null, false);
    // A null or empty list adds no body, so the body count varies; bodies go in email, company,
    // address order, then the note.
    if (emailList != null && emailList.size() > 0) {
      msg.addBody(ContactParseUtil.appendBodys(ContactDataItem.ContactItemKind.KIND_EMAIL,
          emailList));
    }

    if (companyList != null && companyList.size() > 0) {
      msg.addBody(ContactParseUtil.appendBodys(ContactDataItem.ContactItemKind.KIND_COMPANY,
          companyList));
    }

    if (addressList != null && addressList.size() > 0) {
      msg.addBody(ContactParseUtil.appendBodys(ContactDataItem.ContactItemKind.KIND_ADDRESS,
          addressList));
    }

    // The note body is added even when the note is null.
    msg.addBody(ContactParseUtil.appendNote(note));

    // Both headers are always written, using the codes parseFromFile reads back.
    msg.addHeader(new CinHeader((byte) 113, birthday));
    msg.addHeader(new CinHeader((byte) 114, contactId));

    return msg;
  }
}
