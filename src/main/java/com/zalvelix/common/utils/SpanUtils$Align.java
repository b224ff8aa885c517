/*
 * Marker annotation kept only in source, discarded at compile time.
 */
package com.zalvelix.common.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SpanUtils$Align {
}
