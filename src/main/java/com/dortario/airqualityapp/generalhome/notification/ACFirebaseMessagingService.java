/*
 * Receives push messages and turns each one that carries data into an app news item through the
 * shared NewsManager, which stores it and shows a local notification. The text is flattened into a
 * single "title, body" string. It comes from the notification payload when one is present, and
 * otherwise from the data keys "title" and "message".
 */
package com.dortario.airqualityapp.generalhome.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortario.airqualityapp.generalhome.Logger;

public class ACFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.d(TAG, "Message data payload: " + remoteMessage.getData());

            // The "address" entry becomes the news item's device address; it is null when the key
            // is absent.
            String mac = remoteMessage.getData().get("address");
            String message, title;

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Logger.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                title = remoteMessage.getNotification().getTitle();
                message = remoteMessage.getNotification().getBody();
                message = title + ", " + message;
            } else if (remoteMessage.getData().containsKey("title") && remoteMessage.getData().containsKey("message")){
                title = remoteMessage.getData().get("title");
                message = remoteMessage.getData().get("message");
                message = title + ", " + message;
            } else {
                // With no title or text anywhere, the stored string is only the separator, which
                // LocalNotification splits into an empty title and an empty body.
                message = ", ";
            }

            // Sent time arrives in milliseconds and is kept in whole seconds with truncation, so
            // 5250 ms becomes 5.
            long time = remoteMessage.getSentTime() / 1000L;

            NewsManager newsManager = NewsManager.getInstance();
            // The no-argument getInstance returns null until the full getInstance overload has
            // run, so a message arriving before that is dropped.
            if (newsManager != null) {
                newsManager.createRemoteNotification(mac, message, time);
            }
        }
    }

    /**
     * Called if the FCM registration token is updated. Note that this is called when the FCM registration
     * token is initially generated.
     */
    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "Refreshed token received");

        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void sendRegistrationToServer(String token) {
    }
}
