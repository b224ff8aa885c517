package com.obvalin.teatalkavsdk;

/**
 * Facade of the web IM (PC log-on by QR code) module. SDKApp creates it when SDKProfile enables the module.
 */
public class WebIMs {

	private static WebIMs g_inst;

	private WebIMs()
	{
	}

	/**
	 * Returns null until initialize() has run.
	 */
	public static WebIMs inst()
	{
		return g_inst;
	}

	protected static void initialize()
	{
		g_inst = new WebIMs();
	}
}
