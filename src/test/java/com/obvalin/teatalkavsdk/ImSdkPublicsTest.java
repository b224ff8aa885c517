package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvalin.teatalk.model.ContactItemViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import standin.imserver.ImServer;

/**
 * Public accounts facade through the core and the IM server stand-in: following two accounts lists
 * both, unfollowing one leaves the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkPublicsTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static boolean focus(long me, long publicId, boolean on) throws InterruptedException {
        final List<Boolean> result = Collections.synchronizedList(new ArrayList<Boolean>());
        Publics.inst().setFocus(me, publicId, on, new Publics.setFocusResult() {
            @Override
            public void onResult(boolean ok) {
                result.add(ok);
            }
        });
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    private static String followed(long me) throws InterruptedException {
        final List<List<ContactItemViewModel>> result = Collections.synchronizedList(new ArrayList<List<ContactItemViewModel>>());
        Publics.inst().loadPublicGetFocus(me, new Publics.loadPublicGetFocusResult() {
            @Override
            public void onFocus(List<ContactItemViewModel> list) {
                result.add(list);
            }
        });
        waitFor(() -> !result.isEmpty());
        TreeSet<String> names = new TreeSet<String>();
        for (ContactItemViewModel m : result.get(0)) {
            names.add(m.name);
        }
        return names.toString();
    }

    /** The followed list once it reads expected (the list cache is refreshed by the same notice). */
    private static String followed(long me, String expected) throws InterruptedException {
        String list = followed(me);
        long end = System.currentTimeMillis() + 60000;
        while (!list.equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            list = followed(me);
        }
        return list;
    }

    @Test
    public void followListAndUnfollow() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON");
        long me = sdk.logon("13600000001");
        ImServer.addPublicAccount(600000000001L, "Bank News");
        ImServer.addPublicAccount(600000000002L, "City Info");

        assertEquals(true, focus(me, 600000000001L, true));
        assertEquals(true, focus(me, 600000000002L, true));
        assertEquals("[Bank News, City Info]", followed(me, "[Bank News, City Info]"));

        assertEquals(true, focus(me, 600000000001L, false));
        assertEquals("[City Info]", followed(me, "[City Info]"));
    }
}
