/*
 * An empty Serializable type with no fields or behaviour.
 */
package com.galvenex.xyzw.network;

import java.io.Serializable;

public class Response implements Serializable {

}
