package com.obvalin.teatalk.receiver;

public class HeadsetPlugReceiver {
}
