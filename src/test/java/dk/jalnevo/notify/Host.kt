package dk.jalnevo.notify

import android.app.Application
import android.app.NotificationManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import com.sun.net.httpserver.HttpServer
import expo.modules.kotlin.modules.AppContext
import fcm.FcmDelivery
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/** The app as Robolectric hosts it, and the two ways in: FCM's delivery and the JS side's calls. */
val app: Application get() = RuntimeEnvironment.getApplication()

fun push(title: String, message: String, body: Map<String, Any?>) =
  FcmDelivery.deliver(app, mapOf("title" to title, "message" to message, "body" to JSONObject(body).toString()))

/** A message push from Anna (sender 7) to conversation [conversation]. */
fun message(conversation: Int, text: String = "Hej!", vararg extra: Pair<String, Any?>) =
  push("Anna", text, mapOf(
    "url" to "https://example.org/beskeder/$conversation", "senderId" to 7, "senderName" to "Anna",
    "sentAt" to 1_765_000_000_000L, *extra
  ))

/** ThetaNotify's definition, as the host reads it, with the app as its React context. */
fun module() = ThetaNotifyModule().apply { appContext = AppContext(app) }.definition()

fun call(function: String, vararg args: Any?): Any? = module().functions.getValue(function)(args.toList())

fun shade(): List<StatusBarNotification> =
  app.getSystemService(NotificationManager::class.java)!!.activeNotifications.toList()

fun texts() = shade().map { it.notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString() }.toSet()

fun shortcuts(): List<ShortcutInfo> = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts

fun bitmap(icon: Icon?) = (icon?.loadDrawable(app) as BitmapDrawable?)?.bitmap

/** Transparent in the corner and opaque in the middle: cropped round. */
fun isRound(bitmap: Bitmap?) = bitmap != null &&
  Color.alpha(bitmap.getPixel(0, 0)) == 0 && Color.alpha(bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)) == 255

fun png(): ByteArray = ByteArrayOutputStream().also {
  Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    .compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

/** Runs [block] with the URL of [bytes], served on the loopback address after [delayMs]. */
fun <T> serving(bytes: ByteArray, delayMs: Long = 0, block: (String) -> T): T {
  val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
  server.createContext("/") { exchange ->
    Thread.sleep(delayMs)
    exchange.sendResponseHeaders(200, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }
  server.start()
  try {
    return block("http://127.0.0.1:${server.address.port}/face.png")
  } finally {
    server.stop(0)
  }
}
