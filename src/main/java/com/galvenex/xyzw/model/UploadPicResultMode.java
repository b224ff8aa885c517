/*
 * Holds the two strings attid and url as a plain bean, with no checks or logic of its own.
 */
package com.galvenex.xyzw.model;

public class UploadPicResultMode {
    private String attid;
    private String url;

    public String getAttid() {
        return attid;
    }

    public String getUrl() {
        return url;
    }

    public void setAttid(String attid) {
        this.attid = attid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
