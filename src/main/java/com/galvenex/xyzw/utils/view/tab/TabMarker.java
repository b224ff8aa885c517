/*
 * Empty interface with no methods, so implementing it only tags a type.
 */
package com.galvenex.xyzw.utils.view.tab;

public interface TabMarker {
}
