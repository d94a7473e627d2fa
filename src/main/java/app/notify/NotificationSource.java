package app.notify;

import notifications.NotificationData;

/**
 * Anything that can provide NotificationData.
 */
public interface NotificationSource {
    NotificationData getSource();
}
