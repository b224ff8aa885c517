package com.obvalin.simpl.core.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.teatalk.application.CoreContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests with the same token share one task while it runs; once it has ended (answered or
 * refused) the next request with that token goes to the server again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepeatTaskTest {

    private static final List<String> log = new ArrayList<String>();

    /** A request whose answer the test gives. */
    static class Fetch extends RepeatTask {
        private final String mKey;

        Fetch(String key) {
            mKey = key;
        }

        @Override
        protected String getToken() {
            return "Fetch:" + mKey;
        }

        @Override
        protected void sendRequest(Object param) {
            log.add("sent " + mKey);
        }

        @Override
        protected void onResponseRecv(CinTransaction tran) {
            mResult = "card of " + mKey;
        }

        void answer(boolean ok) {
            onEvent(ok ? E_RECV_SUC : E_RECV_NOT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Task.TaskWatcher watcher(final String name) {
        return new Task.TaskWatcher() {
            @Override
            public void onFailed(Object what) {
                log.add(name + " failed");
            }

            @Override
            public void onProc(Object what) {
            }

            @Override
            public void onSuc(Object what) {
                log.add(name + " got " + what);
            }
        };
    }

    private static void add(Task task, String watcher) {
        Tasks.INSTANCE.addTask(task, null, watcher(watcher));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        log.clear();
        CoreContext.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void runningRequestIsSharedAndAFinishedOneIsSentAgain() {
        Fetch first = new Fetch("42");
        add(first, "a");
        add(new Fetch("42"), "b");
        first.answer(true);

        Fetch again = new Fetch("42");
        add(again, "c");
        again.answer(true);

        assertEquals("[sent 42, a got card of 42, b got card of 42, sent 42, c got card of 42]", log.toString());
    }

    @Test
    public void refusedRequestFailsItsWatchersAndCanBeRetried() {
        Fetch first = new Fetch("7");
        add(first, "a");
        first.answer(false);

        Fetch retry = new Fetch("7");
        add(retry, "b");
        retry.answer(true);

        assertEquals("[sent 7, a failed, sent 7, b got card of 7]", log.toString());
    }
}
