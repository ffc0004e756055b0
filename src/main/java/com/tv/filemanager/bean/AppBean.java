/*
 * Parcelable carrier for one recommended app's id, code, version, download url, package name, icon
 * url and title. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR is the hook the platform uses to rebuild the object on
 * the receiving side.
 */
package com.tv.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐应用，ThirdView 通过 Intent 传给 RecommandAppActivity
 */
public class AppBean implements Parcelable {

    private int appid;
    private String appCode;
    private String appVer;
    private String dbUrl;
    private String packName;
    private String iconUrl;
    private String title;

    public AppBean() {
    }

    /**
     * Order must mirror writeToParcel field for field; adding or moving a field in only one of the
     * two makes every later read pick up the wrong value.
     */
    private AppBean(Parcel in) {
        appid = in.readInt();
        appCode = in.readString();
        appVer = in.readString();
        dbUrl = in.readString();
        packName = in.readString();
        iconUrl = in.readString();
        title = in.readString();
    }

    /**
     * Required by Parcelable; newArray only allocates an empty array of the requested size for
     * bulk unmarshalling.
     */
    public static final Creator<AppBean> CREATOR = new Creator<AppBean>() {
        public AppBean createFromParcel(Parcel in) {
            return new AppBean(in);
        }

        public AppBean[] newArray(int size) {
            return new AppBean[size];
        }
    };

    /**
     * 0 says the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appid);
        dest.writeString(appCode);
        dest.writeString(appVer);
        dest.writeString(dbUrl);
        dest.writeString(packName);
        dest.writeString(iconUrl);
        dest.writeString(title);
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
