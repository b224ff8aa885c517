package com.dalnetix.cintransaction.cinmessage;

/**
 * Decodes one CIN message from bytes:
 * method(1) { type(1) len(1) value | 0xFF len(2, low byte first) value }* 0x00.
 */
public class CinMessageReader
{
  /**
   * Decodes the message at the start of data; bytes after its End byte are ignored. Returns null
   * when data is null or ends before the End byte.
   */
  public static CinMessage parse(byte[] data)
  {
    if (data == null || data.length == 0) {
      return null;
    }
    int end = scan(data, 0, 1, data.length);
    if (end < 0) {
      return null;
    }
    return read(data, 0, end);
  }

  /**
   * Looks for the end of the message starting at start, resuming at element offset from (the
   * first element is at start + 1). Returns the index after its End byte, or -(offset of the
   * first incomplete element) - 2 when the bytes up to limit end inside the message.
   */
  static int scan(byte[] buf, int start, int from, int limit)
  {
    int pos = from;
    while (pos < limit) {
      byte type = buf[pos];
      if (type == CinHeaderType.End) {
        return pos + 1;
      }
      int next;
      if (type == CinHeaderType.Body) {
        if (pos + 3 > limit) {
          return -pos - 2;
        }
        next = pos + 3 + ((buf[pos + 1] & 0xFF) | (buf[pos + 2] & 0xFF) << 8);
      } else {
        if (pos + 2 > limit) {
          return -pos - 2;
        }
        next = pos + 2 + (buf[pos + 1] & 0xFF);
      }
      if (next > limit) {
        return -pos - 2;
      }
      pos = next;
    }
    return -pos - 2;
  }

  /**
   * Builds the message held in buf[start, end), where end is the index after its End byte.
   */
  static CinMessage read(byte[] buf, int start, int end)
  {
    byte method = buf[start];
    CinMessage msg;
    if ((method & 0x80) == 0) {
      msg = new CinRequest(method);
    } else {
      msg = new CinResponse(method);
    }
    int pos = start + 1;
    while (pos < end - 1) {
      byte type = buf[pos];
      if (type == CinHeaderType.Body) {
        int length = (buf[pos + 1] & 0xFF) | (buf[pos + 2] & 0xFF) << 8;
        byte[] value = new byte[length];
        System.arraycopy(buf, pos + 3, value, 0, length);
        msg.addBody(new CinBody(value));
        pos += 3 + length;
      } else {
        int length = buf[pos + 1] & 0xFF;
        byte[] value = new byte[length];
        System.arraycopy(buf, pos + 2, value, 0, length);
        msg.addHeader(new CinHeader(type, value));
        pos += 2 + length;
      }
    }
    return msg;
  }
}
