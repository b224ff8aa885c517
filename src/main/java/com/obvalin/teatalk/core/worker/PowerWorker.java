package com.obvalin.teatalk.core.worker;

public class PowerWorker {
}
