package com.selvetro.openbank.opensdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.h5plugin.H5PageTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * An H5 page of the running app pays through the open-bank SDK (`unionCallPay`, channel neither abcpay nor wxpay):
 * the bank's cashier answers unpaid, and the page gets that answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ABCOpenSdkPayTest extends H5PageTestBase {

    @Test
    public void unionCallPayThroughOpenSdkReportsUnpaid() {
        List<JSONObject> results = call("unionCallPay", "{\"appid\":\"app1\",\"random\":\"r1\",\"timestamp\":\"1700000000\","
                + "\"sign\":\"s1\",\"channel\":\"abcopen\",\"rst\":\"order-1\"}", 1);
        assertEquals(1, results.size());
        assertEquals(ABCOpenSdk.CODE_UNPAID, results.get(0).getString("code"));
        assertEquals(ABCOpenSdk.MSG_UNPAID, results.get(0).getString("msg"));
    }
}
