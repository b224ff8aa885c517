package com.dalnetix.cintransaction.cinmessage;

/**
 * Kind of a CIN message: a request (method byte with the high bit clear) or a response (high bit set).
 */
public enum CinMessageType
{
  CinRequest,
  CinResponse
}
