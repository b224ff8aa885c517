/*
 * Plain holder for a user's login, device and client settings; each method reads or writes one
 * private field, with no checks and no derived values.
 */
package com.dalnetix.cinclient.entity;

public class CinUser {
  private String _clientVersion;
  private long _userId;
  private String _token;
  private String _password;
  private String _description;
  private String _positionInfo;
  private long _settingVersion;
  /**
   * The key and credential arrays are stored as the same array object passed to the setter and
   * returned as that object, so a caller that changes its elements changes the stored value.
   */
  private byte[] _serverKey;
  private byte[] _credential;
  private int _clientType;
  private String _pushToken;
  private int _language;
  private String _deviceId;
  private long _groupMaxSize;
  /**
   * Numeric fields start at 0, and strings and arrays start at null, until they are set.
   */
  private long _oem;

  /**
   * @return the _clientType
   */
  public int getClientType() {
    return _clientType;
  }

  /**
   * @return the _clientVersion
   */
  public String getClientVersion() {
    return _clientVersion;
  }

  /**
   * @return the _credential
   */
  public byte[] getCredential() {
    return _credential;
  }

  public String getDescription() {
    return _description;
  }

  public String getDeviceId() {
    return _deviceId;
  }

  public long getGroupMaxSize() {
    return _groupMaxSize;
  }

  public int getLanguage() {
    return _language;
  }

  public long getOem() {
    return _oem;
  }

  public String getPassword() {
    return _password;
  }

  public String getPositionInfo() {
    return _positionInfo;
  }

  public String getPushToken() {
    return _pushToken;
  }

  /**
   * @return the _serverKey
   */
  public byte[] getServerKey() {
    return _serverKey;
  }

  public long getSettingVersion() {
    return _settingVersion;
  }

  public String getToken() {
    return _token;
  }

  /**
   * @return the _userId
   */
  public long getUserId() {
    return _userId;
  }

  /**
   * @param _clientType
   *          the _clientType to set
   */
  public void setClientType(int _clientType) {
    this._clientType = _clientType;
  }

  /**
   * @param _clientVersion
   *          the _clientVersion to set
   */
  public void setClientVersion(String _clientVersion) {
    this._clientVersion = _clientVersion;
  }

  /**
   * @param _credential
   *          the _credential to set
   */
  public void setCredential(byte[] _credential) {
    this._credential = _credential;
  }

  public void setDescription(String description) {
    this._description = description;
  }

  public void setDeviceId(String deviceId) {
    this._deviceId = deviceId;
  }

  public void setGroupMaxSize(long size) {
    this._groupMaxSize = size;
  }

  public void setLanguage(int lang) {
    this._language = lang;
  }

  public void setOem(long oem) {
    this._oem = oem;
  }

  public void setPassword(String pass) {
    this._password = pass;
  }

  public void setPositionInfo(String positionInfo) {
    this._positionInfo = positionInfo;
  }

  public void setPushToken(String pushToken) {
    this._pushToken = pushToken;
  }

  /**
   * @param _serverKey
   *          the _serverKey to set
   */
  public void setServerKey(byte[] _serverKey) {
    this._serverKey = _serverKey;
  }

  public void setSettingVersion(long version) {
    this._settingVersion = version;
  }

  public void setToken(String token) {
    this._token = token;
  }

  /**
   * @param _userId
   *          the _userId to set
   */
  public void setUserId(long _userId) {
    this._userId = _userId;
  }

}
