/*
 * Encodes and decodes a blocked contact as a CinMessage of user id, name and mobile headers;
 * toBody rebuilds the body from the parsed fields.
 */
package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;

public class BlackContactEntity {
  private static final byte HEADER_USER_ID = 1;
  private static final byte HEADER_NAME = 2;
  private static final byte HEADER_MOBILE = 3;

  public static CinBody buildBlackListBody(long userId, String name, String mobile) {
    CinMessage msg = new CinMessage((byte) 1);
    msg.addHeader(new CinHeader(HEADER_USER_ID, userId));
    // An empty name is left out, so for name "" only the user id and mobile headers are written;
    // mobile is added whether or not it is empty.
    if (!CinHelper.isEmpty(name)) {
      msg.addHeader(new CinHeader(HEADER_NAME, name));
    }
    msg.addHeader(new CinHeader(HEADER_MOBILE, mobile));
    return new CinBody(msg.toBytes());
  }
  public String name;
  public String phoneNum;

  public long userId;

  public BlackContactEntity() {
  }

  public void parseFromMsg(CinMessage msg) {

    // A header that is absent leaves its field unchanged, so a body built without a name leaves
    // name null on a new object.
    for (CinHeader header : msg.getHeaders()) {
      switch (header.getType()) {
      case HEADER_USER_ID:
        userId = header.getInt64();
        break;
      case HEADER_NAME:
        name = header.getString();
        break;
      case HEADER_MOBILE:
        phoneNum = header.getString();
        break;
      }
    }
  }

  public CinBody toBody() {
    return buildBlackListBody(userId, name, phoneNum);
  }
}
