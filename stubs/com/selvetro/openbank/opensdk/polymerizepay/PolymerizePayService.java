/*
 * Stand-in for the open-bank SDK's cashier (its polymerizepay module, absent from the project): a billing
 * service. It takes the order and answers that it was not paid; no payment is ever made.
 */
package com.selvetro.openbank.opensdk.polymerizepay;

import android.app.Activity;

import java.util.Map;

public class PolymerizePayService {
    public static final int STATUS_PAID = 0;
    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_CANCELLED = 2;

    /** Takes the order; the answer is always STATUS_UNPAID. */
    public static int pay(Activity activity, Map<String, String> order) {
        return STATUS_UNPAID;
    }
}
