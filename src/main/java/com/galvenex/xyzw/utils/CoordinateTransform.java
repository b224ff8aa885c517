/*
 * Holds one static conversion that shifts latitude/longitude pairs for maps.
 */
package com.galvenex.xyzw.utils;

/**
 * Helper utilities for map coordinate conversions.
 */
public class CoordinateTransform {

    // π * 3000 / 180
    public static double xPi = 52.35987755982988;

    /**
     * Converts the point to polar form, nudges radius and angle using xPi, converts back and adds
     * constant offsets; returns {lat, lng}.
     */
    public static double[] applyOffset(double glat, double glng) {
        double radius = Math.sqrt(glng * glng + glat * glat) + 0.00002 * Math.sin(glat * xPi);
        double angle = Math.atan2(glat, glng) + 0.000003 * Math.cos(glng * xPi);
        glat = radius * Math.sin(angle) + 0.006;
        glng = radius * Math.cos(angle) + 0.0065;
        return new double[]{glat, glng};
    }
}
