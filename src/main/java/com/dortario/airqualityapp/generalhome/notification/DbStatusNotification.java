/*
 * Shows a low-priority, ongoing status-bar notice that counts the pending data-log saves. When the
 * count drops to one or zero, it removes that notice and asks SyncStatusNotification to announce
 * that syncing has finished. Callers report the count through send, and the last value is kept so
 * SyncStatusNotification can hold back its finish message while saves remain. One shared instance
 * is built by create and later read with getInstance, which returns null before create runs.
 */
package com.dortario.airqualityapp.generalhome.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.main.MainActivity;

public final class DbStatusNotification {

    private static DbStatusNotification sharedInstance;

    /**
     * Only the first context passed is kept; later calls return the existing instance unchanged.
     */
    public static DbStatusNotification create(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new DbStatusNotification(context);
        }
        return sharedInstance;
    }

    public static DbStatusNotification getInstance() {
        return  sharedInstance;
    }

    private Context mContext;
    private final ConnectionSession mSession;
    /**
     * Last count passed to send, stored even when the update is throttled or ends in clearing.
     */
    private int taskCount;

    public int getaPendingTaskCount() {
        return taskCount;
    }

    private DbStatusNotification(Context context) {
        mContext = Preconditions.checkNotNull(context);
        mSession = Injection.provideConnectionSession();
    }

    public void send(int taskCount) {
        // Stored before any early return, so getaPendingTaskCount reflects the most recent report.
        this.taskCount = taskCount;
        if (taskCount <= 1) {

            // The sync notifier is created on demand here, because getInstance would otherwise
            // return null below.
            if (SyncStatusNotification.getInstance() == null) {
                SyncStatusNotification.create(mContext);
            }
            // The finish message is sent only when no connection session is busy; with a null
            // session it is skipped and only the clearing below happens.
            if (mSession != null && !mSession.isBusy()) {
                Logger.d("SyncStatus", "dbstatus send false");
                SyncStatusNotification.getInstance().send(false, true);
            }
            clearNotification();
            return;
        }
        // Throttle updates: always below 100, even counts below 1000, multiples of 6 above
        if (taskCount % 6 != 0 &&
                (taskCount >= 1000 || taskCount % 2 != 0) &&
                taskCount >= 100) {
            return;
        }


        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Preconditions.checkNotNull(notificationManager);
        // The same string serves as both channel id and channel name. Its resource id doubles as
        // the notification id, so each update replaces the previous notice.
        String id = mContext.getString(R.string.saving_data_logs);
        String name = mContext.getString(R.string.saving_data_logs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(buildNotificationChannel(notificationManager, id, name));
        }

        Notification notification = build(id, taskCount)
                .setContentIntent(buildPendingIntent())
                .setChannelId(id)
                .build();
        notificationManager.notify(R.string.saving_data_logs, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel buildNotificationChannel(NotificationManager notificationManager, String id, String name) {
        NotificationChannel channel = notificationManager.getNotificationChannel(id);
        // Reuses a channel already registered under this id; otherwise a new low-importance one is
        // built.
        if (channel == null) {
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
        }
        return channel;
    }

    /**
     * Ongoing keeps the notice from being swiped away while saves remain, and the remaining count
     * is formatted into the n_remaining string as sub-text.
     */
    private NotificationCompat.Builder build(String id, int pendingTaskCount) {
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(mContext, id)
                .setSmallIcon(R.drawable.icon_aircomfort)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setOngoing(true)
                .setAutoCancel(true)
                .setVibrate(null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.saving_data_logs))
                .setSubText(String.format(mContext.getString(R.string.n_remaining), pendingTaskCount));

        return builder;
    }

    private PendingIntent buildPendingIntent() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // The request code matches the notification id, and FLAG_UPDATE_CURRENT makes repeated
        // sends reuse one PendingIntent that opens MainActivity.
        int intentId = R.string.saving_data_logs;
        return PendingIntent.getActivity(mContext, intentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the data-log notice by its fixed id; cancelling when none is shown has no effect.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.saving_data_logs);
    }
}
