/*
 * Describes one logged-on client device by its type, version, name, token and logon time. It is
 * built either locally or from a CinBody. The local constructor fixes the type as "ANDROID" and
 * stamps the current time. The body constructor has CinHelper unwrap the body into a message, and
 * parseFromMsg copies that message's headers into the fields.
 */
package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;

public class DeviceInfo {
  
  /**
   * client type.
   */
  private String _clientType;
  
  /** client version. */
  private String _clientVersion;
  
  /** client name. */
  private String _clientName;
  
  /** device token.*/
  private String _deviceToken;
  
  /** device logon time.*/
  private long _logonTime;
  

  /** header type in CinMessage for serialize */
  private static final byte HEADER_CLIENT_TYPE = 10;
  /**
   * These are the header codes parseFromMsg reads; the datetime header is read as a 64-bit value
   * and all the others as strings.
   */
  private static final byte HEADER_CLIENT_VERSION = 21;
  private static final byte HEADER_DEVICE_TOKEN = 20;
  private static final byte HEADER_NAME =23;
  private static final byte HEADER_DATETIME = 6;

  /**
   * @param clientVersion client version
   * @param clientName client name
   * @param deviceToken device token
   */
  public DeviceInfo(String clientVersion,
      String clientName,String deviceToken) {
    this._clientType = "ANDROID";
    this._clientVersion = clientVersion;
    this._deviceToken = deviceToken;
    this._clientName = clientName;
    // The logon time is milliseconds since the epoch, taken from the system clock.
    this._logonTime = System.currentTimeMillis();
  }

  /**
   * @param body for init
   */
  public DeviceInfo(CinBody body) {
    // Fields whose header is missing stay null, or 0 for the logon time.
    parseFromBody(body);
  }

  public DeviceInfo() {
  }
  
  /**
   * Unknown header codes are skipped, and a repeated code keeps its last value.
   */
  private void parseFromMsg(CinMessage msg) {
    for (CinHeader header : msg.getHeaders()) {
      switch (header.getType()) {
      case HEADER_DATETIME:
        _logonTime = header.getInt64();
        break;
      case HEADER_CLIENT_TYPE:
        _clientType = header.getString();
        break;
      case HEADER_NAME:
        _clientName = header.getString();
        break;
      case HEADER_DEVICE_TOKEN:
        _deviceToken = header.getString();
        break;
      case HEADER_CLIENT_VERSION:
        _clientVersion = header.getString();
        break;
      }
    }
  }

  public String getClientName() {
    return _clientName;
  }
  

  /**
   * @return the _clientType
   */
  public String getClientType() {
    return _clientType;
  }

  /**
   * @return the _clientVersion
   */
  public String getClientVersion() {
    return _clientVersion;
  }

  /**
   * @return the _deviceToken
   */
  public String getDeviceToken() {
    return _deviceToken;
  }

  public long getLogonTime() {
    return _logonTime;
  }

  /**
   * parse from body.
   * 
   * @param body
   */
  public void parseFromBody(CinBody body) {
    CinMessage msg = CinHelper.parseMsgFromBody(body);
    parseFromMsg(msg);
  }

  public void setLogonTime(long logonTime) {
    this._logonTime = logonTime;
  }

  @Override
  public String toString() {
    // Includes every field, the device token among them.
    return "DeviceInfo [_clientType=" + _clientType + ", _clientVersion="
        + _clientVersion + ", _clientName=" + _clientName + ", _deviceToken="
        + _deviceToken + ", _logonTime=" + _logonTime + "]";
  }

}
