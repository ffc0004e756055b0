/*
 * ORMLite table mapping for download bookkeeping: each row ties one app and one download thread to
 * its url, package, progress and state. Rows are created through the full constructor, and setters
 * exist only for downloadLength, fileLength and state.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 下载记录：每个应用的每条下载线程一行。
 * state：0 下载中，1 等待，2 完成，3 暂停
 */
@DatabaseTable(tableName = "downloadapk")
public class DownloadApkEntity {
    /**
     * Assigned by ORMLite on insert, so a newly constructed entity carries 0 until it is stored.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int appId;
    @DatabaseField
    private int threadId;
    @DatabaseField
    private int downloadLength;// 该线程已下载的字节数，续传从这里开始
    @DatabaseField
    private int fileLength;
    @DatabaseField
    private String downloadUrl;
    @DatabaseField
    private int state;
    @DatabaseField
    private String packName;
    @DatabaseField
    private boolean isSilentDownload;

    /**
     * ORMLite needs a no-argument constructor to build entities from query results.
     */
    public DownloadApkEntity() {
    }

    /**
     * 第三个参数是文件长度，第四个是已下载长度：等待记录把计数写在第三个参数里，
     * 已下载长度仍为 0，排队的下载开始后从头下载
     */
    public DownloadApkEntity(int appId, int threadId, int fileLength, int downloadLength,
                             String downloadUrl, int state, String packName, boolean isSilentDownload) {
        this.appId = appId;
        this.threadId = threadId;
        this.fileLength = fileLength;
        this.downloadLength = downloadLength;
        this.downloadUrl = downloadUrl;
        this.state = state;
        this.packName = packName;
        this.isSilentDownload = isSilentDownload;
    }

    public int getAppId() {
        return appId;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(int downloadLength) {
        this.downloadLength = downloadLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPackName() {
        return packName;
    }
}
