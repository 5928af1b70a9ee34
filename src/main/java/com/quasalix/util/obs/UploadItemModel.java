/*
 * A plain bean with one private field per value and a getter and setter for each. Nothing is
 * checked or derived, and the String fields stay null until they are set.
 */
package com.quasalix.util.obs;

/**
 * One OBS upload as reported to JavaScript in the uploadCloudFinish event.
 */
public class UploadItemModel {
    private String fileName;
    private String filePath;
    private String url;
    private String fileType;
    private String uuid;
    /**
     * Stays 0 until setStatusCode is called, so a status of 0 cannot be told apart from an unset
     * one.
     */
    private int statusCode;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
