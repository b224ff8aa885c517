/*
 * Holds one news article as fastjson builds it from the list returned by the news-list request in
 * NewsViewModel, or from the cache file that view model keeps for each column. Fastjson matches
 * each JSON key to the setter with the same property name. A key with no matching setter is
 * dropped, and a key that is missing leaves its field null. The class has nothing but plain
 * getters and setters, so fields may be filled and read in any order.
 */
package com.galvenex.xyzw.model;

public class NewsTxtModel {
    /**
     * Fields typed Object keep whatever value fastjson builds for the JSON key: a String, a
     * number, a JSONObject or null. A caller must check the runtime type before casting one of
     * them. The String-typed fields receive their value as text instead.
     */
    private Object approvalTime;
    private Object approvalUserId;
    private Object approvalUserName;
    private String channel;
    private String columnCode;
    private Object contentId;
    private Object createBy;
    private Object createTime;
    private Object deleteFlag;
    private Object describeInfo;
    private String editor;
    /**
     * The property names here are the JSON keys used for binding. The view model caches the
     * server's raw array rather than these objects, so renaming a property stops it filling from
     * both fresh responses and existing cache files.
     */
    private String newsAbstract;
    private Object newsAuthor;
    private String newsContent;
    /**
     * newsHtml and newsContent are separate fields, and nothing in this class derives one from the
     * other; each holds only what the response carried.
     */
    private String newsHtml;
    private String newsId;
    private String newsKeywords;
    private Object newsShortTitle;
    private Object newsSource;
    private String newsTitle;
    private Object newsWritingTime;
    private Object operateBy;
    private Object publishStatus;
    /**
     * publishTime is kept as the text received. No date parsing or time-zone handling happens
     * here, so any sorting or formatting is the caller's job.
     */
    private String publishTime;
    private String showImage;
    private Object showType;
    /**
     * The txtHold fields bind like any other Object field. This class gives them no meaning beyond
     * storing the value.
     */
    private Object txtHold1;
    private Object txtHold2;
    private Object txtHold3;
    /**
     * url is stored exactly as received, with no check that it is well formed or absolute.
     */
    private String url;

    /**
     * Getters return the stored reference itself, so a value is null whenever its key was absent
     * from the parsed JSON.
     */
    public Object getApprovalTime() {
        return approvalTime;
    }

    public Object getApprovalUserId() {
        return approvalUserId;
    }

    public Object getApprovalUserName() {
        return approvalUserName;
    }

    public String getChannel() {
        return channel;
    }

    public String getColumnCode() {
        return columnCode;
    }

    public Object getContentId() {
        return contentId;
    }

    public Object getCreateBy() {
        return createBy;
    }

    public Object getCreateTime() {
        return createTime;
    }

    public Object getDeleteFlag() {
        return deleteFlag;
    }

    public Object getDescribeInfo() {
        return describeInfo;
    }

    public String getEditor() {
        return editor;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public Object getNewsAuthor() {
        return newsAuthor;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public String getNewsHtml() {
        return newsHtml;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getNewsKeywords() {
        return newsKeywords;
    }

    public Object getNewsShortTitle() {
        return newsShortTitle;
    }

    public Object getNewsSource() {
        return newsSource;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public Object getNewsWritingTime() {
        return newsWritingTime;
    }

    public Object getOperateBy() {
        return operateBy;
    }

    public Object getPublishStatus() {
        return publishStatus;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getShowImage() {
        return showImage;
    }

    public Object getShowType() {
        return showType;
    }

    public Object getTxtHold1() {
        return txtHold1;
    }

    public Object getTxtHold2() {
        return txtHold2;
    }

    public Object getTxtHold3() {
        return txtHold3;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Setters store the given value with no null, range or format check. This keeps fastjson
     * binding from failing on unexpected input, but it also passes bad data straight on to
     * callers.
     */
    public void setApprovalTime(Object approvalTime) {
        this.approvalTime = approvalTime;
    }

    public void setApprovalUserId(Object approvalUserId) {
        this.approvalUserId = approvalUserId;
    }

    public void setApprovalUserName(Object approvalUserName) {
        this.approvalUserName = approvalUserName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
    }

    public void setContentId(Object contentId) {
        this.contentId = contentId;
    }

    public void setCreateBy(Object createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(Object createTime) {
        this.createTime = createTime;
    }

    public void setDeleteFlag(Object deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setDescribeInfo(Object describeInfo) {
        this.describeInfo = describeInfo;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setNewsAbstract(String newsAbstract) {
        this.newsAbstract = newsAbstract;
    }

    public void setNewsAuthor(Object newsAuthor) {
        this.newsAuthor = newsAuthor;
    }

    public void setNewsContent(String newsContent) {
        this.newsContent = newsContent;
    }

    public void setNewsHtml(String newsHtml) {
        this.newsHtml = newsHtml;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setNewsKeywords(String newsKeywords) {
        this.newsKeywords = newsKeywords;
    }

    public void setNewsShortTitle(Object newsShortTitle) {
        this.newsShortTitle = newsShortTitle;
    }

    public void setNewsSource(Object newsSource) {
        this.newsSource = newsSource;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public void setNewsWritingTime(Object newsWritingTime) {
        this.newsWritingTime = newsWritingTime;
    }

    public void setOperateBy(Object operateBy) {
        this.operateBy = operateBy;
    }

    public void setPublishStatus(Object publishStatus) {
        this.publishStatus = publishStatus;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setShowImage(String showImage) {
        this.showImage = showImage;
    }

    public void setShowType(Object showType) {
        this.showType = showType;
    }

    public void setTxtHold1(Object txtHold1) {
        this.txtHold1 = txtHold1;
    }

    public void setTxtHold2(Object txtHold2) {
        this.txtHold2 = txtHold2;
    }

    public void setTxtHold3(Object txtHold3) {
        this.txtHold3 = txtHold3;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
