// Stand-in for FCM's delivery (Google's servers and Play services are not here): hands a push's
// data to the service that the app's manifest declares for com.google.firebase.MESSAGING_EVENT,
// started in Robolectric, the Android host, on a worker thread as FCM does; then runs what that
// posted to the main thread.
package fcm

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object FcmDelivery {
  fun deliver(context: Context, data: Map<String, String>) {
    val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
    val name = context.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(name) as Class<FirebaseMessagingService>
    val service = Robolectric.buildService(type, intent).create().get()
    val message = RemoteMessage.Builder(context.packageName).setData(data).build()
    var failure: Throwable? = null
    thread { try { service.onMessageReceived(message) } catch (e: Throwable) { failure = e } }.join()
    shadowOf(Looper.getMainLooper()).idle()
    failure?.let { throw it }
  }
}
