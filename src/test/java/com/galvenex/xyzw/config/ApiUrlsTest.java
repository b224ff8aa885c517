package com.galvenex.xyzw.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Page addresses: relative paths go under the backend's base, absolute ones stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiUrlsTest {

    @Test
    public void joinUrls_putsRelativePathsUnderTheBase_andKeepsAbsoluteOnes() {
        String base = ApiUrls.getBaseUrl();
        assertEquals(base + "/sga/sgah5/social/index.html#/query?itemId=ZQ1",
                ApiUrls.joinUrls("/sga/sgah5/social/index.html#/query", "?itemId=", "ZQ1"));
        assertEquals(base + "/sga/img/a.png", ApiUrls.joinUrls("sga/img/", null, "a.png"));
        assertEquals("https://example.org/x", ApiUrls.joinUrls("https://example.org/x"));
        assertEquals(base + "/sga/sgah5/a/index.html", ApiUrls.buildUrl("/sga/sgah5/a/", "index.html"));
    }
}
