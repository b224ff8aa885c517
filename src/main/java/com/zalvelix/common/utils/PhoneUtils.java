package com.zalvelix.common.utils;

public final class PhoneUtils {


    /**
     * Dial the number.
     *
     * @param phoneNumber The phone number.
     */
    public static void dial(final String phoneNumber) {
        // NEW_TASK is needed because this starts from the Application context. AppUtils.init must
        // have run first.
        AppUtils.getApp().startActivity(IntentUtils.getDialIntent(phoneNumber, true));
    }

}
