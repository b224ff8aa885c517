package com.obvalin.teatalk.config;

public class Const {

	/** Names of the app's processes: the UI one and the one the core service runs in. */
	public static class ProcessName {
		/** Set by SDKApp.initProcessName (the package name unless the app names another). */
		public static String PROCESS_MAIN = "com.galvenex.xyzw";

		public static final String PROCESS_CORE_NAME = ":core";

		public static final String PROCESS_CORE = "com.galvenex.xyzw" + PROCESS_CORE_NAME;
	}

	/** Result types of the notifications the core sends to the UI. */
	public static class NOTIFY_TYPE {
		public static int getResultType(boolean success) {
			return success ? 1048579 : 1048580;
		}
	}
}
