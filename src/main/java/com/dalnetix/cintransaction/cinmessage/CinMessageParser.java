package com.dalnetix.cintransaction.cinmessage;

import java.util.LinkedList;

/**
 * Stream parser: each call takes the next bytes read from a connection (or one whole datagram)
 * and returns the messages completed so far. Bytes of an unfinished message are kept for the
 * next call.
 */
public class CinMessageParser
{
  private byte[] _buffer = new byte[8192];
  private int _length;
  // Offset (from the start of the buffer) of the first element not yet known to be complete.
  private int _scanFrom = 1;

  public static void initialize()
  {
    CinParserConfig.initialize();
  }

  public LinkedList<CinMessage> parse(byte[] data, int len) throws CinParseException
  {
    if (data == null || len < 0 || len > data.length) {
      throw new CinParseException("no data to parse");
    }
    append(data, len);
    LinkedList<CinMessage> messages = new LinkedList<CinMessage>();
    int start = 0;
    while (start < _length) {
      int end = CinMessageReader.scan(_buffer, start, Math.max(_scanFrom, start + 1), _length);
      if (end < 0) {
        _scanFrom = -end - 2;
        if (_length - start > CinParserConfig.getMaxMessageSize()) {
          reset();
          throw new CinParseException("message longer than " + CinParserConfig.getMaxMessageSize() + " bytes");
        }
        break;
      }
      messages.add(CinMessageReader.read(_buffer, start, end));
      start = end;
      _scanFrom = start + 1;
    }
    // Keep only the unfinished message, moved to the front of the buffer.
    if (start > 0) {
      System.arraycopy(_buffer, start, _buffer, 0, _length - start);
      _length -= start;
      _scanFrom = Math.max(_scanFrom - start, 1);
    }
    if (_length == 0) {
      _scanFrom = 1;
    }
    return messages;
  }

  private void append(byte[] data, int len)
  {
    if (_length + len > _buffer.length) {
      byte[] bigger = new byte[Math.max(_buffer.length * 2, _length + len)];
      System.arraycopy(_buffer, 0, bigger, 0, _length);
      _buffer = bigger;
    }
    System.arraycopy(data, 0, _buffer, _length, len);
    _length += len;
  }

  private void reset()
  {
    _length = 0;
    _scanFrom = 1;
    if (_buffer.length > 8192) {
      _buffer = new byte[8192];
    }
  }
}
