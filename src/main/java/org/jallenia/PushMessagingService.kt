package org.jallenia

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Shows a pushed news item as a notification; tapping it opens MainActivity with the extras that
 * MainActivity.handleIntent reads, so the item opens in details or in the web view.
 */
class PushMessagingService : FirebaseMessagingService() {

    // Data payload keys: title, body (notification text), id + project (open details) or link (open web view).
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val title = data["title"]
        val body = data["body"]
        // A message without both title and body shows nothing.
        if (title == null || body == null) return

        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val id = data["id"]
            val project = data["project"]
            val link = data["link"]
            // Details win when both are given; real booleans, since getBooleanExtra ignores strings.
            if (!id.isNullOrBlank() && !project.isNullOrBlank()) {
                putExtra("openDetailsFromPush", true)
                putExtra("newsId", id)
                putExtra("newsProject", project)
            } else if (!link.isNullOrBlank()) {
                putExtra("openWebviewFromPush", true)
                putExtra("newsLink", link)
            }
        }

        // Seconds since epoch serve as request code and notification id, so each push keeps its
        // own notification and extras.
        val requestCode = (System.currentTimeMillis() / 1000).toInt()
        val contentIntent = PendingIntent.getActivity(
            this,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifications_black_24dp)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()
        notificationManager.notify(requestCode, notification)
    }

    override fun onNewToken(token: String) {
        Log.d("PushMessagingService", "New FCM token: $token")
    }
}
