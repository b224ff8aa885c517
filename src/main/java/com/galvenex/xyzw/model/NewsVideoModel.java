/*
 * Describes one video entry with its counters, audit fields, channel list and thumbnail list,
 * shaped for JSON binding through matching getter and setter names. The nested ThumbBean type
 * holds one thumbnail's id and url. Like the other models here, it has no logic, so any field can
 * be set or read independently.
 */
package com.galvenex.xyzw.model;

import java.util.List;

public class NewsVideoModel {

    /**
     * The counters and ids are primitive ints, so a key missing from the JSON leaves them at 0
     * instead of null. A reader cannot tell an absent value from a real zero. A number outside int
     * range would not fit these fields.
     */
    private int appid;
    private int categoryid;
    private int comments;
    /**
     * created, modified and published are plain Strings. They are neither parsed nor checked
     * against a date format.
     */
    private String created;
    private int createdby;
    private int digg;
    private String editor;
    private int id;
    private int importance;
    private String modified;
    private int modifiedby;
    private int pv;
    private String published;
    private int publishedby;
    private int recommend;
    private int shares;
    private int status;
    private String title;
    private String url;
    private String wapurl;
    /**
     * channel and thumb stay null when their keys are absent, rather than being empty lists.
     * Callers must null-check them before iterating.
     */
    private List<String> channel;
    private List<ThumbBean> thumb;

    public int getAppid() {
        return appid;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public List<String> getChannel() {
        return channel;
    }

    public int getComments() {
        return comments;
    }

    public String getCreated() {
        return created;
    }

    public int getCreatedby() {
        return createdby;
    }

    public int getDigg() {
        return digg;
    }

    public String getEditor() {
        return editor;
    }

    public int getId() {
        return id;
    }

    public int getImportance() {
        return importance;
    }

    public String getModified() {
        return modified;
    }

    public int getModifiedby() {
        return modifiedby;
    }

    public String getPublished() {
        return published;
    }

    public int getPublishedby() {
        return publishedby;
    }

    public int getPv() {
        return pv;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getShares() {
        return shares;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the list object that was stored, not a copy, so changes a caller makes to it are
     * seen by every other holder of this model.
     */
    public List<ThumbBean> getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getWapurl() {
        return wapurl;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public void setChannel(List<String> channel) {
        this.channel = channel;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setCreatedby(int createdby) {
        this.createdby = createdby;
    }

    public void setDigg(int digg) {
        this.digg = digg;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setModifiedby(int modifiedby) {
        this.modifiedby = modifiedby;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public void setPublishedby(int publishedby) {
        this.publishedby = publishedby;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumb(List<ThumbBean> thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWapurl(String wapurl) {
        this.wapurl = wapurl;
    }

    /**
     * Static, so fastjson can create it without an enclosing NewsVideoModel instance. Each element
     * of the thumb array becomes one of these, with id and url kept as Strings.
     */
    public static class ThumbBean {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
