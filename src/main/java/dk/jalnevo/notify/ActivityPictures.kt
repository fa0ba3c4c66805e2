package dk.jalnevo.notify

import android.content.Context
import androidx.core.app.NotificationCompat
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.service.delegates.ExpoPresentationDelegate

/**
 * Expo's presentation, with the picture that the notification's body names (`picture`, a URL) as a
 * round large icon. With no picture, or one not fetched in time, Expo's notification is unchanged.
 */
class ActivityPictures(context: Context) : ExpoPresentationDelegate(context) {

  override fun createNotification(notification: Notification): NotificationCompat.Builder {
    val builder = super.createNotification(notification)
    val body = notification.notificationRequest.content.body
    if (body == null || body.isNull("picture")) return builder
    val url = body.getString("picture")
    Avatars.load(context, listOf(url), AVATAR_TIMEOUT_MS)[url]?.let { builder.setLargeIcon(circle(it)) }
    return builder
  }
}
