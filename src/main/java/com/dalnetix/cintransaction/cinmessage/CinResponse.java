/*
 * A response stores its status code in the inherited method byte. Building one from a request adds
 * clones of the request's From, To, CallId and Csequence headers, the same four headers that
 * getKey reads.
 */
package com.dalnetix.cintransaction.cinmessage;

public final class CinResponse extends CinMessage
{
  CinResponse(byte code)
  {
    super(code);
  }

  public byte getStatusCode()
  {
    return super.getMethod();
  }

  public boolean isResponseCode(byte code)
  {
    return super.getMethod() == code;
  }

  public CinResponse(CinRequest cinRequest)
  {
    // -128 is 0x80, whose high bit is set, so CinMessage classifies it as a response.
    this(cinRequest, (byte)-128);
  }

  public CinResponse(CinRequest cinRequest, byte code) {
    super(code);

    // Copy the From, To, CallId and Csequence headers from the request
    for (CinHeader header : cinRequest.getHeaders())
      if ((header != null) && (
        (header.getType() == CinHeaderType.From) || 
        (header.getType() == CinHeaderType.To) || 
        (header.getType() == CinHeaderType.CallId) || 
        (header.getType() == CinHeaderType.Csequence)))
        super.addHeader(header.clone());
  }
}
