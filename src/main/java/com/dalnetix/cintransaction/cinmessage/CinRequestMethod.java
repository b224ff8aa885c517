package com.dalnetix.cintransaction.cinmessage;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Names of the request method codes, for tracing.
 */
public class CinRequestMethod
{
  public static final byte Service = 1;
  public static final byte Message = 2;
  public static final byte Reply = 3;
  public static final byte ReadReply = 4;
  public static final byte Logon = 7;
  public static final byte Organize = 9;
  public static final byte Notify = 10;
  public static final byte Ask = 11;
  public static final byte Typing = 12;
  public static final byte Presence = 15;
  public static final byte Group = 16;
  public static final byte GroupMessage = 17;
  public static final byte Data = 21;
  public static final byte Report = 25;
  public static final byte PhoneBook = 26;
  public static final byte Emoticon = 27;
  public static final byte Rtm = 28;
  public static final byte Public = 30;
  public static final byte PublicMessage = 31;
  public static final byte Power = 64;
  public static final byte Conference = 80;
  public static final byte Voip = 81;
  public static final byte Email = 86;
  public static final byte WebIM = 91;
  public static final byte Social = 98;
  public static final byte LiveMessage = 110;
  public static final byte UserAction = 111;

  private static HashMap<Byte, String> _map = new HashMap<Byte, String>();

  static {
    try {
      for (Field f : CinRequestMethod.class.getFields()) {
        _map.put(f.getByte(null), f.getName());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String get(byte method)
  {
    String name = _map.get(method);
    return name != null ? name : String.valueOf(method);
  }
}
