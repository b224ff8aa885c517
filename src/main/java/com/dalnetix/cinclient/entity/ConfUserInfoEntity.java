/*
 * Holds a conference attendee's user id, conference user id, info type and status, filled from
 * CinMessage headers. parseFromMsg copies the status header as sent, while
 * parseUserOperationFromMsg turns an add or delete operation code into an attendee status.
 */
package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.io.Serializable;

public class ConfUserInfoEntity implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final byte HEADER_CONF_USER_ID = (byte) 34;
  public static final byte HEADER_USERID = (byte) 33;

  public static final byte HEADER_USERINFO_TYPE = 2;
  public static final byte HEADER_ATTENDEE_STATUS = (byte) 35;

  /**
   * // 1 : manager // 2 : attendee // 3 : mute attendee
   */
  public static final int STATUS_ATTENDEE_MANAGER = 1;
  public static final int STATUS_ATTENDEE_ATTENDEE = 2;
  public static final int STATUS_ATTENDEE_MUTEATTENDEE = 3;
  public static final int STATUS_ATTENDEE_NOT_ATTENDEE = 4;

  public static final int STATUS_ATTENDEE_ADD = 1;
  public static final int STATUS_ATTENDEE_DELETE = 2;

  public static final byte HEADER_ATTENDEE_OPER_STATUS = (byte) 36;

  /**
   * The type defaults to 2 and the status to manager until a header overrides them.
   */
  public int mType = 2;

  public int mStatus = STATUS_ATTENDEE_MANAGER;

  public long mUserId = 0;

  public long mConfUserId = 0;

  public void parseFromMsg(CinMessage msg) {
    for (CinHeader header : msg.getHeaders()) {
      switch (header.getType()) {
      case HEADER_USERID:
        mUserId = header.getInt64();
        break;

      case HEADER_CONF_USER_ID:
        mConfUserId = header.getInt64();
        break;

      case HEADER_ATTENDEE_STATUS:
        // The status is taken as sent, with no check against the four status constants.
        mStatus = (int) header.getInt64();
        break;

      case HEADER_USERINFO_TYPE:
        mType = (int) header.getInt64();
        break;
      }
    }
  }

  public void parseUserOperationFromMsg(CinMessage msg) {
    for (CinHeader header : msg.getHeaders()) {
      switch (header.getType()) {
      case HEADER_USERID:
        mUserId = header.getInt64();
        break;

      case HEADER_CONF_USER_ID:
        mConfUserId = header.getInt64();
        break;

      case HEADER_ATTENDEE_OPER_STATUS:
        // Add (1) becomes attendee (2) and delete (2) becomes not-attendee (4); any other code
        // leaves mStatus unchanged.
        int resultOper = (int) header.getInt64();
        switch (resultOper) {
      case STATUS_ATTENDEE_ADD:
        mStatus = STATUS_ATTENDEE_ATTENDEE;
        break;
      case STATUS_ATTENDEE_DELETE:
        mStatus = STATUS_ATTENDEE_NOT_ATTENDEE;
        break;
    }
        break;

      case HEADER_USERINFO_TYPE:
        mType = (int) header.getInt64();
        break;
      }
    }
  }
}
