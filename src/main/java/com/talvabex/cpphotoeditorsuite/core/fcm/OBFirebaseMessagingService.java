/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived looks for a JSON
 * payload under the GCM_DATA data key, parses it with Gson into a GCMNotificationResponse and
 * passes its title and message to showNotification. showNotification builds an expandable
 * notification that opens ChangerMainActivity when tapped. It posts the notification under an ID
 * taken from the current time in seconds.
 */
package com.talvabex.cpphotoeditorsuite.core.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;

public class OBFirebaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = "OBFbMesgService";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Messages without this key, including ones that carry no data map entries, produce no
    // notification.
    if (remoteMessage.getData().containsKey("GCM_DATA")) {
      String rawData = remoteMessage.getData().get("GCM_DATA");
      Gson gson = new Gson();
      // Gson returns null for a null or empty string, which the check below skips; malformed JSON
      // throws JsonSyntaxException, which is not caught here.
      GCMNotificationResponse notificationResponse = gson
          .fromJson(rawData, GCMNotificationResponse.class);
      if (notificationResponse != null) {
        String title = notificationResponse.getTitle();
        String message = notificationResponse.getMessage();
        showNotification(title, message);
      }
    }
  }

  /**
   * Shows notification of Incoming Messages through FCM
   *
   * @param title Title of notification
   * @param msg Body Message of notification
   */
  private void showNotification(String title, String msg) {
    Intent intent = new Intent(this, ChangerMainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_ONE_SHOT lets this pending intent be sent only once.
    PendingIntent pendingIntent = PendingIntent
        .getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

    Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;

    // BigTextStyle shows the full message when the notification is expanded, and the vibrate
    // pattern {1000, 1000} waits 1000 ms, then vibrates for 1000 ms.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
        .setContentTitle(title)
        .setContentText(msg)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        .setVibrate(new long[]{1000, 1000})
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    long ms = System.currentTimeMillis();
    // Milliseconds are cut to whole seconds and reduced modulo Integer.MAX_VALUE so the value fits
    // an int; for example ms = 5,000,123 gives 5000. Two messages arriving in the same second get
    // the same ID, so the later notification replaces the earlier one.
    int uniqueSeconds = (int) (ms / 1000 % Integer.MAX_VALUE);
    notificationManager.notify(uniqueSeconds /* ID of notification */,
        notificationBuilder.build());
  }


}
