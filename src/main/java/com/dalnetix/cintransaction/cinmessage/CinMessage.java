/*
 * Models one message as a method or status byte, an ordered list of typed headers and a list of
 * bodies, and turns it into bytes or text. addHeader, removeHeader and setHeaders keep the header
 * list and the public shortcut fields From, To, CallId, Csequence and Event in step. getKey and
 * isEvent read those fields rather than scanning the list. toByteBuffer writes the method byte,
 * each header, each body and a closing zero byte, sizing the buffer exactly first.
 */
package com.dalnetix.cintransaction.cinmessage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class CinMessage
{
  private byte _method;
  private CinMessageType _messageType;
  private ArrayList<CinHeader> _headers;
  private ArrayList<CinBody> _bodys;
  public CinHeader To;
  public CinHeader From;
  public CinHeader CallId;
  public CinHeader Csequence;
  public CinHeader Event;
  public CinHeader Fpid;
  public CinHeader Tpid;

  /**
   * Example: method 0x05 gives 0x7F | 0x05 = 127, a request; (byte)0x80 is -128, and 0x7F | -128 =
   * -1, so it becomes a response.
   */
  public CinMessage(byte method)
  {
    this._method = method;

    // Request methods have the high bit clear; response codes have it set
    if ((0x7F | method) == 127)
      this._messageType = CinMessageType.CinRequest;
    else {
      this._messageType = CinMessageType.CinResponse;
    }
    this._headers = new ArrayList();
    this._bodys = new ArrayList();
  }

  public void addBody(CinBody body)
  {
    if (body != null)
      this._bodys.add(body);
  }

  public void addBodys(ArrayList<CinBody> bodys)
  {
    for (CinBody r : bodys)
      this._bodys.add(r); 
  }

  /**
   * Null is ignored; every other header is appended, and for the five shortcut types the field
   * also points at it, so a later header of the same type takes over the field while both stay in
   * the list.
   */
  public void addHeader(CinHeader header)
  {
    if (header != null) {
      switch (header.getType())
      {
      case CinHeaderType.From:
        this._headers.add(header);
        this.From = header;
        return;
      case CinHeaderType.To:
        this._headers.add(header);
        this.To = header;
        return;
      case CinHeaderType.CallId:
        this._headers.add(header);
        this.CallId = header;
        return;
      case CinHeaderType.Csequence:
        this._headers.add(header);
        this.Csequence = header;
        return;
      case CinHeaderType.Event:
        this._headers.add(header);
        this.Event = header;
        return;
      }
      this._headers.add(header);
    }
  }

  public boolean containsHeader(byte headerType)
  {
    return getHeader(headerType) != null;
  }

  /**
   * Returns the first body, or null when there are none, because get(0) on an empty list throws
   * and the catch falls through to the null return.
   */
  public CinBody getBody()
  {
    try {
      return (CinBody)this._bodys.get(0);
    }
    catch (Exception ex) {
    }
    return null;
  }

  /**
   * Returns the live list, so changes made by the caller alter this message and its serialised
   * form.
   */
  public ArrayList<CinBody> getBodys()
  {
    return this._bodys;
  }

  /**
   * Returns the first header of that type in insertion order, or null; containsHeader depends on
   * this.
   */
  public CinHeader getHeader(byte headerType)
  {
    for (CinHeader header : this._headers) {
      if (header.getType() == headerType) {
        return header;
      }
    }
    return null;
  }

  /**
   * Also the live list; adding to it directly bypasses the shortcut fields that addHeader sets.
   */
  public ArrayList<CinHeader> getHeaders()
  {
    return this._headers;
  }

  /**
   * Builds a new list, which lets removeHeaders change _headers while iterating the result.
   */
  public ArrayList<CinHeader> getHeaders(byte headerType)
  {
    ArrayList headers = new ArrayList();
    for (CinHeader header : this._headers) {
      if (header.getType() == headerType) {
        headers.add(header);
      }
    }
    return headers;
  }

  /**
   * Joins the int64 values of From, To, CallId and Csequence, each followed by a dash; a missing
   * or null-valued header leaves an empty slot, so the key always has four dashes. Example: From
   * 5, no To, CallId 9, Csequence 1 gives "5--9-1-".
   */
  public String getKey()
  {
    StringBuilder key = new StringBuilder();
    for (CinHeader param : new CinHeader[] { this.From, this.To, this.CallId, this.Csequence }) {
      if ((param != null) && (param.isNotNullValue())) {
        key.append(param.getInt64());
      }
      key.append("-");
    }
    return key.toString();
  }

  public CinMessageType getMessageType()
  {
    return this._messageType;
  }

  public byte getMethod()
  {
    return this._method;
  }

  /**
   * Matches only a one-byte Event value equal to the given byte; isEvent(Long) instead compares
   * the whole value as an int64.
   */
  public boolean isEvent(byte event)
  {
    return (this.Event != null) && (this.Event.getValueLength() == 1) && (this.Event.getValue()[0] == event);
  }

  public boolean isMessageType(CinMessageType messageType)
  {
    return this._messageType == messageType;
  }

  public boolean isMethod(byte method)
  {
    return this._method == method;
  }

  public void releaseBodys() {
    this._bodys.clear();
  }

  /**
   * Removes the first list entry equal to the header and, for a shortcut type, clears that field.
   */
  public void removeHeader(CinHeader header)
  {
    switch (header.getType())
    {
    case CinHeaderType.From:
      this._headers.remove(header);
      this.From = null;
      return;
    case CinHeaderType.To:
      this._headers.remove(header);
      this.To = null;
      return;
    case CinHeaderType.CallId:
      this._headers.remove(header);
      this.CallId = null;
      return;
    case CinHeaderType.Csequence:
      this._headers.remove(header);
      this.Csequence = null;
      return;
    case CinHeaderType.Event:
      this._headers.remove(header);
      this.Event = null;
      return;
    }
    this._headers.remove(header);
  }

  public void removeHeaders(byte headerType)
  {
    for (CinHeader r : getHeaders(headerType))
      removeHeader(r);
  }

  /**
   * Stores the given list itself, so later addBody calls add to the caller's list.
   */
  public void setBodys(ArrayList<CinBody> bodys)
  {
    this._bodys = bodys;
  }

  public void setHeaders(ArrayList<CinHeader> headers)
  {
    // The shortcut fields follow the new list, as addHeader keeps them; getKey reads them.
    this.From = this.To = this.CallId = this.Csequence = this.Event = null;
    this._headers = new ArrayList();
    for (CinHeader header : headers)
      addHeader(header);
  }

  /**
   * Layout: the method byte, then per header a type byte, a one-byte length and the value, then
   * per body a type byte, a two-byte length and the value, then a zero byte.
   */
  public ByteBuffer toByteBuffer()
  {
    // Starts at 2 for the method byte and the closing zero. Example: one header with an 8-byte
    // value and one 300-byte body give 2 + (2+8) + (3+300) = 315.
    int bytesLen = 2;
    for (CinHeader header : this._headers) {
      bytesLen += 2 + header.getValueLength();
    }

    for (CinBody body : this._bodys) {
      bytesLen += 3 + body.getValueLength();
    }

    ByteBuffer buffer = ByteBuffer.allocate(bytesLen);
    buffer.put(this._method);
    for (CinHeader header : this._headers) {
      int length = header.getValueLength();
      buffer.put(header.getType());
      buffer.put((byte)length);

      if (length > 0)
        buffer.put(header.getValue(), 0, length);
    }
    // Body length is written as two bytes, low byte first
    for (CinBody body : this._bodys) {
      int length = body.getValueLength();
      buffer.put(body.getType());
      // Example: length 300 is 0x012C, written as 0x2C then 0x01.
      buffer.put((byte)(length & 0xFF));
      buffer.put((byte)(length >> 8 & 0xFF));

      if (length > 0)
        buffer.put(body.getValue(), 0, length);
    }
    // After this closing byte the flip sets the limit to the bytes written and the position to 0,
    // so readers see the whole message.
    buffer.put((byte)0);
    ((Buffer)buffer).flip();
    return buffer;
  }

  public byte[] toBytes()
  {
    ByteBuffer buffer = toByteBuffer();
    // The buffer was allocated at exactly the size written, so its backing array holds the whole
    // message and nothing more.
    return buffer.array();
  }

  /**
   * Produces the same text as toString except that headers print with toString(false) and bodies
   * print as hex.
   */
  public String toHexString()
  {
    StringBuffer result = new StringBuffer();
    result.append("This message is: ");
    result.append(getMessageType());
    result.append("\r\n");
    if (isMessageType(CinMessageType.CinRequest)) {
      result.append("Method : ");
      result.append(CinRequestMethod.get(this._method));
      result.append("\r\n");
    } else {
      result.append("ResponseCode : ");
      result.append(CinResponseCode.get(this._method));
      result.append("\r\n");
    }
    for (CinHeader header : getHeaders()) {
      result.append(header.toString(false));
    }
    for (CinBody body : getBodys()) {
      result.append(body.toHexString());
    }
    return result.toString();
  }

  public CinRequest toRequest()
  {
    // The type check alone does not make the cast succeed: the object must also have been created
    // as a CinRequest, or a ClassCastException is thrown.
    if (this._messageType == CinMessageType.CinRequest) {
      return (CinRequest)this; 
    } else {
    	return null; }
  }

  public CinResponse toResponse()
  {
    if (this._messageType == CinMessageType.CinResponse) {
      return (CinResponse)this; 
    } else {
    	return null; }
  }

  public String toString()
  {
    return toString(true);
  }

  public String toString(boolean showContents)
  {
    StringBuffer result = new StringBuffer();
    result.append("This message is: ");
    result.append(getMessageType());
    result.append("\r\n");
    if (isMessageType(CinMessageType.CinRequest)) {
      result.append("Method : ");
      result.append(CinRequestMethod.get(this._method));
      result.append("\r\n");
    } else {
      result.append("ResponseCode : ");
      result.append(CinResponseCode.get(this._method));
      result.append("\r\n");
    }
    for (CinHeader header : getHeaders()) {
      result.append(header.toString(showContents));
    }
    for (CinBody body : getBodys()) {
      result.append(body.toString());
    }
    return result.toString();
  }

  /**
   * Wraps the raw bytes in a new CinBody; null adds nothing.
   */
  public void addBody(byte[] bodyData) {
    if (bodyData != null)
      this._bodys.add(new CinBody(bodyData));
  }

  public boolean isEvent(Long event)
  {
    // event must be non-null because it is unboxed; any non-empty Event value is read as an int64
    // and compared.
    return (this.Event != null) && (this.Event.getValueLength() > 0) && (this.Event.getInt64() == event.longValue());
  }
}
