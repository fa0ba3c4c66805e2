package dk.jalnevo.notify

import android.Manifest
import androidx.core.app.NotificationCompat
import fcm.FcmDelivery
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: the app in Robolectric, the Android host, with notifications allowed. Runs the
 * file of steps named by -Dsteps, one a line: a push's data as a JSON object, which FCM's stand-in
 * delivers, or a ThetaNotify function with its argument, called through the module's definition.
 * Prints pushCapabilities, then after each step the notifications on the shade and the `dm-` shortcuts.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

  @Test
  fun run() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val module = module()
    println("pushCapabilities: ${module.constants.getValue("pushCapabilities")()}")
    for (step in File(System.getProperty("steps")).readLines().map { it.trim() }) {
      if (step.isEmpty() || step.startsWith("#")) continue
      println("> $step")
      if (step.startsWith("{")) {
        val data = JSONObject(step)
        FcmDelivery.deliver(app, data.keys().asSequence().associateWith { data.get(it).toString() })
      } else {
        val (function, argument) = (step.split(Regex("\\s+"), 2) + "").take(2)
        module.functions.getValue(function)(listOf(argument))
      }
      for (posted in shade().sortedBy { it.tag }) {
        val extras = posted.notification.extras
        val icon = if (posted.notification.getLargeIcon() != null) " [large icon]" else ""
        println("  ${posted.tag}: ${extras.getCharSequence(NotificationCompat.EXTRA_TITLE)} | ${extras.getCharSequence(NotificationCompat.EXTRA_TEXT)}$icon")
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted.notification)?.messages?.forEach {
          println("    ${it.person?.name}: ${it.text}${if (it.person?.icon != null) " [face]" else ""}")
        }
      }
      println("  shortcuts: ${shortcuts().map { it.id }.filter { it.startsWith(TAG_PREFIX) }}")
    }
  }
}
