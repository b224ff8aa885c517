package com.obvalin.teatalkavsdk.features;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.SmileyManager;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Smileys: the codes the host registers at SDK start (/:) /:( /:D /:P, any letter case) are drawn as images in the
 * app's text, and reach the core over AIDL (kept until a user logs on), which draws them (notification ticker) or names them "[表情]"
 * (notification text).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmileysTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** "code@start" of each image span in the text. */
    private static String smileys(CharSequence text) {
        List<String> found = new ArrayList<String>();
        Spanned spanned = (Spanned) text;
        for (ImageSpan span : spanned.getSpans(0, text.length(), ImageSpan.class)) {
            found.add(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)) + "@" + spanned.getSpanStart(span));
        }
        Collections.sort(found);
        return found.toString();
    }

    @Test
    public void codesAreDrawnAsImages() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON");
        assertEquals("[/:)@3, /:d@11]", smileys(RCSAppContext.getInstance().getSmileyManager()
                .getSmileyCharSequence("hi /:) and /:d /:x", 20, false)));

        // the core takes them up with the logged-on user's resources
        sdk.logon("13900000031");
        assertEquals("[/:)@3, /:d@11]", smileys(CoreContext.getInstance().mCoreDispatcher
                .getSmileyCharSequence("hi /:) and /:d /:x", 14, true)));
        assertEquals("hi [表情] and [表情] /:x",
                SmileyManager.getInstance().getSmileyCharSequenceWithToken("hi /:) and /:d /:x").toString());
    }
}
