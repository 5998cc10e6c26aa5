/*
 * Feeds RemoteMessage bundles straight into onMessageReceived of a Robolectric-built
 * ACFirebaseMessagingService. Each test then checks the news repository and the notifications
 * posted through NotificationManager. Messages count only after appStarted advances the main
 * looper past the 5 s start-up window. A message needs the data keys built by data. The title and
 * message either come from those keys or, when a notification payload is present, from that
 * payload. News names join title and message with ", ", and timestamps are the sent time in
 * seconds.
 */
package com.dortario.airqualityapp.generalhome.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Push messages from Firebase Cloud Messaging become news and a notification.
 */
@RunWith(AppTestRunner.class)
public class ACFirebaseMessagingServiceTest {

    private static final String ADDRESS = "C4:BE:84:07:00:01";
    /**
     * The sent time is in milliseconds; news keeps seconds, so 1700000000123 / 1000 truncates to
     * 1700000000.
     */
    private static final long SENT_MILLIS = 1700000000123L;

    private Application mApp;
    private NotificationManager mNotifications;
    private ACFirebaseMessagingService mService;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // create() runs the service's onCreate; the tests then call onMessageReceived directly
        // rather than through delivery.
        mService = Robolectric.buildService(ACFirebaseMessagingService.class).create().get();
    }

    @Test
    public void dataMessageBecomesNewsAndANotification() {
        appStarted();

        mService.onMessageReceived(message(data("Frost tonight", "Bring the plants in")));

        List<NewsData> news = allNews();
        assertEquals(1, news.size());
        assertEquals(ADDRESS, news.get(0).getAddress());
        // The news name is title + ", " + message, the same form the News tab later splits at the
        // first comma.
        assertEquals("Frost tonight, Bring the plants in", news.get(0).getName());
        assertEquals(SENT_MILLIS / 1000, news.get(0).getTimestamp());
        List<Notification> posted = shadowOf(mNotifications).getAllNotifications();
        // Exactly one notification, so one message produces a single post.
        assertEquals(1, posted.size());
        assertEquals("Frost tonight", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bring the plants in", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationPayloadWinsOverTheDataTitleAndMessage() {
        appStarted();
        Bundle bundle = data("Data title", "Data message");
        // In a RemoteMessage bundle, "gcm.n.e" set to "1" marks the gcm.n.* keys as a notification
        // payload, read through getNotification().
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Firmware 0.7.2");
        bundle.putString("gcm.n.body", "Update your sensors");

        mService.onMessageReceived(message(bundle));

        // Both the news name and the notification title use the payload's title and body instead
        // of the data keys.
        assertEquals("Firmware 0.7.2, Update your sensors", allNews().get(0).getName());
        Notification posted = shadowOf(mNotifications).getAllNotifications().get(0);
        assertEquals("Firmware 0.7.2", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void messagesBeforeNewsAreWatchedOrWithoutDataAreDropped() {
        // Sent before appStarted, so it falls inside the start-up window and must leave no news
        // and no notification.
        mService.onMessageReceived(message(data("Too early", "Not kept")));
        appStarted();
        // Has a sender and a notification payload but no address, title or message data keys.
        Bundle notificationOnly = new Bundle();
        notificationOnly.putString("from", "sender");
        notificationOnly.putString("gcm.n.e", "1");
        notificationOnly.putString("gcm.n.title", "No data");
        notificationOnly.putString("gcm.n.body", "Not kept either");
        mService.onMessageReceived(message(notificationOnly));

        assertTrue(allNews().isEmpty());
        // size() counts every posted notification, so the two dropped messages posted nothing at
        // all.
        assertEquals(0, shadowOf(mNotifications).size());
    }

    /** News are watched, and push messages kept, from 5 s after the app starts. */
    private static void appStarted() {
        // Moves the main looper's clock 6 s ahead, one second past the 5 s window, running
        // whatever was scheduled within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static Bundle data(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // "google.sent_time" is the key RemoteMessage reads as the sent time; the news timestamp
        // is derived from it.
        bundle.putLong("google.sent_time", SENT_MILLIS);
        bundle.putString("address", ADDRESS);
        bundle.putString("title", title);
        bundle.putString("message", message);
        return bundle;
    }

    private static RemoteMessage message(Bundle bundle) {
        return new RemoteMessage(bundle);
    }

    /**
     * Read through the repository; the list holds entries only if the callback has run before the
     * return.
     */
    private List<NewsData> allNews() {
        final List<NewsData> out = new ArrayList<>();
        Injection.provideNewsRepository(mApp).getAllNews(new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> news) {
                out.addAll(news);
            }

            @Override
            public void onNewsDataNotAvailable() {
            }
        });
        return out;
    }
}
