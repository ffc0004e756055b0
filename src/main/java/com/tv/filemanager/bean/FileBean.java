/*
 * Plain record pairing a File with the name shown for it and a numeric type code that decides how
 * the third-screen grid treats the item.
 */
package com.tv.filemanager.bean;

import java.io.File;

/**
 * 第三屏网格中的一项：文件、显示名和类型（128 图片、129 安装包、130 音乐、131 视频、132 文件夹、133 其他、134 更多应用）.
 */
public class FileBean {

    private File file;
    private String name;
    private int type;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
