/*
 * Holds default connect and read timeout constants, each 30000, which the no-argument constructor
 * passes on with null default headers.
 */
package app.net;

import java.util.Map;

public class TimeoutConfig {

  public static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
  public static final int DEFAULT_READ_TIMEOUT = 30 * 1000;

  public TimeoutConfig() {
    this(DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, null);
  }

  public TimeoutConfig(int connectTimeout, int readTimeout,
                       Map<String, String> defaultHeaders) {
  }
}
