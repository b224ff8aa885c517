/*
 * Checked exception for badge operations, carrying a message and optionally the exception that
 * caused it.
 */
package com.obvalin.teatalk.badger.badgerHelp;

/**
 * 本函数库中设计的角标异常类
 *
 */
public class ShortcutBadgeException extends Exception {

	public ShortcutBadgeException(String detailMessage) {
		super(detailMessage);
	}

	public ShortcutBadgeException(String detailMessage,
			Exception originalException) {
		super(detailMessage, originalException);
	}
}
