/*
 * Receives Firebase Cloud Messaging callbacks and passes their results to the app singleton. A new
 * registration token is stored, and then either the full device info is sent or the topic
 * subscriptions for that token are updated. A data message may post a tap-to-open notification,
 * may apply a remote configuration payload, or may do both. onMessageReceived and the two helpers
 * catch any Exception and only print it, while onNewToken catches only NullPointerException.
 */
package org.jallenia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.jallenia.model.AppConfig;

public class FCMListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            AkiApp.getInstance().setFCMToken(token, true);
            // A device token ID of 0 selects a full sendUserDeviceInfo call. Any other ID is
            // passed with the new token to updFcmTopics, and the literal 2 is forwarded unchanged.
            final int tokenID = AkiApp.getInstance().getDeviceTokenID();
            if (tokenID == 0) {
                AkiApp.getInstance().sendUserDeviceInfo();
            } else {
                AkiApp.getInstance().updFcmTopics(tokenID, token, 2);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Messages without a data payload fall straight through and do nothing here.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                // A notification needs type1 or type2, plus a non-null title and body. If both
                // type keys are present, only type1 is copied, so the bundle carries exactly one
                // of them.
                if (data.containsKey("type1") || data.containsKey("type2")) {
                    Bundle bundle = new Bundle();
                    if (data.containsKey("type1")) {
                        bundle.putString("type1", data.get("type1"));
                    } else if (data.containsKey("type2")) {
                        bundle.putString("type2", data.get("type2"));
                    }
                    if (data.get("title") != null && data.get("body") != null) {
                        // The sound is forwarded only when the key exists and is null otherwise.
                        // sendNotification keeps it only if it equals "default".
                        sendNotification(data.get("title"), data.get("body"), bundle, data.containsKey("sound") ? data.get("sound") : null);
                    }
                }
                // This check is independent of the notification branch, so one message can both
                // post a notification and replace the app config.
                if (data.containsKey(getString(R.string.remote_config_topic))) {
                    handleSilentNot(data.get(getString(R.string.remote_config_topic)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(final String title, final String body, final Bundle bundle, final String sound) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // Whole seconds since the epoch, used both as the PendingIntent request code and as
            // the notification ID. For example, two messages at 5,200 ms and 5,900 ms both give 5,
            // so the second notification replaces the first. FLAG_UPDATE_CURRENT then also
            // overwrites the first intent's extras. Messages in different seconds stack as
            // separate notifications.
            int rqCode = (int) (System.currentTimeMillis() / 1000);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // onMessageReceived always puts one of these keys in the bundle, so every call from it
            // attaches the extras for MainActivity to read.
            if (bundle.get("type1") != null || bundle.get("type2") != null) {
                intent.putExtras(bundle);
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);
            PendingIntent contentIntent;
            // FLAG_IMMUTABLE is added only from API 23, the level where the constant exists. Older
            // devices get FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = stackBuilder.getPendingIntent(rqCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = stackBuilder.getPendingIntent(rqCode, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelID = getString(R.string.default_notification_channel_id);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            // Any sound value other than exactly "default", including null, reaches getNotSoundUri
            // as null.
            String soundStr = null;
            if (sound != null && sound.equals("default")) {
                soundStr = "default";
            }
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelID)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimaryOnDark))
                            .setContentTitle(title)
                            .setContentText(body)
                            .setStyle(bigTextStyle)
                            .setAutoCancel(true)
                            .setSound(AkiApp.getInstance().getNotSoundUri(soundStr),
                                    AudioManager.STREAM_NOTIFICATION)
                            .setContentIntent(contentIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Channels exist only from API 26, and the channel must exist before notify is
                // called. Creating it on every message is allowed, because re-creating an existing
                // channel ID keeps the user's settings for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(AkiApp.getInstance().getNotChannel());
                }
                notificationManager.notify(rqCode, notificationBuilder.build());
                // The analytics event is sent only after a successful post. Its label is "title:
                // body", e.g. "Hello: World".
                final String label = String.format("%1$s: %2$s", title, body);
                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.push_en),
                        getString(R.string.received_en), label);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON payload with the app's Gson into an AppConfig and installs it. If the JSON
     * is malformed, Gson throws, the exception is printed, and the current config stays in place.
     */
    private void handleSilentNot(final String configJson) {
        try {
            Type type = new TypeToken<AppConfig>() {
            }.getType();
            AppConfig appConfig = AkiApp.getInstance().getGson().fromJson(configJson, type);
            AkiApp.getInstance().setConfig(appConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
