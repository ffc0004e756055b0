/*
 * Plain data holder for one disk entry shown in the UI: background and focused-background values,
 * the disk label, and its total and free space kept as preformatted strings, plus a focus flag.
 */
package com.tv.filemanager.bean;

public class DiskBean {

    /**
     * Only read through isFocus(); nothing in this class assigns it, so it keeps the default
     * false.
     */
    private boolean isFocus;
    private String bg;
    private String focus_bg;
    private String disk;
    private String size;
    private String avail_size;

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getFocus_bg() {
        return focus_bg;
    }

    public void setFocus_bg(String focus_bg) {
        this.focus_bg = focus_bg;
    }

    public boolean isFocus() {
        return isFocus;
    }



    public String getDisk() {
        return disk;
    }

    public void setDisk(String disk) {
        this.disk = disk;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAvail_size() {
        return avail_size;
    }

    public void setAvail_size(String avail_size) {
        this.avail_size = avail_size;
    }
}
