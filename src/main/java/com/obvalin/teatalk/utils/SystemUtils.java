package com.obvalin.teatalk.utils;

public class SystemUtils {
}
