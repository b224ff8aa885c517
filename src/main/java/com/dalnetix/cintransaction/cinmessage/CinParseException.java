package com.dalnetix.cintransaction.cinmessage;

/**
 * Thrown when received bytes cannot form a CIN message.
 */
public class CinParseException extends Exception
{
  public CinParseException(String message)
  {
    super(message);
  }
}
