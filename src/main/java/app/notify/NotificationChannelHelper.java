/*
 * Static helpers for notification channels. rebuildWithChannel creates or updates a channel with
 * default importance, then rebuilds an existing Notification so it is tied to that channel. It
 * returns null when the user has turned the channel off. isChannelEnabled only reads a channel's
 * current importance and creates nothing.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationChannelHelper {

    public static Notification rebuildWithChannel(Context context,
                                                  NotificationManager notificationManager,
                                                  Notification notification,
                                                  String channelId,
                                                  String channelName) {
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        // Re-creating an existing channel does not override an importance the user has changed, so
        // the stored channel is read back below.
        notificationManager.createNotificationChannel(channel);
        NotificationChannel notificationChannel =
                notificationManager.getNotificationChannel(channelId);
        if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            // notifications for this channel are disabled
            return null;
        }
        // recoverBuilder restores a builder from the existing notification, so only the channel id
        // changes in the rebuilt copy.
        Notification.Builder notificationBuilder =
                Notification.Builder.recoverBuilder(context, notification);
        notificationBuilder.setChannelId(channelId);
        return notificationBuilder.build();
    }

    public static boolean isChannelEnabled(NotificationManager notificationManager,
                                           String channelId) {
        NotificationChannel notificationChannel =
                notificationManager.getNotificationChannel(channelId);
        // A channel that has not been created yet counts as enabled.
        return notificationChannel == null
                || notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
