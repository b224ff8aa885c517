package com.obvalin.teatalkavsdk;

import com.obvalin.teatalk.application.RCSApplication;

/**
 * Texts the SDK itself shows (not the host's notification resources, which NotificationBuilder
 * carries), read from the SDK's string resources in whichever process asks.
 */
public class SDKResource {

    private static final SDKResource g_res = new SDKResource();

    public static SDKResource getResource() {
        return g_res;
    }

    private SDKResource() {
    }

    private String text(int id) {
        return RCSApplication.getInstance().getString(id);
    }

    public String getUnsupportTypeMessage() {
        return text(R.string.imsdk_unsupport_type_message);
    }

    public String getCard() {
        return text(R.string.imsdk_card);
    }

    public String getAssignedDept() {
        return text(R.string.imsdk_unassigned_dept);
    }
}
