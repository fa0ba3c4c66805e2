// Stand-in for Expo's notifications library: the receiver of notification events, which presents
// what ExpoFirebaseMessagingService hands it through getPresentationDelegate.
package expo.modules.notifications.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.notifications.model.NotificationContent
import expo.modules.notifications.notifications.model.NotificationRequest
import expo.modules.notifications.service.delegates.ExpoPresentationDelegate
import expo.modules.notifications.service.interfaces.PresentationDelegate
import java.util.Date
import org.json.JSONObject

open class NotificationsService : BroadcastReceiver() {

  open fun getPresentationDelegate(context: Context): PresentationDelegate =
    ExpoPresentationDelegate(context)

  /**
   * Every intent that reaches this stub is presented directly, whatever its action. Expo's own
   * receiver instead reads an event type from the intent and dispatches among several kinds of
   * event.
   */
  override fun onReceive(context: Context, intent: Intent) {
    val body = intent.getStringExtra("body")?.let { runCatching { JSONObject(it) }.getOrNull() }
    val content = NotificationContent(intent.getStringExtra("title"), intent.getStringExtra("message"), body)
    val request = NotificationRequest(intent.getStringExtra("identifier")!!, content)
    getPresentationDelegate(context).presentNotification(Notification(request, Date(intent.getLongExtra("date", 0))))
  }

  companion object {
    const val NOTIFICATION_EVENT = "expo.modules.notifications.NOTIFICATION_EVENT"
  }
}
