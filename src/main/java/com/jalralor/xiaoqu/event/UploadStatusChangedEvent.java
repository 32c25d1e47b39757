/*
 * Reports a new status for one file path, optionally with a URL; isValidFor lets a receiver check
 * the path.
 */
package com.jalralor.xiaoqu.event;

/**
 * 上传状态更改了
 */
public class UploadStatusChangedEvent {
    private String mFilePath;
    private int mStatus;
    private String mUrl;

    /**
     * Leaves the URL null.
     */
    public UploadStatusChangedEvent(String filePath, int status) {
        this(filePath, status, null);
    }

    public UploadStatusChangedEvent(String filePath, int status, String url) {
        mFilePath = filePath;
        mStatus = status;
        mUrl = url;
    }

    /**
     * Exact, case-sensitive match on the stored path; a null argument gives false.
     */
    public boolean isValidFor(String filePath) {
        return mFilePath.equals(filePath);
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }
}
