/*
 * Holds one static flag shared across the process, which CityDbManager resets to false.
 */
package com.zalvelix.common.database;

public final class DbConfig {

    public static boolean initialized;


}
