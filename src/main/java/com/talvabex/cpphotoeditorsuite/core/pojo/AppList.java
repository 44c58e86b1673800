/*
 * Mutable record of an app's name, package name and artwork reference, built with either an int
 * resource id or an image path string. The field the chosen constructor does not set keeps its
 * default.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

public class AppList {
    private String appName;
    private String appPkgName;
    private int appGraphicsRes;
    private String appGraphicsImgPath;

    /**
     * Path form: appGraphicsRes stays 0, so a zero id here means no resource was given.
     */
    public AppList(String appName, String appPkgName, String appGraphicsImgPath) {
        this.appName = appName;
        this.appPkgName = appPkgName;
        this.appGraphicsImgPath = appGraphicsImgPath;
    }
    /**
     * Resource form: appGraphicsImgPath stays null.
     */
    public AppList(String appName, String appPkgName, int appGraphicsRes) {
        this.appName = appName;
        this.appPkgName = appPkgName;
        this.appGraphicsRes = appGraphicsRes;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public int getAppGraphicsRes() {
        return appGraphicsRes;
    }

    public void setAppGraphicsRes(int appGraphicsRes) {
        this.appGraphicsRes = appGraphicsRes;
    }

    public String getAppGraphicsImgPath() {
        return appGraphicsImgPath;
    }

    public void setAppGraphicsImgPath(String appGraphicsImgPath) {
        this.appGraphicsImgPath = appGraphicsImgPath;
    }

    /**
     * Prints all four fields whichever constructor was used, so one of them shows its default;
     * e.g. new AppList("A", "p", 7) gives appGraphicsImgPath='null' and appGraphicsRes=7.
     */
    @Override
    public String toString() {
        return "AppList{" +
                "appName='" + appName + '\'' +
                ", appPkgName='" + appPkgName + '\'' +
                ", appGraphicsImgPath='" + appGraphicsImgPath + '\'' +
                ", appGraphicsRes=" + appGraphicsRes +
                '}';
    }

}
