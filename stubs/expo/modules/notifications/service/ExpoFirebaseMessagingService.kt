// Stand-in for Expo's notifications library: its FCM service. Turns a push's data (`title`,
// `message`, `body` as JSON) into a notification event, broadcast inside the app's package to the
// notifications receiver that the manifest declares.
package expo.modules.notifications.service

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID

open class ExpoFirebaseMessagingService : FirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val data = remoteMessage.data
    sendBroadcast(
      Intent(NotificationsService.NOTIFICATION_EVENT).setPackage(packageName)
        .putExtra("identifier", remoteMessage.messageId ?: UUID.randomUUID().toString())
        .putExtra("title", data["title"])
        .putExtra("message", data["message"])
        .putExtra("body", data["body"])
        .putExtra("date", System.currentTimeMillis())
    )
  }
}
