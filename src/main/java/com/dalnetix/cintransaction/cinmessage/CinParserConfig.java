/*
 * Holds static parser settings shared process-wide: a maximum message size of 2097152 bytes and a
 * body-printing flag that starts as true.
 */
package com.dalnetix.cintransaction.cinmessage;

class CinParserConfig
{
  private static int _maxMessageSize = 2097152;
  private static boolean _printBody = true;

  public static int getMaxMessageSize()
  {
    return _maxMessageSize;
  }
  static boolean printBody() {
    return _printBody;
  }
  public static void setPrintBody(boolean printBody) {
    _printBody = printBody;
  }

  public static void initialize()
  {
  }
}
