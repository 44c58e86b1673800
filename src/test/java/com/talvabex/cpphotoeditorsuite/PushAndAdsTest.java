/*
 * Covers the push path and ad visibility. A refreshed or directly sent token is posted as JSON to
 * the server's registration endpoint, and the test polls the bodies the server recorded until one
 * carries that token. Incoming data messages become system notifications only when they hold a
 * GCM_DATA entry. Ad views that never fill stay GONE on the home and filter screens while the home
 * screen's own banner pager shows. Each test begins with the server started, ads enabled and no
 * push token.
 */
package com.talvabex.cpphotoeditorsuite;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvabex.cpphotoeditorsuite.core.fcm.OBFirebaseInstanceIDService;
import com.talvabex.cpphotoeditorsuite.core.fcm.OBFirebaseMessagingService;
import com.talvabex.cpphotoeditorsuite.core.fcm.OptimumPush;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.FilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push (device registration with the server, notifications from data messages) and the
 * ad stand-in leaving ad views hidden while the app banners show.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndAdsTest {

    /**
     * Registration bodies are read back from the server's record of requests to this path.
     */
    private static final String ENDPOINT = "registerUserDeviceByDeviceUdid";

    @Before
    public void setUp() {
        // The server must be running before any test triggers a registration, or the bodies below
        // would never be recorded.
        TestSupport.startServer();
        SessionManager.getInstance().setIsPurchaseAdFree(false);
        // Clearing the token keeps a token set by an earlier test from being the one that gets
        // registered.
        FirebaseInstanceId.getInstance().setToken(null);
    }

    /** Job: a token refresh, and OptimumPush, post the token with the device fields to the server. */
    @Test
    public void tokenReachesServerWithDeviceFields() throws Exception {
        // The token is set first because onTokenRefresh is expected to read the current token
        // rather than take it as an argument.
        FirebaseInstanceId.getInstance().setToken("refresh-token-1");
        Robolectric.setupService(OBFirebaseInstanceIDService.class).onTokenRefresh();
        checkRegistration(awaitRegistration("refresh-token-1"));

        // This is a second route to the same endpoint with a different token, so the second wait
        // can only match this call's body.
        OptimumPush.getInstance().sendRegistrationToServer(RuntimeEnvironment.getApplication(), "push-token-2");
        checkRegistration(awaitRegistration("push-token-2"));
    }

    /** Job: a GCM_DATA message posts a notification with its title and text; other data, none. */
    @Test
    public void dataMessageShowsNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        OBFirebaseMessagingService service = Robolectric.setupService(OBFirebaseMessagingService.class);

        // A data map without GCM_DATA must be ignored, so the count stays at 0.
        service.onMessageReceived(new RemoteMessage("host", "m1", Collections.singletonMap("other", "x")));
        assertEquals(0, shadow.size());

        // The GCM_DATA value is a JSON string whose "title" and "message" become the
        // notification's title and text.
        service.onMessageReceived(new RemoteMessage("host", "m2", Collections.singletonMap(
                "GCM_DATA", "{\"title\":\"New frames\",\"message\":\"20 frames added\"}")));
        assertEquals(1, shadow.size());
        Notification notification = shadow.getAllNotifications().get(0);
        assertEquals("New frames", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20 frames added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Ads that never fill stay hidden: home keeps its 3-page app banner pager with the native ad
     * GONE, and a screen's banner AdView stays GONE.
     */
    @Test
    public void unfilledAdsStayHiddenAndAppBannersShow() {
        Activity home = Robolectric.buildActivity(ChangerMainActivity.class).setup().get();
        // Idling the looper for one simulated second lets delayed tasks such as ad callbacks and
        // pager setup run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layAppPager).getVisibility());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.appPager)).getAdapter().getCount());
        ViewGroup adContainer = home.findViewById(R.id.adContainer);
        // The container must hold exactly the one native ad view, and it stays GONE because it
        // never receives an ad.
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(View.GONE, adContainer.getChildAt(0).getVisibility());

        Activity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, filter.findViewById(R.id.adView).getVisibility());
    }

    private static JsonObject awaitRegistration(final String token) throws Exception {
        // A one-slot array holds the result because the anonymous Callable can only write to an
        // effectively final reference.
        final JsonObject[] found = new JsonObject[1];
        // The lookup is retried until a match shows up or the 10000 limit given to
        // TestSupport.waitFor runs out, because registration is sent asynchronously.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> bodies = StandInApiServer.requestsTo(ENDPOINT);
                // Every recorded body is scanned, so when several carry the same token the last
                // one wins; bodies without device_reg_id are skipped.
                for (String body : bodies) {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    if (json.has("device_reg_id") && token.equals(json.get("device_reg_id").getAsString())) {
                        found[0] = json;
                    }
                }
                return found[0] != null;
            }
        }, 10000);
        return found[0];
    }

    private static void checkRegistration(JsonObject body) {
        assertEquals("Android", body.get("device_platform").getAsString());
        assertEquals("com.talvabex.cpphotoeditorsuite", body.get("project_package_name").getAsString());
        assertEquals("1.0.1", body.get("device_application_version").getAsString());
        assertEquals("1", body.get("device_library_version").getAsString());
        assertEquals("phone", body.get("device_type").getAsString());
        // The resolution must be two numbers joined by "x", for example "1080x1920".
        assertTrue(body.get("device_resolution").getAsString().matches("\\d+x\\d+"));
        // These two checks only prove that the keys are present, not what they hold.
        assertNotNull(body.get("device_udid"));
        assertNotNull(body.get("device_registration_date"));
    }
}
