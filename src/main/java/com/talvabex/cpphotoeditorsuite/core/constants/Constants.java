package com.talvabex.cpphotoeditorsuite.core.constants;

/**
 * App-wide constants: ad sizes, the in-app purchase, the API and the editor's menu types.
 */
public class Constants {

    /**
     * Default of the ad-free flag while no purchase has been recorded.
     */
    public static final boolean CONST_FORCE_ENABLE_ADS = false;

    /* Native express ad limits, in dp */
    public static final int LARGE_AD_MIN_WIDTH = 280;
    public static final int LARGE_AD_MAX_WIDTH = 1200;
    public static final int LARGE_AD_MIN_HEIGHT = 132;
    public static final int LARGE_AD_MAX_HEIGHT = 1200;

    /* In-app purchase */
    public static final String REMOVE_ADS_AMOUNT = "$1.99";
    /**
     * Base64 public key of the Play licence that purchase signatures are verified with. It is not
     * part of the sources, so no purchase verifies.
     */
    public static final String PaymentKey = "";
    public static final String PURCHASE_ID_AD_FREE = "remove_ads";

    /**
     * Base URL of the app's API; the system property photoeditor.api.base.url points it elsewhere.
     */
    public static final String API_BASE_URL = System.getProperty("photoeditor.api.base.url",
            "https://203.0.113.10/cp_photo_editor_suite_web/api/public/api/");
    public static final String API_REGISTER_DEVICE = API_BASE_URL + "registerUserDeviceByDeviceUdid";
    public static final String API_BG_CATEGORY = API_BASE_URL + "getBackgroundCategory";
    public static final String API_BG_IMAGES = API_BASE_URL + "getBackgroundImagesByCategoryId";
    public static final String API_FRAME_CATEGORY = API_BASE_URL + "getFrameCategory";
    public static final String API_FRAME_IMAGES = API_BASE_URL + "getFrameImagesByCategoryId";
    public static final String API_STICKER_CATEGORY = API_BASE_URL + "getStickerCategory";
    public static final String API_STICKER_IMAGES = API_BASE_URL + "getStickerImagesByCategoryId";
    /**
     * Items asked for per page.
     */
    public static final int ITEM_COUNT = 10;

    /* Menu types the editor passes to the background adapters */
    public static final int MENU_TYPE_BACKGROUND = 1;
    public static final int MENU_TYPE_FRAME = 2;
}
