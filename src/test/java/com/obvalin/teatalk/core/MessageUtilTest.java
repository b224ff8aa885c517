package com.obvalin.teatalk.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvalin.teatalkavsdk.NotificationBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The type names that notifications show for a message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageUtilTest {

    @Test
    public void aTextMessageIsNamedFromTheResources() {
        assertEquals("文本", MessageUtil.getTypeStr(RuntimeEnvironment.getApplication(), new NotificationBuilder(), 0));
    }
}
