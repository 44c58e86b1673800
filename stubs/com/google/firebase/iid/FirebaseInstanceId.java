// Stand-in for Firebase Instance ID (the push host, not available here): holds the push token,
// which stays null until the host side hands one in with setToken.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** How the host side (a test, say) hands a token in. */
    public void setToken(String token) {
        this.token = token;
    }
}
