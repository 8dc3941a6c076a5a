/*
 * Shows status-bar notifications that open an Intent when tapped. The counter notifyId is static,
 * so every instance draws from one sequence. showNotify takes a fresh id, and showNotifyReplacePre
 * reuses the current one so the last notification is overwritten. Both go through
 * showNotification, which builds the PendingIntent and the Notification and posts them under the
 * given id.
 */
package com.qihoo.mifi.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationShow {
    /**
     * Shared by all instances. Pre-incremented before each new notification, so the first id
     * handed out is 2.
     */
    private static int notifyId = 1;
    private Context context;
    private NotificationManager manager;

    public NotificationShow(Context context) {
        this.context = context;
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the new id. Pass it to showNotifyReplacePre's sequence or keep it to refer to this
     * notification later.
     */
    public int showNotify(int iconId, String tickerText, String contentTitle,
            String contentText, Intent intent) {
        return showNotification(++notifyId, iconId, tickerText, contentTitle,
                contentText, intent);
    }

    /**
     * Posting under an id the manager already shows replaces that notification. If showNotify was
     * never called, this posts under id 1.
     */
    public int showNotifyReplacePre(int iconId, String tickerText,
            String contentTitle, String contentText, Intent intent) {
        return showNotification(notifyId, iconId, tickerText, contentTitle,
                contentText, intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int showNotification(int notifyId, int iconId, String tickerText,
            String contentTitle, String contentText, Intent intent) {
        // The id doubles as the request code, so each distinct id gets its own PendingIntent
        // rather than sharing one. FLAG_ONE_SHOT lets that PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification = new Notification();
        notification.icon = iconId;
        notification.tickerText = tickerText;
        notification.defaults = 1;
        notification.audioStreamType = -1;
        notification.setLatestEventInfo(context, contentTitle, contentText,
                pendingIntent);
        // Posting again with the same id updates the existing notification in place instead of
        // adding another one.
        manager.notify(notifyId, notification);
        return notifyId;
    }
}
