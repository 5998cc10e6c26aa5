/*
 * Posts a high-importance status-bar notification with sound for one news item, and tapping it
 * opens MainActivity. The sensor reading passed alongside decides the text. With a reading, the
 * item's own message or the horticulture stage line is used. A null reading marks a remote
 * message, whose title and body are parsed out of the item's name. create returns a new instance
 * on every call.
 */
package com.dortario.airqualityapp.generalhome.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureViewFormatter;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

/**
 * Show notifications in the status bar.
 */

public final class LocalNotification {

    public static LocalNotification create(Context context) {
        return new LocalNotification(context);
    }

    private Context mContext;

    private LocalNotification(Context context) {
        mContext = Preconditions.checkNotNull(context);
    }

    public void send(NewsItem notification, SensorData d) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Preconditions.checkNotNull(notificationManager);
        String id = mContext.getString(R.string.notification_id);
        String name = mContext.getString(R.string.notification_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(buildNotificationChannel(notificationManager, id, name));
        }

        Notification notify = build(id, notification, d)
                .setContentIntent(buildPendingIntent())
                .build();
        // The item's id is the notification id, so items with different ids appear side by side,
        // while a repeated id replaces the earlier notice.
        notificationManager.notify(notification.getId(), notify);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel buildNotificationChannel(NotificationManager notificationManager, String id, String name) {
        NotificationChannel channel = notificationManager.getNotificationChannel(id);
        if (channel == null) {
            // High importance, unlike the low-importance channels used for the sync and data-log
            // notices.
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        }
        return channel;
    }

    private NotificationCompat.Builder build(String id, NewsItem n, SensorData d) {

        String title = mContext.getString(R.string.app_name);
        String body = n.getMessage(mContext);

        // Remote notifications carry "title, body" in the item name
        if(d == null) {
            // Limit 2 splits only at the first ", ", so later commas stay in the body: "Alert,
            // Filter, dirty" gives title "Alert" and body "Filter, dirty". A name without the
            // separator becomes the body under the app-name title.
            String[] str = n.getName().split(", ", 2);
            if (str.length > 1) {
                title = str[0];
                body = str[1];
            } else {
                body = str[0];
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, id)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), n.getIcon()))
                .setSmallIcon(R.drawable.icon_aircomfort)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // Horticulture items replace both ticker and text with the sensor name plus its growth
        // stage, which needs a non-null reading.
        if(HorticultureViewFormatter.isHorticultureNewsType(n)) {
            builder.setTicker(loadHorticultureNotificationFormat(mContext, d));
            builder.setContentText(loadHorticultureNotificationFormat(mContext, d));
        } else {
            // The ticker keeps the item's message even for remote items, whose visible text is the
            // parsed body.
            builder.setTicker(n.getMessage(mContext));
            builder.setContentText(body);
        }

        return builder;
    }

    private String loadHorticultureNotificationFormat(Context context, SensorData d) {
        HorticultureViewFormatter f = new HorticultureViewFormatter(Injection.provideHorticultureManager(context), d);
        // A sensor named "Greenhouse" yields "Greenhouse " followed by the stage text the
        // formatter reports.
        return d.getName() + " " + f.showHorticultureStage(context);
    }


    private PendingIntent buildPendingIntent() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every news notification shares one
        // PendingIntent to MainActivity.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
