/*
 * Drives message pushes through FCM's delivery, then reads back the shade and the dynamic
 * shortcuts. Pushes to one conversation stack into one MessagingStyle notification with a
 * long-lived shortcut, and a group push gets a conversation title and a shortcut with no person.
 * Unreadable pushes, and pushes sent while the app is resumed, fall back to Expo. Disabled or
 * denied notifications post nothing. Faces come out round, or are dropped when late or not images,
 * without holding the message back.
 */
package dk.jalnevo.notify

import android.Manifest
import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageTest {

  private val permission = Manifest.permission.POST_NOTIFICATIONS

  @Before
  fun grant() = shadowOf(app).grantPermissions(permission)

  /**
   * Each test here leaves one notification, so single() also proves no second one was posted. The
   * !! fails the test when the notification has no MessagingStyle.
   */
  private fun style() = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shade().single().notification)!!

  @Test
  fun `two pushes to one conversation make one conversation notification`() {
    message(42, "Hej!")
    // Sent with push rather than message so that the sender differs (Bo, 8). The shortcut's person
    // is expected to be this latest sender.
    push("Bo", "Hvordan går det?", mapOf(
      "url" to "https://example.org/beskeder/42", "senderId" to 8, "senderName" to "Bo", "sentAt" to 1_765_000_060_000L
    ))
    val posted = shade().single()
    assertEquals("dm-42", posted.tag)
    assertEquals(CHANNEL_ID, posted.notification.channelId)
    // Both messages, in order and with their own sentAt values, show that the second push extended
    // the first notification rather than replacing it.
    assertEquals(
      listOf(Triple("Anna", "Hej!", 1_765_000_000_000L), Triple("Bo", "Hvordan går det?", 1_765_000_060_000L)),
      style().messages.map { Triple(it.person?.name, it.text, it.timestamp) }
    )
    // A tap opens the push's url, addressed to the app's own package.
    val open = shadowOf(posted.notification.contentIntent).savedIntent
    assertEquals("https://example.org/beskeder/42" to "dk.jalnevo.app", open.dataString to open.`package`)
    val shortcut = shortcuts().single()
    assertEquals("dm-42" to "Bo", shortcut.id to shortcut.persons?.single()?.name)
    assertTrue(shortcut.isLongLived)
  }

  @Test
  fun `a group push names the conversation and its shortcut has no person`() {
    message(43, "Hej alle", "isGroup" to true)
    assertEquals("Anna", style().conversationTitle)
    assertTrue(style().isGroupConversation)
    assertNull(shortcuts().single().persons)
  }

  @Test
  fun `an unreadable push and any push while the app is resumed go to Expo`() {
    // A JSON null under sentAt makes Comm.from give null, so this push is not a readable message.
    message(42, "no time", "sentAt" to null)
    // The process lifecycle is set by hand to stand for the app in front. It is put back to
    // CREATED in finally, so that a failing push cannot leave it resumed.
    val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    registry.currentState = Lifecycle.State.RESUMED
    try {
      message(42, "in front")
    } finally {
      registry.currentState = Lifecycle.State.CREATED
    }
    assertEquals(setOf("no time", "in front"), texts())
    // Both texts are shown, but no tag starts with TAG_PREFIX, so Expo posted them and not the
    // conversation path.
    assertTrue(shade().none { it.tag.startsWith(TAG_PREFIX) })
  }

  @Test
  fun `with notifications off or not permitted nothing is posted, not even by Expo`() {
    // The first push is sent with notifications disabled, and the second with them enabled but the
    // permission denied. Each must post nothing, Expo's fallback included.
    shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
    message(42)
    shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
    shadowOf(app).denyPermissions(permission)
    message(42)
    assertEquals(emptyList<Any>(), shade())
  }

  @Test
  fun `the sender's face is round on the notification and the shortcut has an icon`() {
    serving(png()) { url -> message(42, "Hej!", "senderAvatar" to url) }
    // The face is read back as the message person's icon. isRound checks for a transparent corner
    // and an opaque centre, which is what a round crop of the solid red 64x64 PNG gives.
    assertTrue(isRound(bitmap(style().messages.single().person?.icon?.toIcon(app))))
    assertNotNull(shortcuts().single().icon)
  }

  @Test
  fun `a late face and one that is no image are left out and the message still comes in time`() {
    val started = System.currentTimeMillis()
    // The first server answers 2,000 ms after the avatar limit, and the second serves text that
    // BitmapFactory cannot decode. Avatars drops both: the late one is cancelled, and the other
    // decodes to null.
    serving(png(), delayMs = AVATAR_TIMEOUT_MS + 2_000) { late ->
      serving("no image".toByteArray()) { text ->
        message(42, "Hej!", "senderAvatar" to late, "conversationAvatar" to text)
        // The bound of AVATAR_TIMEOUT_MS + 1,500 ms is below the late server's delay of
        // AVATAR_TIMEOUT_MS + 2,000 ms. So the push cannot have waited for the late face.
        assertTrue(System.currentTimeMillis() - started < AVATAR_TIMEOUT_MS + 1_500)
      }
    }
    // With no face fetched, neither the person nor the shortcut gets an icon.
    assertNull(style().messages.single().person?.icon)
    assertNull(shortcuts().single().icon)
  }
}
