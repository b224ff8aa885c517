package abc.obvalin.uilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalkavsdk.R;
import com.obvalin.teatalkavsdk.SDKApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The host's start call brings up the SDK: the UI side binds CoreService from the manifest, the core
 * initialises and answers over the AIDL path, and the UI side finishes its own start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStartTest {

    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void starterBringsUpUiAndCore() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();

        a.b(app, R.string.imsdk_card, android.R.drawable.sym_def_app_icon, "action_abc_push", "com.example.Home", "",
                "127.0.0.1:18084", "127.0.0.1:18084", "mi-id", "mi-key");

        assertEquals("127.0.0.1:18084", SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key]);
        long end = System.currentTimeMillis() + 20000;
        while (!SDKApp.app().is_init_finished() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("core initialised", CoreContext.getInstance() != null && CoreContext.getInstance().isInited());
        assertTrue("UI side finished its start", SDKApp.app().is_init_finished());
        assertEquals("com.example.Home",
                app.getSharedPreferences("abc_mi_config", 0).getString("push_clazz_name", null));
    }
}
