package com.obvalin.teatalk.receiver;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An SMS from the IM service's number hands its leading code (more than three digits) to the
 * registration screen; texts from other numbers, or with a short number, are passed over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMSReceiverTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, international sender, UCS-2 text). */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x91);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        byte[] stamp = {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        out.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void theServiceNumbersCodeReachesRegistration() throws Exception {
        Application app = sdk.start("NOTIFY_REGISTER_CODE");
        RCSAppContext.getInstance().getSettingManager().getCommonSetting().setSMSServiceNumber("10657");

        Intent sms = new Intent(SMSReceiver.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[] {
                pdu("8613800000001", "98765 is not from the service"),
                pdu("8610657001", "123 is too short"),
                pdu("8610657001", "482913 is your verification code") });
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> sdk.last("NOTIFY_REGISTER_CODE") != null);

        assertEquals(sdk.heard.toString(), 1, sdk.heard.size());
        assertEquals("NOTIFY_REGISTER_CODE:1048581", sdk.heard.get(0));
        assertEquals("482913", sdk.last("NOTIFY_REGISTER_CODE").getString("KEY"));
    }
}
