package com.dalnetix.cintransaction.cinmessage;

import java.nio.charset.StandardCharsets;

/**
 * A body: type 0xFF (-1) and a value of at most 65535 bytes.
 */
public class CinBody
{
  private byte[] _value;

  public CinBody(byte[] value)
  {
    _value = value;
  }

  public CinBody(String value)
  {
    this(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
  }

  public byte getType()
  {
    return CinHeaderType.Body;
  }

  public byte[] getValue()
  {
    return _value;
  }

  public int getValueLength()
  {
    return _value == null ? 0 : _value.length;
  }

  public String getString()
  {
    if (_value == null) {
      return null;
    }
    return new String(_value, StandardCharsets.UTF_8);
  }

  public String toHexString()
  {
    return "Body : " + (_value == null ? "" : CinHeader.toHex(_value)) + "\r\n";
  }

  @Override
  public String toString()
  {
    if (!CinParserConfig.printBody()) {
      return "Body : (" + getValueLength() + " bytes)\r\n";
    }
    return "Body : " + getString() + "\r\n";
  }
}
