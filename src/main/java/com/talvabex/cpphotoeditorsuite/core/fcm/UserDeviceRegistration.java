/*
 * Holds the device registration payload that the push senders fill and serialize to JSON for the
 * register-device endpoint. Each private String field maps to the snake_case key in its
 * SerializedName annotation, and plain getters and setters read and write it. Gson reads and
 * writes the fields directly by reflection, so the accessors only serve Java callers. A field left
 * null is dropped from the output by the default Gson the senders use, so the server sees only the
 * keys that were set.
 */
package com.talvabex.cpphotoeditorsuite.core.fcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable serves only Java object serialization; the JSON path through Gson does not rely on
 * it.
 */
public class UserDeviceRegistration implements Serializable {

  /**
   * The senders in this package use a plain new Gson(), which ignores Expose; the annotation only
   * filters when a Gson is built with excludeFieldsWithoutExposeAnnotation, and even then every
   * field here would be kept since all of them carry it.
   */
  @SerializedName("device_reg_id")
  @Expose
  private String deviceRegId;
  @SerializedName("device_platform")
  @Expose
  private String devicePlatform;
  @SerializedName("device_model_name")
  @Expose
  private String deviceModelName;
  @SerializedName("device_vendor_name")
  @Expose
  private String deviceVendorName;
  @SerializedName("device_os_version")
  @Expose
  private String deviceOsVersion;
  @SerializedName("device_udid")
  @Expose
  private String deviceUdid;
  @SerializedName("device_resolution")
  @Expose
  private String deviceResolution;
  @SerializedName("device_carrier")
  @Expose
  private String deviceCarrier;
  @SerializedName("device_country_code")
  @Expose
  private String deviceCountryCode;
  @SerializedName("device_language")
  @Expose
  private String deviceLanguage;
  @SerializedName("device_local_code")
  @Expose
  private String deviceLocalCode;
  @SerializedName("device_default_time_zone")
  @Expose
  private String deviceDefaultTimeZone;
  @SerializedName("device_library_version")
  @Expose
  private String deviceLibraryVersion;
  @SerializedName("device_type")
  @Expose
  private String deviceType;
  /**
   * Stored as free text, so the date format is whatever the caller passes; this class neither
   * parses nor validates it.
   */
  @SerializedName("device_registration_date")
  @Expose
  private String deviceRegistrationDate;
  /**
   * Coordinates are kept as strings, so they serialize as JSON strings such as "12.5" rather than
   * as JSON numbers.
   */
  @SerializedName("device_longitude")
  @Expose
  private String deviceLongitude;
  @SerializedName("device_latitude")
  @Expose
  private String deviceLatitude;
  @SerializedName("project_application_id")
  @Expose
  private String projectApplicationId;
  @SerializedName("project_package_name")
  @Expose
  private String projectPackageName;
  @SerializedName("device_application_version")
  @Expose
  private String deviceApplicationVersion;

  /**
   * The getter and setter pairs below are plain field accessors with no copying, trimming or null
   * checks.
   */
  public String getDeviceRegId() {
    return deviceRegId;
  }

  /**
   * Both senders pass the freshly fetched push token here before handing the object to
   * DeviceUtils.setDeviceInfoInRequest; a null token drops device_reg_id from the JSON.
   */
  public void setDeviceRegId(String gcmRegId) {
    this.deviceRegId = gcmRegId;
  }

  public String getDevicePlatform() {
    return devicePlatform;
  }

  public void setDevicePlatform(String platform) {
    this.devicePlatform = platform;
  }

  public String getDeviceModelName() {
    return deviceModelName;
  }

  public void setDeviceModelName(String modelName) {
    this.deviceModelName = modelName;
  }

  public String getDeviceVendorName() {
    return deviceVendorName;
  }

  public void setDeviceVendorName(String vendorName) {
    this.deviceVendorName = vendorName;
  }

  public String getDeviceOsVersion() {
    return deviceOsVersion;
  }

  public void setDeviceOsVersion(String osVersion) {
    this.deviceOsVersion = osVersion;
  }

  public String getDeviceUdid() {
    return deviceUdid;
  }

  public void setDeviceUdid(String udid) {
    this.deviceUdid = udid;
  }

  public String getDeviceResolution() {
    return deviceResolution;
  }

  public void setDeviceResolution(String resolution) {
    this.deviceResolution = resolution;
  }

  public String getDeviceCarrier() {
    return deviceCarrier;
  }

  public void setDeviceCarrier(String carrier) {
    this.deviceCarrier = carrier;
  }

  public String getDeviceCountryCode() {
    return deviceCountryCode;
  }

  public void setDeviceCountryCode(String countryCode) {
    this.deviceCountryCode = countryCode;
  }

  public String getDeviceLanguage() {
    return deviceLanguage;
  }

  public void setDeviceLanguage(String language) {
    this.deviceLanguage = language;
  }

  public String getDeviceLocalCode() {
    return deviceLocalCode;
  }

  public void setDeviceLocalCode(String localCode) {
    this.deviceLocalCode = localCode;
  }

  public String getDeviceDefaultTimeZone() {
    return deviceDefaultTimeZone;
  }

  public void setDeviceDefaultTimeZone(String defaultTimeZone) {
    this.deviceDefaultTimeZone = defaultTimeZone;
  }

  public String getDeviceLibraryVersion() {
    return deviceLibraryVersion;
  }

  public void setDeviceLibraryVersion(String libraryVersion) {
    this.deviceLibraryVersion = libraryVersion;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(String type) {
    this.deviceType = type;
  }

  public String getDeviceRegistrationDate() {
    return deviceRegistrationDate;
  }

  public void setDeviceRegistrationDate(String regDate) {
    this.deviceRegistrationDate = regDate;
  }

  public String getDeviceLongitude() {
    return deviceLongitude;
  }

  public void setDeviceLongitude(String longitude) {
    this.deviceLongitude = longitude;
  }

  public String getDeviceLatitude() {
    return deviceLatitude;
  }

  public void setDeviceLatitude(String latitude) {
    this.deviceLatitude = latitude;
  }

  public String getProjectApplicationId() {
    return projectApplicationId;
  }

  /**
   * Sent as project_application_id, which is separate from project_package_name.
   */
  public void setProjectApplicationId(String applicationId) {
    this.projectApplicationId = applicationId;
  }

  public String getProjectPackageName() {
    return projectPackageName;
  }

  public void setProjectPackageName(String packageName) {
    this.projectPackageName = packageName;
  }

  public String getDeviceApplicationVersion() {
    return deviceApplicationVersion;
  }

  /**
   * Gson maps by field rather than through these setters, so a new payload key needs its own field
   * with a SerializedName in this class.
   */
  public void setDeviceApplicationVersion(String appVersion) {
    this.deviceApplicationVersion = appVersion;
  }

}
