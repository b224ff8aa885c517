/*
 * Unchecked exception carrying a message, a cause or both, so callers need no throws clause for
 * it.
 */
package com.zalvelix.common.utils;

public class ReflectUtils$ReflectException extends RuntimeException {
  public ReflectUtils$ReflectException(String message) {
    super(message);
  }

  public ReflectUtils$ReflectException(String message, Throwable cause) {
    super(message, cause);
  }

  public ReflectUtils$ReflectException(Throwable cause) {
    super(cause);
  }
}
