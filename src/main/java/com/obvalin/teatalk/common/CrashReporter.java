package com.obvalin.teatalk.common;

import com.dalnetix.cinclient.CinClient;

/** Writes uncaught exceptions of the current thread to files in crashDir (CinClient's handler). */
public class CrashReporter {

	public static void attachCurrentThreadUncatchExceptionHandler(String crashDir, String version) {
		CinClient.crashPath = crashDir;
		CinClient.versionId = version;
		CinClient.attachCurrentThreadUncatchExceptionHandler();
	}
}
