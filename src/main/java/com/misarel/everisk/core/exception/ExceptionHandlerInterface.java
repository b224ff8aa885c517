package com.misarel.everisk.core.exception;

/**
 * Action on an uncaught exception; false ends the handling there.
 */
public interface ExceptionHandlerInterface {
    boolean Handler(Throwable throwable);
}
