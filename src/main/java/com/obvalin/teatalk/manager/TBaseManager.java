package com.obvalin.teatalk.manager;

/**
 * Base of the UI-side managers that listen to the SDK's local broadcasts. The flag records whether
 * the subclass has registered its receiver, so that it is registered once.
 */
public abstract class TBaseManager {

    private boolean mRegisterReceiver = false;

    public boolean isRegisterReceiver() {
        return mRegisterReceiver;
    }

    public void setRegisterReceiver(boolean registered) {
        mRegisterReceiver = registered;
    }

    public abstract void onRegisterReceiver();

    public abstract void onUnRegisterReceiver();
}
