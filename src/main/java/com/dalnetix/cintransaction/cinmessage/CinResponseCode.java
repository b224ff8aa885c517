package com.dalnetix.cintransaction.cinmessage;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Names of the response codes (the method byte of a response), for tracing.
 */
public class CinResponseCode
{
  public static final byte OK = -128;
  public static final byte NotAvailable = -127;
  public static final byte LogonFailed = -124;
  public static final byte ForceUpdate = -123;
  public static final byte NeedVerify = -122;
  public static final byte Partial = -78;

  private static HashMap<Byte, String> _map = new HashMap<Byte, String>();

  static {
    try {
      for (Field f : CinResponseCode.class.getFields()) {
        _map.put(f.getByte(null), f.getName());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String get(byte code)
  {
    String name = _map.get(code);
    return name != null ? name : String.valueOf(code & 0xFF);
  }
}
