/*
 * Static settings shared by the app: the external storage base path for images, a default
 * 1920x1080 screen size, and two storage flags.
 */
package com.tv.filemanager.libs.apprecomand.config;

public class Config {
            public static String SD_PATH; // 外部存储卡的路径
            public static int width = 1920;// 屏幕宽度
            public static int height = 1080;// 屏幕高度
            public static boolean sdcardExist = false ;
            public static boolean sdCardPer = false ;
}
