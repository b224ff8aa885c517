/*
 * One labelled contact entry, such as a phone number or email, with a numeric label type, an
 * optional custom label name and a text value. It is stored as a CinMessage whose headers hold the
 * type and name and whose body holds the value. compareTo orders entries with label type 3 first,
 * then 2, then 4, then all others by value.
 */
package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

public class ContactDataItem implements Comparable<ContactDataItem> {
  public static class ContactLabelType {
    public static final int TYPE_CUSTOM = 1;

    public static final int TYPE_HOME = 2;

    public static final int TYPE_MOBILE = 3;

    public static final int TYPE_WORK = 4;

    public static final int TYPE_WORK_FAX = 5;

    public static final int TYPE_HOME_FAX = 6;

    public static final int TYPE_PAGER = 7;

    public static final int TYPE_OTHER = 8;

    public static final int TYPE_CALL_BACK = 9;

    public static final int TYPE_CAR = 10;

    public static final int TYPE_COMPANY_MAIN = 11;

    // ISDN
    public static final int TYPE_ISDN = 12;

    public static final int TYPE_MAIN = 13;

    public static final int TYPE_OTHER_FAX = 14;

    public static final int TYPE_RADIO = 15;

    public static final int TYPE_TELEX = 16;

    public static final int TYPE_TTY_TDD = 17;

    public static final int TYPE_WORK_MOBILE = 18;

    public static final int TYPE_WORK_PAGER = 19;

    /**
     * assistant phone
     */
    public static final int TYPE_ASSISTANT = 20;

    public static final int TYPE_MMS = 21;
  }

  /**
   * Kind codes; BaseSyncContact passes the email, company and address kinds to
   * ContactParseUtil.appendBodys together with each list.
   */
  public class ContactItemKind {
    public static final int KIND_UNKNOWN = 0;
    public static final int KIND_PHONE = 1;
    public static final int KIND_EMAIL = 2;
    public static final int KIND_COMPANY = 3;
    public static final int KIND_ADDRESS = 4;
    public static final int KIND_NOTE = 5;
  }

  public static final byte BODY_HEADER_TYPE = 1;

  public static final byte BODY_HEADER_CUSTOM_NAME = 2;

  private String data;

  private String dataTypeName;

  private int dataType;

  public ContactDataItem() {
  }

  public ContactDataItem(CinMessage msg) {
    parseFromMsg(msg);
  }

  /**
   * Example: mobile (3) against home (2) returns -1, home against work (4) returns -1, and two
   * custom (1) items compare by their data; two items of the same type 2, 3 or 4 compare equal
   * whatever their data.
   */
  @Override
  public int compareTo(ContactDataItem another) {
    // items sharing type 2, 3 or 4 rank equally
    if (dataType == another.getDataType() && (dataType == 2 || dataType == 3 || dataType == 4)) {
      return 0;
    }
    // tag:3 will be top of the list
    if (dataType == 3) {
      return -1;
    } else if (another.getDataType() == 3) {
      return 1;
    } else {
      // tag:2 will next to tag:3
      if (dataType == 2) {
        return -1;
      } else if (another.getDataType() == 2) {
        return 1;
      } else {
        // move up tag:4 below tag:3 and tag:2
        if (dataType == 4) {
          return -1;
        } else if (another.getDataType() == 4) {
          return 1;
        }
      }
    }
    // Reached only when neither type is 2, 3 or 4; both data values must be non-null here.
    return data.compareTo(another.getData());
  }

  public String getData() {
    return data;
  }

  public int getDataType() {
    return dataType;
  }

  public String getDataTypeName() {
    return dataTypeName;
  }

  public void parseFromMsg(CinMessage msg) {
    // A missing type header defaults to mobile (3).
    if (msg.containsHeader(BODY_HEADER_TYPE)) {

      dataType = (int) msg.getHeader(BODY_HEADER_TYPE).getInt64();
    } else {
      dataType = ContactLabelType.TYPE_MOBILE;
    }

    // A missing custom-name header leaves any earlier value in place.
    if (msg.containsHeader(BODY_HEADER_CUSTOM_NAME)) {
      dataTypeName = msg.getHeader(BODY_HEADER_CUSTOM_NAME).getString();
    }

    // A message with no body yields an empty string rather than null.
    if (msg.getBody() != null) {
      data = msg.getBody().getString();
    } else {
      data = "";
    }
  }

  public void setData(String data) {
    this.data = data;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  public void setDataTypeName(String dataTypeName) {
    this.dataTypeName = dataTypeName;
  }

  public CinMessage toMessage() {
    CinMessage body = new CinMessage((byte) 1);
    // The type is always written and the custom name only when non-null, so parseFromMsg on this
    // output restores all three fields.
    body.addHeader(new CinHeader(BODY_HEADER_TYPE, dataType));

    if (dataTypeName != null) {
      body.addHeader(new CinHeader(BODY_HEADER_CUSTOM_NAME, dataTypeName));
    }

    body.addBody(new CinBody(data));
    return body;
  }
}
