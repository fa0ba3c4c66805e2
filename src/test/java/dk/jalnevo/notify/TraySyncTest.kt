/*
 * Sends tray-sync directives as pushes that carry a traySync object in their body, then checks
 * which notifications survive. Read conversations and read activity ids are cleared. Unread ones,
 * and anything posted within the margin before asOf, stay. A directive with an unknown version or
 * a malformed id list clears nothing.
 */
package dk.jalnevo.notify

import android.Manifest
import android.os.SystemClock
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TraySyncTest {

  @Before
  fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

  /**
   * A minute ahead of the real clock, so the pushes sent before the clock is moved count as older
   * than the sync.
   */
  private val asOf = System.currentTimeMillis() + 60_000

  /**
   * The title and message are empty, which makes Comm.from reject the push as a message. The
   * directive travels as a JSON object nested in body.
   */
  private fun sync(directive: String) = push("", "", mapOf("traySync" to JSONObject(directive)))

  @Test
  fun `a sync push clears what was read and keeps the unread and the too recent`() {
    message(1, "read")
    message(2, "unread")
    // This push lacks the sender fields, so Comm.from rejects it and Expo posts it. Its url still
    // names conversation 1 behind a query, and the sync is expected to clear it along with that
    // conversation.
    push("Anna", "read conversation", mapOf("url" to "https://example.org/beskeder/1?ref=push"))
    push("Ny kommentar", "read activity", mapOf("notification_id" to 901))
    push("Ny kommentar", "unread activity", mapOf("notification_id" to 902))
    // Posted within the margin before asOf.
    SystemClock.setCurrentTimeMillis(asOf - 1_000)
    message(3, "too recent")

    sync("""{"v": 1, "asOf": $asOf, "readNotificationIds": [901], "unreadConversationIds": [2]}""")

    // Nothing new on the shade either: the sync push reached no Expo presentation.
    assertEquals(setOf("unread", "too recent", "unread activity"), texts())
  }

  @Test
  fun `an unknown version or a malformed directive clears nothing`() {
    message(1)
    push("Ny kommentar", "activity", mapOf("notification_id" to 901))
    // Had the version been ignored, activity 901 would be cleared by id, and conversation 1 too,
    // as it is not listed as unread.
    sync("""{"v": 2, "asOf": $asOf, "readNotificationIds": [901], "unreadConversationIds": []}""")
    // Version 1, but the only read id is not a number. The message to conversation 1 survives,
    // though no unread ids are given, so the whole directive is rejected and not just the bad
    // entry.
    sync("""{"v": 1, "asOf": $asOf, "readNotificationIds": ["x"], "unreadConversationIds": []}""")
    assertEquals(setOf("Hej!", "activity"), texts())
  }
}
