package com.dalnetix.cintransaction.cinmessage;

/**
 * A CIN request: the method byte has its high bit clear.
 */
public class CinRequest extends CinMessage
{
  public CinRequest(byte method)
  {
    super(method);
  }
}
