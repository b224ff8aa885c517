package com.obvalin.teatalk.receiver;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * When the system language changes, the app keeps the language chosen in its settings; as that differs
 * from the system's, the core logs on again so the IM server hears the app's language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleChangedReceiverTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void theChosenLanguageStaysAndTheServerIsToldAgain() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON");
        sdk.logon("13500000001");
        RCSAppContext.getInstance().getSettingManager().getCommonSetting()
                .setLanguageIndex(InternationalManager.INTERNATIONAL_INDEX_CHINA);

        sdk.heard.clear();
        Locale.setDefault(Locale.US);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Locale.CHINA, app.getResources().getConfiguration().locale);
        waitFor(() -> sdk.heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
    }
}
