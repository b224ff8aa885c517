/*
 * Empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.galvenex.xyzw.model;

public class EventCityFinish {
}
