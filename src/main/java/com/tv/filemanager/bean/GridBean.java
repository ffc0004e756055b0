/*
 * Read-only cell position; nothing in this class assigns x or y, so both read as 0.
 */
package com.tv.filemanager.bean;

/**
 * DbGridView 中一格的位置.
 */
public class GridBean {

    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
