/*
 * Shows a high-priority status-bar notice while the connection session is busy, and replaces it
 * with a dismissible "finished" notice when the session goes idle. Construction subscribes to
 * session state changes, so after create the session drives these notices. DbStatusNotification
 * also calls send directly when its pending saves run out. The isStarted flag turns repeated start
 * or end requests into no-ops, and the finish notice is held back while DbStatusNotification still
 * reports pending saves.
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
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.main.MainActivity;

public final class SyncStatusNotification {



    private static SyncStatusNotification sharedInstance;

    /**
     * Only the first context is kept, and only the first call registers the session listener.
     */
    public static SyncStatusNotification create(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SyncStatusNotification(context);
        }
        return sharedInstance;
    }

    public static SyncStatusNotification getInstance() {
        return  sharedInstance;
    }

    private Context mContext;
    /**
     * Whether the last posted notice was the syncing one. It starts false, so an end request
     * before any start is ignored.
     */
    private boolean isStarted;

    private SyncStatusNotification(Context context) {
        mContext = Preconditions.checkNotNull(context);
        ConnectionSession mSession = Injection.provideConnectionSession();
        // A busy session maps to the ongoing syncing notice, and an idle one to the finished
        // notice with sound and auto-cancel.
        mSession.addSessionStateListener(new ConnectionSession.OnSessionStateChangeListener() {
            @Override
            public void onSessionStateChanged(ConnectionSession session) {
                if (session.isBusy()){
                    Logger.d("SyncStatus", "SyncStatusNotification send true");

                    clearNotification();
                    send(true, false);
                }
                else {
                    Logger.d("SyncStatus", "SyncStatusNotification send false");
                    clearNotification();
                    send(false, true);
                }
            }

            @Override
            public void onConnectionStarted(BleCommand.Command cmd, SensorDevice d) {

            }

            @Override
            public void onProgress(SensorDevice d, float progress) {

            }

            @Override
            public void onConnectionEnded(BleCommand.Command cmd, SensorDevice d, Status status) {

            }


        });
    }

    public void send(boolean isStart, boolean launchActivity) {
        Logger.d("SyncStatus", "attempt " + (isStart ? "start": "end"));

        // Two busy callbacks in a row post the syncing notice once; the second returns here.
        if (isStarted == isStart) {
            return;
        }
        String msg = "AirComfort has finished syncing." ;
        if (isStart) {
            msg = "AirComfort is syncing...";
        } else if (DbStatusNotification.getInstance() != null && DbStatusNotification.getInstance().getaPendingTaskCount() > 0) {
            Logger.d("SyncStatus", "AirComfort has finished syncing? " + DbStatusNotification.getInstance().getaPendingTaskCount());
            return;
        }
        else {
            Logger.d("SyncStatus", "AirComfort has finished syncing.");

        }
        // The state changes only once the notice is certain to be posted.
        isStarted = isStart;
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Preconditions.checkNotNull(notificationManager);
        String id = mContext.getString(R.string.app_is_busy);
        String name = mContext.getString(R.string.app_is_busy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(buildNotificationChannel(notificationManager, id, name));
        }

        NotificationCompat.Builder builder = build(id, msg, launchActivity)
                .setContentIntent(buildPendingIntent())
                .setChannelId(id);

        Notification notify = builder.build();
        // One fixed id is used, so the finished notice replaces the syncing notice in place.
        notificationManager.notify(R.string.app_is_busy, notify);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel buildNotificationChannel(NotificationManager notificationManager, String id, String name) {
        NotificationChannel channel = notificationManager.getNotificationChannel(id);
        if (channel == null) {
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
        }
        return channel;
    }

    private NotificationCompat.Builder build(String id, String msg, boolean launchActivity) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, id)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_aircomfort))
                .setSmallIcon(R.drawable.icon_aircomfort)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setVibrate(null)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(msg);
        // The finished notice is dismissed on tap and comes with a ticker and the default sound.
        // The syncing notice is ongoing, with a warning sub-text and no sound.
        if (launchActivity) {
            builder.setAutoCancel(true);
            builder.setTicker(msg);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            builder.setOngoing(true);
            builder.setSubText("Please don't close the app while sensors are syncing.");
        }

        return builder;
    }


    private PendingIntent buildPendingIntent() {
        Intent intent = new Intent(mContext, MainActivity.class);
        int intentId = R.string.app_is_busy;
        // The request code is the sync notice's id, which keeps this PendingIntent apart from the
        // data-log one and from the request code 0 used for news.
        return PendingIntent.getActivity(mContext, intentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the notice with id R.string.saving_data_logs, which is the id DbStatusNotification
     * posts its pending-save count under.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.saving_data_logs);
    }
}
