package com.obvalin.teatalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** After boot the app starts the IM core service and its keep-alive job service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FastBootReceiverTest {

    @Test
    public void bootStartsTheCoreService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent core = shadowOf(app).getNextStartedService();
        Intent keep = shadowOf(app).getNextStartedService();
        assertNotNull(core);
        assertNotNull(keep);
        ResolveInfo coreService = app.getPackageManager().resolveService(core, 0);
        ResolveInfo keepService = app.getPackageManager().resolveService(keep, 0);
        assertEquals(CoreService.class.getName(), coreService.serviceInfo.name);
        assertEquals("com.obvalin.teatalkavsdk.service.Keep2", keepService.serviceInfo.name);

        // the system brings the started core service up: the core context exists
        Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);
        assertNotNull(CoreContext.getInstance());
    }
}
