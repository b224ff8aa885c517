package com.dalnetix.cintransaction.cinmessage;

import java.nio.charset.StandardCharsets;

/**
 * One header: a type byte (1..0xFE) and a value of at most 255 bytes. Numbers are stored
 * little-endian without the high zero bytes (0 is one zero byte, a negative number takes 8 bytes).
 */
public class CinHeader implements Cloneable
{
  private byte _type;
  private byte[] _value;

  public CinHeader(byte type, byte[] value)
  {
    _type = type;
    _value = value;
  }

  public CinHeader(byte type, String value)
  {
    this(type, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
  }

  public CinHeader(byte type, long value)
  {
    this(type, longToBytes(value));
  }

  public CinHeader(byte type, Long value)
  {
    this(type, value == null ? null : longToBytes(value.longValue()));
  }

  public CinHeader(byte type, byte value)
  {
    this(type, new byte[] { value });
  }

  static byte[] longToBytes(long value)
  {
    int count = value == 0 ? 1 : 8 - Long.numberOfLeadingZeros(value) / 8;
    byte[] bytes = new byte[count];
    for (int i = 0; i < count; i++) {
      bytes[i] = (byte)(value >>> (i * 8));
    }
    return bytes;
  }

  /**
   * Reads the value as an unsigned little-endian number. Longer values (a 16-byte CallId) are read
   * from their first 8 bytes.
   */
  static long bytesToLong(byte[] value)
  {
    long result = 0;
    if (value == null) {
      return 0;
    }
    int count = Math.min(value.length, 8);
    for (int i = 0; i < count; i++) {
      result |= (value[i] & 0xFFL) << (i * 8);
    }
    return result;
  }

  public byte getType()
  {
    return _type;
  }

  public byte[] getValue()
  {
    return _value;
  }

  public void setValue(byte[] value)
  {
    _value = value;
  }

  public int getValueLength()
  {
    return _value == null ? 0 : _value.length;
  }

  public boolean isNotNullValue()
  {
    return _value != null && _value.length > 0;
  }

  public boolean isTypeOf(byte type)
  {
    return _type == type;
  }

  public long getInt64()
  {
    return bytesToLong(_value);
  }

  public void setInt64(long value)
  {
    _value = longToBytes(value);
  }

  public String getString()
  {
    if (_value == null) {
      return null;
    }
    return new String(_value, StandardCharsets.UTF_8);
  }

  public String getHexString()
  {
    if (_value == null) {
      return null;
    }
    return toHex(_value);
  }

  static String toHex(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      sb.append(String.format("%02X", b));
    }
    return sb.toString();
  }

  @Override
  public CinHeader clone()
  {
    return new CinHeader(_type, _value == null ? null : _value.clone());
  }

  public String toString(boolean showContents)
  {
    StringBuilder sb = new StringBuilder();
    String name = CinHeaderType.get(_type);
    sb.append(name != null ? name : String.valueOf(_type & 0xFF));
    sb.append(" : ");
    if (showContents && _value != null) {
      sb.append(getInt64()).append(" [").append(toHex(_value)).append("]");
    } else {
      sb.append("(").append(getValueLength()).append(" bytes)");
    }
    sb.append("\r\n");
    return sb.toString();
  }

  @Override
  public String toString()
  {
    return toString(true);
  }
}
