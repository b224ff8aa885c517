/*
 * Holds one upload job made of file Parts plus an optional text payload, together with its state,
 * size counters and store details. buildParts turns local paths into Parts. getCurLength and
 * getUploadedSize add up Part progress, and getTotalSize enlarges the file total so the text takes
 * TEXT_PER percent of the bar. setState, isTaskOver, isTaskFailed and updateTaskFinished all judge
 * the task by the states and positions of its Parts, and tasks sort by inspection time, newest
 * first.
 */
package com.android.api.upload;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 上传任务，由多个Part（片段）组成
 */
public class AbstractUploadTask implements Serializable, Comparable<AbstractUploadTask> {

    private static final String TAG = "AbstractUploadTask";

    /**
     * These state values are shared with Part.state, and setState compares them against every
     * Part.
     */
    public static final int STATE_STARTED = 0;

    public static final int STATE_CONNECTING = 1;

    public static final int STATE_UPLOADING = 2;

    public static final int STATE_PAUSED = 3;

    public static final int STATE_FINISHED = 4;

    public static final int STATE_FAILED = 5;

    /**
     * Upload type codes read by getTaskName and hasInspectionResult; any other value gets no task
     * name.
     */
    public static final int UPLOAD_TYPE_FENXIAO = 0;

    public static final int UPLOAD_TYPE_SEC_CHENLIE = 1;

    public static final int UPLOAD_TYPE_SHOUYIN = 2;

    public static final int UPLOAD_TYPE_EA_CHENLIE = 3;

    public static final int UPLOAD_TYPE_EA_CUXIAO = 4;

    // EA查看
    public static final int UPLOAD_TYPE_EA_SHOW = 5;

    /**
     * 文本所占进度的百分比
     */
    public static final int TEXT_PER = 5;

    /**
     * Starting value of retry; nothing in this class lowers it.
     */
    public static final int RETRY_COUNT = 10;

    private int retry = RETRY_COUNT;

    /**
     * -1 matches no upload type, so an untyped task has an empty name and counts as having an
     * inspection result.
     */
    private int type = -1;

    private boolean isCheck;

    private boolean isTextFinished = false;

    /**
     * 唯一标志
     */
    protected String uuid = null;

    /**
     * 任务状态
     */
    protected int state = -1;

    /**
     * 是否已经完成
     */
    private boolean isFinished = false;

    /**
     * 任务总大小
     */
    protected long size = -1;

    /**
     * 已上传完成的大小
     */
    protected long uploadedSize = 0;

    /**
     * 以前上传过的大小
     */
    private long lastUploadedSize = 0;

    /**
     * 任务所属部分集合
     */
    protected ArrayList<Part> parts = new ArrayList<Part>();

    /**
     * 文本信息
     */
    protected String uploadText;

    /**
     * 备注
     */
    private String memo;

    public String getStoreCity() {
        return storeCity;
    }

    public void setStoreCity(String storeCity) {
        this.storeCity = storeCity;
    }

    /**
     * Store fields are plain data with no checks.
     */
    protected String storeCity;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    protected String storeId;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    protected String storeName;

    /**
     * 任务的服务器路径集合
     */
    private ArrayList<String> serverPaths;

    /**
     * 检查时间
     */
    private String inspectionTimeStr;

    /**
     * 添加一个服务器路径
     */
    public void addServerPaths(String serverPath) {
        // The list is created on the first add; setServerPaths can still replace it or set it to
        // null.
        if (serverPaths == null) {
            serverPaths = new ArrayList<String>();
        }
        serverPaths.add(serverPath);
    }

    /**
     * 根据存在的本地文件构建parts
     */
    public ArrayList<Part> buildParts(ArrayList<String> paths) {
        // A null list returns null and leaves the current parts untouched.
        if (paths != null) {
            ArrayList<Part> parts = new ArrayList<Part>();
            for (String path : paths) {
                File file = new File(path);
                // Paths with no file on disk are skipped without notice, so the result can be
                // empty even when paths were given.
                if (file.exists()) {
                    Part part = new Part(this, path, file.getName());
                    // Size is read once here and used later by getTotalSize and
                    // Part.isPartFinished.
                    part.setSize(file.length());
                    parts.add(part);
                }
            }
            // Replaces any earlier parts instead of appending to them.
            setParts(parts);
            return parts;
        } else {
            return null;
        }
    }

    /**
     * 获取当前的进度值
     */
    public long getCurLength() {
        // Sums each Part's transfer position; a part that has been reset adds -1.
        long length = 0;
        if (parts != null) {
            for (Part part : parts) {
                length += part.getCurLength();
            }
        }
        return length;
    }

    /**
     * 获取未完成部分的本地路径集合
     */
    public ArrayList<String> getLocalPaths() {
        // Returns null only when parts is null; parts in any state other than finished, failed
        // ones included, are listed again.
        ArrayList<String> paths = null;
        if (parts != null) {
            paths = new ArrayList<String>();
            for (Part part : parts) {
                if (part.getState() != STATE_FINISHED) {
                    String filePath = part.getFilePath();
                    paths.add(filePath);
                }
            }
        }
        return paths;
    }

    public long getTotalSize() {
        long size = 0;
        // For example, parts of 600 and 350 bytes add up to 950, and progressStrategy turns that
        // into 1000, leaving 50 for the text.
        if (parts != null && parts.size() > 0) {
            for (Part part : parts) {
                size += part.getSize();
            }
            size = progressStrategy(size);
        } else {
            // Without parts the total is the text's byte length in the platform charset, and it is
            // not enlarged; with no text either it stays 0.
            if (!TextUtils.isEmpty(uploadText)) {
                size = uploadText.getBytes().length;
            }
        }
        return size;
    }

    /**
     * 改变状态
     */
    public void setState(int state) {
        switch (state) {
            case STATE_STARTED:
            case STATE_CONNECTING:
            case STATE_UPLOADING:
            case STATE_PAUSED:
                /**
                 * 设置状态
                 */
                this.state = state;
                break;
            // Finished or failed is accepted only if every part already has that same state, so a
            // mix of finished and failed parts leaves the state unchanged. An empty parts list
            // accepts it, and parts must not be null here.
            case STATE_FINISHED:
            case STATE_FAILED:
                /**
                 * 其他状态全部改变，才改变状态
                 */
                for (Part part : parts) {
                    if (part.getState() != state) {
                        return;
                    }
                }
                this.state = state;
                break;
            // Unknown values are ignored and keep the previous state.
            default:
                return;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * 文本是否已上传完成，即任务是否全部完成
     */
    public boolean isAllFinished() {
        // Looks only at the text flag; parts are not checked.
        if (isTextFinished) {
            return true;
        }
        return false;
    }

    /**
     * 获取已经上传的大小
     */
    public long getUploadedSize() {
        // Once the text is done, the last stored value is frozen and Part progress is no longer
        // read.
        if (isTextFinished) {
            return uploadedSize;
        } else {
            // For example, 400 bytes from an earlier run plus 200 now gives 600, which is also
            // stored.
            uploadedSize = lastUploadedSize + getCurLength();
            return uploadedSize;
        }
    }

    /**
     * 获取上传文本
     */
    public String getUploadText() {
        return uploadText;
    }

    /**
     * 获取UUID
     */
    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    /**
     * 是否有巡检结果，EA查看类型没有
     */
    public boolean hasInspectionResult() {
        boolean ret = true;
        // Only the EA-view type has no inspection result.
        if (type == UPLOAD_TYPE_EA_SHOW) {
            ret = false;
        }
        return ret;
    }

    /**
     * 所有部分是否都已结束且至少有一个失败
     */
    public synchronized boolean isTaskFailed() {
        // Returns false as soon as a part is still running, and true only when all parts have
        // ended and at least one failed; an empty list gives false.
        boolean tag = false;
        for (Part part : parts) {
            if (part.getState() == STATE_FAILED) {
                tag = true;
            } else if (part.getState() == STATE_FINISHED) {

            } else {
                return false;
            }
        }
        return tag;
    }

    /**
     * 判断任务是否完成（成功或者失败）
     */
    public synchronized boolean isTaskOver() {
        // An empty parts list counts as over.
        for (Part part : parts) {
            if (part.getState() != STATE_FAILED
                    && part.getState() != STATE_FINISHED) {
                return false;
            }
        }
        return true;
    }

    public boolean isTextFinished() {
        return isTextFinished;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public void setInspectionTimeStr(String inspectionTimeStr) {
        this.inspectionTimeStr = inspectionTimeStr;
    }

    public void setLastUploadedSize(long lastUploadedSize) {
        this.lastUploadedSize = lastUploadedSize;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setParts(ArrayList<Part> parts) {
        this.parts = parts;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public void setServerPaths(ArrayList<String> serverPaths) {
        this.serverPaths = serverPaths;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTextFinished(boolean isTextFinished) {
        this.isTextFinished = isTextFinished;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadText(String uploadText) {
        this.uploadText = uploadText;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 更新实体任务完成
     */
    public synchronized boolean updateTaskFinished() {
        // Returns true only on the call that first marks the task finished; later calls return
        // false, so completion is handled once.
        if (isFinished) {
            return false;
        } else {
            isFinished = true;
            for (Part p : parts) {
                // Completion depends on each Part's position reaching its size, not on its state.
                if (!p.isPartFinished()) {
                    isFinished = false;
                    break;
                }
            }
            return isFinished;
        }
    }

    public ArrayList<String> getServerPaths() {
        return serverPaths;
    }

    public String getInspectionTimeStr() {
        return inspectionTimeStr;
    }

    public String getMemo() {
        return memo;
    }

    public List<Part> getParts() {
        return parts;
    }

    public int getRetry() {
        return retry;
    }

    public long getLastUploadedSize() {
        return lastUploadedSize;
    }

    /**
     * 在文件大小上加上文本所占的进度
     */
    public static long progressStrategy(long currentSize) {
        // Integer arithmetic: 100 bytes gives 5*100/95 = 5, plus 100 = 105.
        return TEXT_PER * currentSize / (100 - TEXT_PER) + currentSize;
    }

    @Override
    public int compareTo(AbstractUploadTask another) {
        // Negated string order sorts the newest first only if the time strings sort in text order;
        // a null time on either side throws.
        return -inspectionTimeStr.compareTo(another.getInspectionTimeStr());
    }

    /**
     * 获取任务名称
     */
    public String getTaskName(int type) {
        // Uses the type argument, not the task's own type field. A matching type is wrapped in
        // square brackets, and an unknown type gives an empty string.
        StringBuffer sb = new StringBuffer();
        String taskName = "";
        if (type == AbstractUploadTask.UPLOAD_TYPE_FENXIAO) {
            taskName = "分销巡检";
        } else if (type == AbstractUploadTask.UPLOAD_TYPE_SEC_CHENLIE) {
            taskName = "二次陈列巡检";
        } else if (type == AbstractUploadTask.UPLOAD_TYPE_SHOUYIN) {
            taskName = "收银台巡检";
        } else if (type == AbstractUploadTask.UPLOAD_TYPE_EA_CUXIAO) {
            taskName = "促销折扣巡检";
        } else if (type == AbstractUploadTask.UPLOAD_TYPE_EA_CHENLIE) {
            taskName = "陈列活动巡检";
        } else if (type == AbstractUploadTask.UPLOAD_TYPE_EA_SHOW) {
            taskName = "EA查看";
        }

        if (!TextUtils.isEmpty(taskName)) {
            sb.append("[");
            sb.append(taskName);
            sb.append("]");
        }

        return sb.toString();
    }

    public AbstractUploadTask() {
        // Each new task gets a random UUID; the other constructor keeps the one it is given.
        this.uuid = UUID.randomUUID().toString();// 创建唯一标记
    }

    public AbstractUploadTask(String uuid) {
        this.uuid = uuid;
    }

}
