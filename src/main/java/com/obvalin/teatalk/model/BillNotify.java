/*
 * Carries a bill push notification as a Serializable bean. It holds scalar metadata, display text,
 * a detail list of label and value pairs, and a list of custom responses. Content is the shared
 * building block of text plus colour. ContentPair joins one left Content to any number of right
 * Contents, and Response joins an Action to a remark. The lists and the Title and Summary objects
 * start out non-null, but the setters store whatever reference they are given, null included.
 */
package com.obvalin.teatalk.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 账单推送
 */
public class BillNotify implements Serializable {
    private int category;

    private int notifyAction;

    private String sendTime;

    private int version;

    private String encrypt;

    /**
     * Starts as an empty list, so getDetail is non-null until setDetail replaces it.
     */
    private ArrayList<ContentPair> detail = new ArrayList<ContentPair>();

    /**
     * Title and Summary are created up front so callers can fill in text and colour without a null
     * check.
     */
    private Content Title = new Content();

    private Content Summary = new Content();

    private String MsgTitle;

    private String Description;

    private String DisplayStyle;
    
    /**
     * No setter exists for this list in the class, so it only grows, through addResponse.
     */
    private ArrayList<Response> response = new ArrayList<Response>();

    public static class Action implements Serializable {
        /**
         * 内容
         */
        public String text;
        /**
         * 跳转URL
         */
        public String url;
        /**
         * 颜色
         */
        public String color;
    }

    public static class Content implements Serializable {
        public String text;
        /**
         * 字体颜色
         */
        public String color;
    }

    public static class ContentPair implements Serializable {
        public Content left = new Content();

        /**
         * One left label can show several right-hand values, each with its own colour.
         */
        public ArrayList<Content> rights = new ArrayList<Content>();
    }
    /**
     * 自定义响应动作
     */
    public static class Response implements Serializable {
        /**
         * 跳转url
         */
        public Action action = new Action();
        /**
         * 动作说明
         */
        public Content remark = new Content();
        
    }

    /**
     * Appends the response, first creating a new list if the field is null. A null argument is
     * added as an entry like any other.
     */
    public void addResponse(Response response){
        if(this.response != null){
            this.response.add(response);
        } else {
            this.response = new ArrayList<Response>();
            this.response.add(response);
        }
    }
    public int getCategory() {
        return category;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Returns the live list and not a copy, so changes made by the caller change this
     * notification.
     */
    public ArrayList<ContentPair> getDetail() {
        return detail;
    }

    public String getDisplayStyle() {
        return DisplayStyle;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public String getMsgTitle() {
        return MsgTitle;
    }

    public int getNotifyAction() {
        return notifyAction;
    }
    
    /**
     * Returns the live list, like getDetail.
     */
    public ArrayList<BillNotify.Response> getResponse() {
        return response;
    }


    public String getSendTime() {
        return sendTime;
    }

    public Content getSummary() {
        return Summary;
    }

    public Content getTitle() {
        return Title;
    }

    public int getVersion() {
        return version;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDetail(ArrayList<ContentPair> detail) {
        this.detail = detail;
    }

    public void setDisplayStyle(String displayStyle) {
        DisplayStyle = displayStyle;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void setMsgTitle(String msgTitle) {
        MsgTitle = msgTitle;
    }

    public void setNotifyAction(int notifyAction) {
        this.notifyAction = notifyAction;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setSummary(Content summary) {
        Summary = summary;
    }

    public void setTitle(Content title) {
        Title = title;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Leaves out MsgTitle, Description, DisplayStyle and response. The nested classes do not
        // override toString, so detail, Title and Summary print as class names with hash codes.
        return "BillNotify [category=" + category + ", notifyAction=" +
                notifyAction + ", sendTime=" + sendTime + ", version=" +
                version + ", encrypt=" + encrypt + ", detail=" + detail +
                ", Title=" + Title + ", Summary=" + Summary + "]";
    }

}
