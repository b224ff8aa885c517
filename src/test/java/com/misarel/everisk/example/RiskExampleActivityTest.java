package com.misarel.everisk.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The risk SDK started as its example does: init loads its library and says so, the loader runs up to its licence check
 * and is refused (no key).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiskExampleActivityTest {

    @Test
    public void startReachesLicenceCheckAndIsRefused() throws Exception {
        RiskExampleActivity activity = Robolectric.buildActivity(RiskExampleActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!activity.getResultText().contains("LoaderInitFailed") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = activity.getResultText();
        assertTrue(text, text.startsWith("LibProc.init: true"));
        assertTrue(text, text.contains("LoaderInitSuccess"));
        assertTrue(text, text.contains("LoaderInitFailedAsParseKeyFailed"));
        assertFalse(text, text.contains("PluginLoadSuccess"));
    }
}
