/*
 * Mutable holder for one disk in the tank screen: its path, display name, two capacity strings,
 * background and icon bitmaps, grid position, focus flag and remote flag. It has no logic beyond
 * plain accessors.
 */
package com.tv.filemanager.bean;

import android.graphics.Bitmap;

/**
 * 磁柜中的一个磁盘：路径、名称、容量信息、背景和图标，以及在磁柜中的位置和焦点.
 */
public class Disk {

    /** "可用-总共"，由 Config.getDiskInfo 给出. */
    private String tank_info;
    private Bitmap bm;
    /** "可用可用/共总共". */
    private String info;
    private Bitmap icon;
    private String path;
    /** 内部存储（ViewTank.getList）不设名称，显示为本地磁盘. */
    private String name = "本地磁盘";
    /**
     * x and y are the disk's position in the tank, and focus marks the highlighted disk; this
     * class only stores them.
     */
    private int x;
    private int y;
    private boolean focus;
    /**
     * Only stored here; nothing in this class reads it.
     */
    private boolean remote;

    public void setTank_info(String tank_info) {
        this.tank_info = tank_info;
    }

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }
}
