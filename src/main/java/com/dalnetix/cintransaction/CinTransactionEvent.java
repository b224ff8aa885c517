package com.dalnetix.cintransaction;

/**
 * Outcome of a transaction: exactly one of these is called.
 */
public interface CinTransactionEvent
{
  void onResponseReceived(CinTransaction transaction);

  void onSendFailed(CinTransaction transaction);

  void onTimeout(CinTransaction transaction);
}
