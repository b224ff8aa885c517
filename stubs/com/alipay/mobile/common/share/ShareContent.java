// Stand-in for mPaaS share's ShareContent: what to share (text, image or url).
package com.alipay.mobile.common.share;

import java.util.HashMap;

public class ShareContent {
    private String contentType;
    private String content;
    private String title;
    private String url;
    private String imgUrl;
    private byte[] image;
    private HashMap<String, Object> extraInfo;

    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public byte[] getImage() { return image; }
    public void setImage(byte[] image) { this.image = image; }
    public HashMap<String, Object> getExtraInfo() { return extraInfo; }
    public void setExtraInfo(HashMap<String, Object> extraInfo) { this.extraInfo = extraInfo; }
}
