package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.ActiveRegion;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.imserver.ImServer;

/**
 * Active regions: the SDK loads the region list shipped with the app (assets/android_region.xml) when it starts; at
 * log-on the nav reply names the regions registration is open to and the list's version, the core enables those
 * and disables the rest, and the app reads the enabled ones through the region manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActiveRegionsTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static List<String> active() {
        List<String> out = new ArrayList<String>();
        for (ActiveRegion r : RCSAppContext.getInstance().getActiveRegionManager().getActiveRegions()) {
            out.add(r.getRegionAbbr() + " " + r.getRegionName() + " " + r.getRegionNameEng() + " " + r.getRegionDialPrefix());
        }
        return out;
    }

    @Test
    public void navReplyEnablesTheServersRegions() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON");
        assertEquals(Arrays.asList("CN 中国 China +86"), active());     // as shipped
        assertEquals(1, RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion());

        ImServer.setActiveRegions("HK", "MO");
        sdk.logon("13500000001");
        List<String> expected = Arrays.asList("HK 中国香港 Hong Kong +852", "MO 中国澳门 Macao +853");
        waitFor(() -> active().equals(expected));
        assertEquals(expected, active());
        assertEquals(2, RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion());
    }
}
