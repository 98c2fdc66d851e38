/*
 * Holds the state of one file upload as a plain mutable record: the local file's path, name, byte
 * size and hash, the id of the stored file, who sent it, which part of a log file it is, when it
 * was first uploaded, and two HTTP header values. Nothing is computed here; each value is put in
 * through its setter and read back through the matching getter. The part number starts at 1 and
 * every other number at 0 until set.
 */
package com.ym.ecpark.logic.log.manager;

import java.io.Serializable;

/**
 * Every field is a String, long or int, so default Java serialization can write and restore the
 * whole object without custom code.
 */
public class UploadStateInfo implements Serializable {
    private String filePath;
    private String fileName;
    /**
     * The file size. unit(B - 字节)
     */
    private long size;
    /**
     * Stored exactly as given; the class never computes or checks the hash against the file.
     */
    private String hash;
    private String fileId;
    /**
     * User id when uploading file
     */
    private String senderId;
    /**
     * User mobile
     */
    private String mobile;
    /**
     * Define which part of the log file
     */
    private int partId = 1;
    /**
     * Stays 0 until setFirstUploadTime is called, so 0 means "not recorded"; the unit is whatever
     * the caller supplies.
     */
    private long firstUploadTime;

    /**
     * The HTTP header - Authorization
     */
    private String headerAuthorization;
    /**
     * The HTTP header - x_origin
     */
    private String x_origin;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFirstUploadTime() {
        return firstUploadTime;
    }

    public String getHash() {
        return hash;
    }

    public String getHeaderAuthorization() {
        return headerAuthorization;
    }

    public String getMobile() {
        return mobile;
    }

    public int getPartId() {
        return partId;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getSize() {
        return size;
    }

    public String getX_origin() {
        return x_origin;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFirstUploadTime(long firstUploadTime) {
        this.firstUploadTime = firstUploadTime;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHeaderAuthorization(String headerAuthorization) {
        this.headerAuthorization = headerAuthorization;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * No range check: 0 or a negative number is stored as given and replaces the default of 1.
     */
    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setX_origin(String x_origin) {
        this.x_origin = x_origin;
    }

    @Override
    public String toString() {
        // Lists all eleven fields in declaration order; strings are quoted, and a null field
        // prints as null.
        return "UploadStateInfo{" +
                "filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", size=" + size +
                ", hash='" + hash + '\'' +
                ", fileId='" + fileId + '\'' +
                ", senderId='" + senderId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", partId=" + partId +
                ", firstUploadTime=" + firstUploadTime +
                ", headerAuthorization='" + headerAuthorization + '\'' +
                ", x_origin='" + x_origin + '\'' +
                '}';
    }
}
