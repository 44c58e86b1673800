/*
 * Keeps a process-wide session store backed by one SharedPreferences file through a lazily created
 * singleton. initSessionManager must run before any getter or setter, because pref and editor stay
 * null until then. Each setter writes one key through the shared editor and commits synchronously,
 * and getters read with fixed defaults. logoutUser wipes every key in the file.
 */
package com.talvabex.cpphotoeditorsuite.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvabex.cpphotoeditorsuite.core.constants.Constants;

public class SessionManager {

    public static final String KEY_APP_NAVIGATION_COUNTER = "app_nav_counter";
    public static final String KEY_IS_LAUNCHER_AD_LOADED = "is_launcher_ad_loaded";
    public static final String KEY_SESSION_TOKEN = "session_token";
    public static final String KEY_IS_PURCHASED_AD_FREE = "is_purchased_ad_free";
    public static final String KEY_IS_PURCHASED_RESTORE = "is_purchased_restore";
    // Sharedpref file name
    private static final String PREF_NAME = "com.talvabex.bgeraser_session";
    private static final String IS_LOGIN = "is_login";
    private static final String TAG = SessionManager.class.getSimpleName();
    private static SessionManager sessionManager = null;
    private SharedPreferences pref;
    private Context _context;
    private android.content.SharedPreferences.Editor editor;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    private int PRIVATE_MODE = 0;

    /**
     * Creates the single instance on the first call without any Context; every later call returns
     * that same object.
     */
    public static SessionManager getInstance() {
        if (sessionManager == null) {
            sessionManager = new SessionManager();
            return sessionManager;
        } else {
            return sessionManager;
        }
    }

    /**
     * Calling this again replaces the context, preferences and editor, but the fixed file name
     * means the same stored data stays visible.
     */
    public void initSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

    }

    /**
     * Returns null when no token has been stored.
     */
    public String getToken() {
        return pref.getString(KEY_SESSION_TOKEN, null);
    }

    public void setToken(String newToken) {
        editor.putString(KEY_SESSION_TOKEN, newToken);
        editor.commit();
    }

    /**
     * Unset purchase flags, here and in isPurchasedRestore, default to
     * Constants.CONST_FORCE_ENABLE_ADS, so that constant's value decides the answer before any
     * purchase is recorded.
     */
    public boolean isPurchasedAdFree() {
        return pref.getBoolean(KEY_IS_PURCHASED_AD_FREE, Constants.CONST_FORCE_ENABLE_ADS);
    }

    public void setIsPurchaseAdFree(boolean isPurchaseAdFree) {
        editor.putBoolean(KEY_IS_PURCHASED_AD_FREE, isPurchaseAdFree);
        editor.commit();
    }

    public void setIsPurchasedRestore(boolean isPurchased) {
        editor.putBoolean(KEY_IS_PURCHASED_RESTORE, isPurchased);
        editor.commit();
    }

    public boolean isPurchasedRestore() {
        return pref.getBoolean(KEY_IS_PURCHASED_RESTORE, Constants.CONST_FORCE_ENABLE_ADS);
    }

    public void setNavigationCounter(int counter) {
        editor.putInt(KEY_APP_NAVIGATION_COUNTER, counter);
        editor.commit();
    }

    public int getNavigationCounter() {
        // Returns 0 until a counter has been stored.
        return pref.getInt(KEY_APP_NAVIGATION_COUNTER, 0);
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void logoutUser() {

        // Clearing all user data from Shared Preferences
        editor.clear();
        // The clear removes every key in the file, including the token, purchase flags and
        // navigation counter, and commit writes it synchronously.
        editor.commit();

    }

}
