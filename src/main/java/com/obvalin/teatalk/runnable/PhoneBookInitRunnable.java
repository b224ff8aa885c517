package com.obvalin.teatalk.runnable;

public class PhoneBookInitRunnable {
}
