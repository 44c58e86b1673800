/*
 * Collects device, locale, display, carrier and app-package facts for the Context given at
 * construction. It returns them either as a numbered multi-line text dump or by filling in a
 * UserDeviceRegistration request. Each instance method reads system services or resources through
 * that Context on every call, so nothing is cached between calls. Two static helpers need no
 * instance: a running-service check and a wall-clock timestamp. The version lookups throw an
 * unchecked exception when the package manager cannot find the app's own package, and both output
 * paths depend on them.
 */
package com.talvabex.cpphotoeditorsuite.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talvabex.cpphotoeditorsuite.core.fcm.UserDeviceRegistration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {

    private static String TAG = DeviceUtils.class.getSimpleName();
    /**
     * Every non-static lookup goes through this Context, so it must stay usable for as long as
     * this object is used.
     */
    private Context context;

    public DeviceUtils(Context context) {
        this.context = context;
    }

    /**
     * Compares the fully qualified class name with each entry ActivityManager reports, and
     * Integer.MAX_VALUE asks for the whole list. The first match returns true; an empty list or no
     * match returns false.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a zero-padded, 24-hour pattern in the default time zone and locale with no zone offset,
     * unlike getDeviceDateTime.
     */
    public static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    private String getDevicePlatform() {
        return "Android";
    }

    public String getDeviceModelName() {
        return android.os.Build.MODEL;
    }

    private String getDeviceVendorName() {
        return android.os.Build.MANUFACTURER;
    }

    public String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * ANDROID_ID can come back null, and it is mapped to the empty string so neither the dump nor
     * the registration request ever receives null here.
     */
    public String getUDID() {
        String udid =
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null) {
            udid = "";
        }
        return udid;
    }

    /**
     * Reads the default display's metrics and returns width before height, so a display 1080 wide
     * and 1920 high gives "1080x1920".
     */
    private String getResolution() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    private String getCarrier() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        return carrierName;
    }

    /**
     * Tries three sources in order: the network country ISO, then the configuration locale's
     * country, then the literal "Other". Blank or whitespace-only values count as missing, so a
     * device with no network country but locale en_US yields "US".
     */
    private String getCountry() {
        String countryCodeValue = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        countryCodeValue = tm.getNetworkCountryIso();
        if (countryCodeValue == null || countryCodeValue.trim().length() == 0) {
            countryCodeValue = context.getResources().getConfiguration().locale.getCountry();
            if (countryCodeValue == null || countryCodeValue.trim().length() == 0) {
                countryCodeValue = "Other";
            }
        }
        return countryCodeValue;
    }

    private String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private String getLocaleCode() {
        return "NA";
    }

    private String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Reads versionCode from the app's own PackageInfo. A NameNotFoundException is rethrown
     * unchecked with its text in the message, so getAllInfo and setDeviceInfoInRequest fail
     * outright rather than falling back to a default.
     */
    public Integer appVersionCode() {
        int versionCode;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return versionCode;
    }

    /**
     * Uses the same lookup and failure behavior as appVersionCode, but returns versionName
     * instead.
     */
    public String appVersionName() {
        String versionName;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return versionName;
    }

    private String getDeviceType() {
        return isTablet() ? "tablet" : "phone";
    }

    /**
     * Includes a 'T' separator and an RFC 822 offset through Z, so a device at UTC+5:30 ends with
     * "+0530". This value becomes the registration date.
     */
    private String getDeviceDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.getDefault());
        Date currentLocalTime = Calendar.getInstance().getTime();
        return sdf.format(currentLocalTime);
    }

    /**
     * Masks screenLayout down to its size class. LARGE and XLARGE both compare at least LARGE and
     * count as tablets, while SMALL and NORMAL count as phones.
     */
    private boolean isTablet() {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private String getLatitude() {
        return "";
    }

    private String getLongitude() {
        return "";
    }

    public String getApplicationPackageName() {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Joins name and code with a dot, so name "1.2" and code 7 give "1.2.7". Either lookup failing
     * throws.
     */
    public String getApplicationVersion() {
        return appVersionName() + "." + appVersionCode().toString();
    }

    /**
     * Returns the default locale's country with no network lookup and no "Other" fallback, unlike
     * getCountry, so it can return an empty string.
     */
    public String other() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Get all info from device
     */
    public String getAllInfo() {
        // Appends one "\n<n>) label:value" line per lookup, so the result starts with a newline.
        // It runs the same lookups as setDeviceInfoInRequest except the package name.
        String deviceAllInfo = "";
        deviceAllInfo += "\n1) Platform:" + getDevicePlatform();
        deviceAllInfo += "\n2) getDeviceModelName:" + getDeviceModelName();
        deviceAllInfo += "\n3) getDeviceVendorName:" + getDeviceVendorName();
        deviceAllInfo += "\n4) getOSVersion:" + getOSVersion();
        deviceAllInfo += "\n5) getUDID:" + getUDID();
        deviceAllInfo += "\n6) getResolution:" + getResolution();
        deviceAllInfo += "\n7) getCarrier:" + getCarrier();
        deviceAllInfo += "\n8) getCountry:" + getCountry();
        deviceAllInfo += "\n9) getLanguage:" + getLanguage();
        deviceAllInfo += "\n10) getLocaleCode:" + getLocaleCode();
        deviceAllInfo += "\n11) getTimeZone:" + getTimeZone();
        deviceAllInfo += "\n12) setDeviceLibraryVersion:" + appVersionCode();
        deviceAllInfo += "\n12) setDeviceAppVersion:" + getApplicationVersion();
        deviceAllInfo += "\n13) getDeviceType:" + getDeviceType();
        deviceAllInfo += "\n14) getDeviceDateTime:" + getDeviceDateTime();
        deviceAllInfo += "\n15) getLatitude:" + getLatitude();
        deviceAllInfo += "\n16) getLongitude:" + getLongitude();
        return deviceAllInfo;
    }

    /**
     * Fills the given request in place and returns that same object for chaining, so the argument
     * must not be null. The library version comes from the numeric version code as text, and the
     * registration date is the device clock at call time.
     */
    public UserDeviceRegistration setDeviceInfoInRequest(UserDeviceRegistration userDeviceRegistration) {
        userDeviceRegistration.setDevicePlatform(getDevicePlatform());
        userDeviceRegistration.setDeviceModelName(getDeviceModelName());
        userDeviceRegistration.setDeviceVendorName(getDeviceVendorName());
        userDeviceRegistration.setDeviceOsVersion(getOSVersion());
        userDeviceRegistration.setDeviceUdid(getUDID());
        userDeviceRegistration.setDeviceResolution(getResolution());
        userDeviceRegistration.setDeviceCarrier(getCarrier());
        userDeviceRegistration.setDeviceCountryCode(getCountry());
        userDeviceRegistration.setDeviceLanguage(getLanguage());
        userDeviceRegistration.setDeviceLocalCode(getLocaleCode());
        userDeviceRegistration.setDeviceDefaultTimeZone(getTimeZone());
        userDeviceRegistration.setDeviceLibraryVersion(appVersionCode().toString());
        userDeviceRegistration.setDeviceApplicationVersion(getApplicationVersion());
        userDeviceRegistration.setDeviceType(getDeviceType());
        userDeviceRegistration.setDeviceRegistrationDate(getDeviceDateTime());
        userDeviceRegistration.setDeviceLatitude(getLatitude());
        userDeviceRegistration.setDeviceLongitude(getLongitude());
        userDeviceRegistration.setProjectPackageName(getApplicationPackageName());

        return userDeviceRegistration;
    }

}
