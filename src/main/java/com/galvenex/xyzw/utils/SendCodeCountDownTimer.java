/*
 * Subclasses implement onTick and onFinish; the constructor fixes both durations, so callers
 * cannot change them.
 */
package com.galvenex.xyzw.utils;

import android.os.CountDownTimer;

/**
 * 60 秒倒计时，每秒回调一次
 */
public abstract class SendCodeCountDownTimer extends CountDownTimer {
    protected SendCodeCountDownTimer() {
        super(60000L,1000);
    }
}
