package dk.jalnevo.notify

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.content.LocusIdCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import kotlin.math.min

internal const val AVATAR_TIMEOUT_MS = 3000L
const val CHANNEL_ID = "messages"
private const val CHANNEL_NAME = "Beskeder"
const val NOTIFICATION_ID = 0

/** Prefix common to every tag and shortcut id this library uses, so one family can be found. */
const val TAG_PREFIX = "dm-"

/**
 * Builds and shows a `MessagingStyle` notification for a message push, with the
 * sender's face, name and time, tied to a conversation shortcut where one can be pushed.
 */
class DmNotifier(private val context: Context) {

  fun show(comm: Comm) {
    val manager = NotificationManagerCompat.from(context)
    // With notifications switched off nothing is built, so no avatar is fetched and no shortcut is
    // pushed.
    if (!manager.areNotificationsEnabled()) return
    // From API 33 posting needs the runtime permission. Without it the push is dropped quietly,
    // and the caller still treats it as handled.
    if (Build.VERSION.SDK_INT >= 33 &&
      ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
      PackageManager.PERMISSION_GRANTED
    ) return

    // The channel must exist before notify on Android O and later. Once it exists it is left
    // alone, so the user's settings for it are kept.
    ensureChannel(manager)

    // One fetch for both faces, with a time limit so a slow server yields no avatar
    // instead of holding up the delivery.
    val faces = Avatars.load(
      context,
      listOfNotNull(comm.senderAvatar, comm.conversationAvatar),
      AVATAR_TIMEOUT_MS
    )

    // Only a fresh style uses this person. A style taken from the shelf keeps its own.
    val me = Person.Builder().setName("Mig").build()
    val senderFace = comm.senderAvatar?.let { faces[it] }
    val sender = Person.Builder()
      .setKey("user-${comm.senderId}")
      .setName(comm.senderName)
      .setIcon(senderFace?.let { IconCompat.createWithBitmap(circle(it)) })
      .build()

    // The conversation's own picture where there is one, otherwise the sender's face.
    val shortcut = pushShortcut(comm, sender, comm.conversationAvatar?.let { faces[it] } ?: senderFace)

    // The tag is the conversation, so every message after the first extends the style
    // already on the shelf instead of replacing it with a single line.
    val style = activeStyle(comm.tag) ?: NotificationCompat.MessagingStyle(me)
    // Set on every push, because a style taken from the shelf still holds the values from the last
    // one.
    style.isGroupConversation = comm.isGroup
    style.conversationTitle = if (comm.isGroup) comm.title else null
    style.addMessage(comm.text, comm.sentAt, sender)

    // The request code comes from the tag, so each conversation keeps its own PendingIntent.
    // UPDATE_CURRENT refreshes its link on a later push.
    val open = PendingIntent.getActivity(
      context,
      comm.tag.hashCode(),
      Intent(Intent.ACTION_VIEW, comm.link).setPackage(context.packageName).addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
      ),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(smallIcon())
      .setContentTitle(comm.title)
      .setContentText(comm.text)
      .setStyle(style)
      .setCategory(NotificationCompat.CATEGORY_MESSAGE)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setWhen(comm.sentAt)
      .setShowWhen(true)
      .setContentIntent(open)
      .setAutoCancel(true)
      .addPerson(sender)
      .apply { color()?.let { setColor(it) } }
      // Only point at the shortcut if it was actually pushed.
      .apply {
        // Both ids are the tag, the same id pushShortcut registered the shortcut under.
        if (shortcut) setShortcutId(comm.tag).setLocusId(LocusIdCompat(comm.tag))
      }
      .build()

    // Tag plus the fixed id is one notification per conversation. activeStyle and dismiss look it
    // up by the same pair.
    manager.notify(comm.tag, NOTIFICATION_ID, notification)
  }

  private fun ensureChannel(manager: NotificationManagerCompat) {
    if (manager.getNotificationChannelCompat(CHANNEL_ID) != null) return
    manager.createNotificationChannel(
      NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
        .setName(CHANNEL_NAME)
        .build()
    )
  }

  /**
   * Pushes the conversation shortcut the notification is tied to.
   *
   * Returns whether the shortcut now exists, so the caller only tags the notification
   * with a shortcut id that was registered.
   */
  private fun pushShortcut(comm: Comm, sender: Person, face: Bitmap?): Boolean {
    return try {
      val shortcut = ShortcutInfoCompat.Builder(context, comm.tag)
        // Long-lived, so the shortcut outlasts an ordinary dynamic one.
        .setLongLived(true)
        .setShortLabel(comm.title)
        .setIntent(Intent(Intent.ACTION_VIEW, comm.link).setPackage(context.packageName))
        .setLocusId(LocusIdCompat(comm.tag))
      // A group gets no person, not one borrowed from whoever happened to send.
      if (!comm.isGroup) shortcut.setPerson(sender)
      face?.let { shortcut.setIcon(IconCompat.createWithAdaptiveBitmap(adaptive(it))) }
      // Any failure becomes false, so the notification is still posted, just without a shortcut
      // id.
      ShortcutManagerCompat.pushDynamicShortcut(context, shortcut.build())
    } catch (_: Exception) {
      false
    }
  }

  /**
   * The style the tag already carries, if it has one.
   *
   * `notify(tag, id, ...)` replaces whatever is on the shelf, so rebuilding the style
   * per push would leave only the newest message.
   */
  private fun activeStyle(tag: String): NotificationCompat.MessagingStyle? {
    val manager = context.getSystemService(NotificationManager::class.java) ?: return null
    // Only this app's own notifications are listed here.
    val current = manager.activeNotifications.firstOrNull { it.tag == tag && it.id == NOTIFICATION_ID }
    // This is null when the notification has no messaging style, and then show starts a new one.
    return current?.let { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it.notification) }
  }

  private fun smallIcon(): Int =
    metaData?.getInt("expo.modules.notifications.default_notification_icon", 0)?.takeIf { it != 0 }
      ?: context.applicationInfo.icon

  private fun color(): Int? =
    metaData?.getInt("expo.modules.notifications.default_notification_color", 0)
      ?.takeIf { it != 0 }
      ?.let { ContextCompat.getColor(context, it) }

  private val metaData: Bundle? by lazy {
    // Read once per instance. A failure gives null, so icon and colour both fall back.
    try {
      context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (_: Exception) {
      null
    }
  }

  companion object {
    /** Takes down one conversation's notification. */
    fun dismiss(context: Context, conversationId: String) {
      // This only cancels something if it equals the tag show() posted under.
      val tag = "$TAG_PREFIX$conversationId"
      NotificationManagerCompat.from(context).cancel(tag, NOTIFICATION_ID)
    }

    /** Takes every message notification and conversation shortcut down. */
    fun clearAll(context: Context) {
      // Only prefixed ids are taken, so the app's other shortcuts survive.
      val tags = ShortcutManagerCompat.getShortcuts(
        context,
        ShortcutManagerCompat.FLAG_MATCH_DYNAMIC or ShortcutManagerCompat.FLAG_MATCH_CACHED
      )
        .map { it.id }
        .filter { it.startsWith(TAG_PREFIX) }
      if (tags.isNotEmpty()) {
        ShortcutManagerCompat.removeDynamicShortcuts(context, tags)
        // Long-lived shortcuts can linger as cached after leaving the dynamic list, so both
        // removals are needed.
        ShortcutManagerCompat.removeLongLivedShortcuts(context, tags)
      }

      val manager = context.getSystemService(NotificationManager::class.java) ?: return
      // Each match is cancelled under its own id, not only NOTIFICATION_ID.
      manager.activeNotifications
        .filter { it.tag?.startsWith(TAG_PREFIX) == true }
        .forEach { manager.cancel(it.tag, it.id) }
    }
  }
}

/** Centred circular crop, for the sender's avatar. */
fun circle(src: Bitmap): Bitmap {
  val size = min(src.width, src.height)
  val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
  val shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
  shader.setLocalMatrix(Matrix().apply {
    // For 200×100 the size is 100 and the shift is (-50, 0), so the middle square is drawn.
    setTranslate(-(src.width - size) / 2f, -(src.height - size) / 2f)
  })
  val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
  // Pixels outside the circle stay transparent.
  Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint)
  return out
}

/**
 * Centres the picture on a square canvas half again as large as its shorter side,
 * leaving room for the mask Android lays over an adaptive icon.
 */
private fun adaptive(src: Bitmap): Bitmap {
  // For 100×80 the size is 120, with left 10 and top 20. If one side is more than 1.5 times the
  // other, the longer side spills off the canvas and is cut, e.g. 300×100 gives left -75.
  val size = min(src.width, src.height) * 3 / 2
  val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
  val left = (size - src.width) / 2f
  val top = (size - src.height) / 2f
  Canvas(out).drawBitmap(src, left, top, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
  return out
}
