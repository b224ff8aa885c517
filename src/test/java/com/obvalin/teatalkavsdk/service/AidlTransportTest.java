package com.obvalin.teatalkavsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The core -> UI interface as the two processes use it: through a binder, every call and its
 * result are marshalled in Parcels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AidlTransportTest {

    private static class UiSide extends MainListener.Stub {
        String action;
        int type;
        Bundle bundle;

        @Override
        public void coreToMain(String action, int type, Bundle bundle) {
            this.action = action;
            this.type = type;
            this.bundle = bundle;
        }

        @Override
        public String getNavAddr() {
            return "127.0.0.1:18084";
        }

        @Override
        public CharSequence getSmileyCharSequence(CharSequence text, float px, boolean isGif) {
            throw new IllegalStateException("no smileys");
        }
    }

    private static MainListener remoteView(UiSide ui) {
        return BinderCodec.proxy(MainListener.class, "com.obvalin.teatalkavsdk.service.MainListener", ui.asBinder());
    }

    @Test
    public void callsCrossTheBinderWithTheirArgumentsAndResults() throws RemoteException {
        UiSide ui = new UiSide();
        MainListener core = remoteView(ui);
        Bundle b = new Bundle();
        b.putString("session_id", "42");

        core.coreToMain("message_received", 1048579, b);

        assertEquals("message_received", ui.action);
        assertEquals(1048579, ui.type);
        assertEquals("42", ui.bundle.getString("session_id"));
        assertEquals("127.0.0.1:18084", core.getNavAddr());
        assertSame(ui.asBinder(), core.asBinder());
    }

    @Test
    public void aFailureInTheCalleeReachesTheCaller() throws RemoteException {
        MainListener core = remoteView(new UiSide());
        try {
            core.getSmileyCharSequence("[smile]", 12f, false);
            fail("expected the callee's exception");
        } catch (IllegalStateException e) {
            assertEquals("no smileys", e.getMessage());
        }
    }
}
