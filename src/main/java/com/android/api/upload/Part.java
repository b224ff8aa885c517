/*
 * One file within an upload task: local path, name, server path, size, transfer position and
 * state. State uses the STATE_ constants of AbstractUploadTask. The task sums curLength for
 * progress, compares state in setState, isTaskOver and isTaskFailed, and calls isPartFinished from
 * updateTaskFinished, so these fields drive the whole task's status.
 */
package com.android.api.upload;

import java.io.Serializable;

/**
 * 上传任务中的一个文件部分
 */
public class Part implements Serializable {

    /**
     * 所属资源
     */
    private AbstractUploadTask resource = null;

    /**
     * 当前Part的大小
     */
    private long size = -1;

    /**
     * 文件中的逻辑路径
     */
    private String filePath = null;

    /**
     * 分割后服务器存放路径
     */
    private String serverPath = "";

    /**
     * 分割后文件名字
     */
    private String fileName = null;

    /**
     * 当前Part的传输位置
     */
    private long curLength = 0;

    /**
     * 当前Part的传输状态
     */
    private int state = -1;

    /**
     * 重设一些初始参数
     */
    public void reset() {

        // Position becomes -1, not 0, so a reset part takes one byte off the task's summed
        // progress.
        curLength = -1;
        state = -1;
    }

    /**
     * 该块是否已经传输完成
     */
    public boolean isPartFinished() {
        // size starts at -1, so a part that never had its size set counts as finished, even after
        // a reset.
        if (this.curLength >= this.size) {
            return true;
        }
        return false;
    }

    public long getCurLength() {
        return curLength;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 获取文件的路径信息
     */
    public String getFilePath() {
        return filePath;
    }

    public AbstractUploadTask getResource() {
        return resource;
    }

    public String getServerPaht() {
        return serverPath;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public void setCurLength(long curLength) {
        this.curLength = curLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Only the three-argument constructor sets the resource; parts built with the two-argument one
     * return null until this is called.
     */
    public void setResource(AbstractUploadTask resource) {
        this.resource = resource;
    }

    public void setServerPaht(String serverPaht) {
        this.serverPath = serverPaht;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 设置文件信息
     */
    public Part(AbstractUploadTask resource, String path, String fileName) {
        this.filePath = path;
        this.fileName = fileName;
        this.resource = resource;
    }

    /**
     * Leaves resource null.
     */
    public Part(String path, String fileName) {
        this.filePath = path;
        this.fileName = fileName;

    }

    @Override
    public String toString() {
        // No separator is written between the path and the size label.
        StringBuffer buffer = new StringBuffer("Part[");
        buffer.append("path:");
        buffer.append(filePath);
        buffer.append("size:");
        buffer.append(size);
        buffer.append("|");
        buffer.append("]");
        return buffer.toString();
    }
}
