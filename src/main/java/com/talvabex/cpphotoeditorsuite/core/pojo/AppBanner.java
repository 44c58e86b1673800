/*
 * Holds an app's display name, package name and artwork, where the artwork is either an int
 * resource id or an image path string, depending on which constructor built the object. Only the
 * name, package and resource id have accessors.
 */
package com.talvabex.cpphotoeditorsuite.core.pojo;

public class AppBanner {
    private String appName;
    private String appPkgName;
    private int appGraphicsRes;
    private String appGraphicsImgPath;

    /**
     * Path form: appGraphicsRes keeps the int default of 0.
     */
    public AppBanner(String appName, String appPkgName, String appGraphicsImgPath) {
        this.appName = appName;
        this.appPkgName = appPkgName;
        this.appGraphicsImgPath = appGraphicsImgPath;
    }
    /**
     * Resource form: appGraphicsImgPath stays null.
     */
    public AppBanner(String appName, String appPkgName, int appGraphicsRes) {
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
}
