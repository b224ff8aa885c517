package com.obvalin.enterprise.addin.log;

import android.util.Log;

/**
 * Call tracing of the IM SDK. T traces the calling method (and its arguments) while tracing is open;
 * F always writes. T2/F2 name the caller's caller as well.
 */
public class Trace {
	private static final String TAG = "Trace";

	public static boolean isOpen = false;

	public static void setOpen(boolean open) {
		isOpen = open;
	}

	public static void T(Object... args) {
		if (isOpen) {
			Log.d(TAG, line(1, args));
		}
	}

	public static void T2(Object... args) {
		if (isOpen) {
			Log.d(TAG, line(2, args));
		}
	}

	public static void F(Object... args) {
		Log.i(TAG, line(1, args));
	}

	public static void F2(Object... args) {
		Log.i(TAG, line(2, args));
	}

	private static String line(int depth, Object... args) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		StringBuilder sb = new StringBuilder();
		// stack[0] is line(), stack[1] the Trace method, stack[2] its caller
		for (int i = 2; i < 2 + depth; i++) {
			if (i < stack.length) {
				if (sb.length() > 0) {
					sb.append(" <- ");
				}
				StackTraceElement e = stack[i];
				String cls = e.getClassName();
				sb.append(cls.substring(cls.lastIndexOf('.') + 1)).append('.').append(e.getMethodName())
						.append(':').append(e.getLineNumber());
			}
		}
		if (args != null) {
			for (Object a : args) {
				sb.append(' ').append(a);
			}
		}
		return sb.toString();
	}
}
