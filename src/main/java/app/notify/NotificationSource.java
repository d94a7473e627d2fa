package app.notify;

import android.app.Notification;

/**
 * Anything that can provide its Notification.Builder (as androidx.core's
 * NotificationBuilderWithBuilderAccessor does).
 */
public interface NotificationSource {
    Notification.Builder getSource();
}
