/*
 * Firebase Cloud Messaging service that turns incoming data messages into stored notifications,
 * system notifications or local broadcasts, and sends refreshed tokens to the server. onCreate
 * obtains the shared AppStorageHelper and the LocalBroadcastManager that the message and token
 * handlers use. Payloads carrying id_notification are written to the notification table and, when
 * they also carry android_uri, shown through showNotification. That method reads the sound URI and
 * NotificationManager that onMessageReceived sets first. Other payloads are matched by their type
 * field against three broadcast actions, and any exception during message handling is printed and
 * swallowed.
 */
package id.weldelin.kbk1911494.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.weldelin.kbk1911494.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;

public class WeldelinMessagingService extends FirebaseMessagingService {
    /**
     * Refers to this same service; it is what gets passed to AppStorageHelper.getInstance.
     */
    public WeldelinMessagingService context = this;
    public AppStorageHelper apiClient;
    public LocalBroadcastManager localBroadcastManager;
    public NotificationManager notificationManager;
    /**
     * The same ID is used to create the channel and to build each notification, so the two stay
     * tied together.
     */
    public String channelId = "BOOKSHELF";
    public String channelName = "Bookshelf Reader";
    public String channelDescription = "Notification";
    /**
     * Assigned on each incoming message, before showNotification reads it.
     */
    public Uri defaultSoundUri;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Must be set here because both onMessageReceived and onNewToken call into it.
        apiClient = AppStorageHelper.getInstance(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Both values are refreshed on every message so that showNotification, called later in
        // this method, finds them set.
        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try
        {
            // Only data payloads are handled; a message with an empty data map does nothing here.
            if(remoteMessage.getData().size() > 0)
            {
                Map<String, String> data = remoteMessage.getData();

                if(data != null)
                {
                    if(data.containsKey("id_notification"))
                    {
                        Log.d("[BOOKSHELF]", data.toString());

                        // A missing key yields an empty string, so a payload without a body still
                        // stores and shows "" rather than null.
                        String body = data.containsKey("body") ? data.getOrDefault("body", null) : "";
                        String title = data.containsKey("title") ? data.getOrDefault("title", null) : "";

                        // Kept, unread, in the notification table, where NotificationDetailPage
                        // finds it by its id.
                        ContentValues row = new ContentValues();
                        row.put("id", data.get("id_notification"));
                        row.put("title", title);
                        row.put("message", body);
                        row.put("user", apiClient.getUserId());
                        row.put("read", 0);
                        // Stored as local device time to the second, using US digits whatever the
                        // device language.
                        row.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                        // With CONFLICT_REPLACE, a redelivered message with the same id overwrites
                        // the earlier row, which also resets read to 0.
                        apiClient.getWritableDatabase().insertWithOnConflict("notification", null, row, SQLiteDatabase.CONFLICT_REPLACE);

                        // Notifications are shown only when "android_uri" is present; an
                        // "id_notification" payload without it is only kept in the table.
                        if(data.containsKey("android_uri"))
                        {
                            Log.d("[BOOKSHELF]", "SHOW NOTIFICATION");

                            String uri = data.getOrDefault("android_uri", null);

                            // The payload's android_uri becomes a VIEW intent, so tapping the
                            // notification opens whatever activity handles that URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
                            // activity instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            showNotification(intent, title, body);
                        }
                    }
                    else
                    {
                        // Without a type key, getOrDefault returns null and equals throws here;
                        // the outer catch then prints it and no broadcast is sent.
                        if(data.getOrDefault("type", null).equals("BROADCAST_ADD_QR"))
                        {
                            Intent intent = new Intent("BROADCAST_ADD_QR");

                            localBroadcastManager.sendBroadcast(intent);
                        }

                        if(data.getOrDefault("type", null).equals("BROADCAST_NEW_ANNOTATION"))
                        {
                            Intent intent = new Intent("BROADCAST_NEW_ANNOTATION");
                            // Each extra is null when its key is absent from the payload, so
                            // receivers must handle null values.
                            intent.putExtra("id_content", data.getOrDefault("id_content", null));
                            intent.putExtra("url", data.getOrDefault("url", null));
                            intent.putExtra("filename", data.getOrDefault("filename", null));

                            localBroadcastManager.sendBroadcast(intent);
                        }

                        if(data.getOrDefault("type", null).equals("BROADCAST_FRIEND_REMOVE"))
                        {
                            Intent intent = new Intent("BROADCAST_FRIEND_REMOVE");
                            intent.putExtra("qr", data.getOrDefault("qr", null));

                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when Firebase issues a new registration token; the token is posted to the server, and
     * the response is discarded by TokenCallback.
     */
    @Override
    public final void onNewToken(String token)
    {
        // Builds a single-field form body, token=<encoded token>.
        FormBody formBody = new FormBody.Builder().add("token", token).build();

        apiClient.postJson(
                "https://library.example/api/wl/updateFirebaseToken",
                formBody,
                new TokenCallback(),
                null
        );
    }

    /**
     * Every call uses notification ID 0, so a new notification replaces the one shown before
     * rather than adding another.
     */
    public final void showNotification(Intent intent, String title, String body)
    {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        int notificationId = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int flag;

            // From Android 12, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there; older versions get only FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
            else
            {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is
            // updated in place instead of a new one being created.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, flag);

            // The channel is created again on each call; for an existing ID the system keeps the
            // user's current channel settings.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channel.setLightColor(Color.CYAN);
            channel.canShowBadge();
            channel.enableVibration(true);
            channel.setShowBadge(true);

            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setLargeIcon(icon);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);

            notificationManager.notify(notificationId, notificationBuilder.build());
        }
        else
        {
            // Before Android 8 there are no channels, so importance is set on the builder as a
            // priority instead.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setPriority(notificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setLargeIcon(icon);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            // This replaces the large icon set above, so notifications before Android 8 show the
            // round launcher icon.
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher_round));

            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
