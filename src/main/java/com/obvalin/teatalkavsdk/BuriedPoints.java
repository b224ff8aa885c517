package com.obvalin.teatalkavsdk;

/**
 * Facade of the usage statistics (buried points) module. SDKApp creates it when SDKProfile enables the module.
 */
public class BuriedPoints {

	private static BuriedPoints g_inst;

	private BuriedPoints()
	{
	}

	/**
	 * Returns null until initialize() has run.
	 */
	public static BuriedPoints inst()
	{
		return g_inst;
	}

	protected static void initialize()
	{
		g_inst = new BuriedPoints();
	}
}
