// Stand-in for Expo's notifications library: its default presentation. Posts through
// NotificationManagerCompat under the request identifier, with the manifest's icon and colour, and
// keeps the body with the notification so that it can be listed back.
package expo.modules.notifications.service.delegates

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.notifications.model.NotificationContent
import expo.modules.notifications.notifications.model.NotificationRequest
import expo.modules.notifications.service.interfaces.PresentationDelegate
import java.util.Date
import org.json.JSONObject

open class ExpoPresentationDelegate(protected val context: Context) : PresentationDelegate {

  /**
   * Expo's own delegate also receives the notification's behavior, which decides whether it is
   * shown. This stub takes no behavior and always posts, re-creating its one fixed channel before
   * every post.
   */
  override fun presentNotification(notification: Notification) {
    val manager = NotificationManagerCompat.from(context)
    manager.createNotificationChannel(
      NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
        .setName("Expo")
        .build()
    )
    manager.notify(notification.notificationRequest.identifier, 0, createNotification(notification).build())
  }

  protected open fun createNotification(notification: Notification): NotificationCompat.Builder {
    val content = notification.notificationRequest.content
    val meta = context.packageManager
      .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    val color = meta?.getInt("expo.modules.notifications.default_notification_color", 0) ?: 0
    return NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(meta?.getInt("expo.modules.notifications.default_notification_icon", 0) ?: 0)
      .apply { if (color != 0) setColor(ContextCompat.getColor(context, color)) }
      .setContentTitle(content.title)
      .setContentText(content.text)
      .setWhen(notification.originDate.time)
      .setAutoCancel(true)
      .addExtras(Bundle().apply { putString(BODY, content.body?.toString()) })
  }

  override fun getAllPresentedNotifications(): Collection<Notification> =
    context.getSystemService(NotificationManager::class.java)!!.activeNotifications
      .filter { it.notification.extras.containsKey(BODY) }
      .map {
        val extras = it.notification.extras
        val content = NotificationContent(
          extras.getCharSequence(NotificationCompat.EXTRA_TITLE)?.toString(),
          extras.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString(),
          extras.getString(BODY)?.let(::JSONObject)
        )
        Notification(NotificationRequest(it.tag, content), Date(it.notification.`when`))
      }

  override fun dismissNotifications(identifiers: Collection<String>) {
    val manager = NotificationManagerCompat.from(context)
    identifiers.forEach { manager.cancel(it, 0) }
  }

  private companion object {
    const val CHANNEL_ID = "expo_default"
    const val BODY = "expo.body"
  }
}
