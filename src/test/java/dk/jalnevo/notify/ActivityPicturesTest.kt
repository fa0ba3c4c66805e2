/*
 * Checks activity pushes, which carry a notification_id and none of a message's fields, end to end
 * through FCM's delivery. A push whose body has a served PNG under `picture` keeps its own title
 * and text and gains a round large icon. A push without one gets no large icon.
 */
package dk.jalnevo.notify

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityPicturesTest {

  /**
   * Robolectric's app starts without POST_NOTIFICATIONS, and MessageTest shows that nothing is
   * posted when it is denied, so each test grants it first.
   */
  @Before
  fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

  private fun activity(vararg picture: Pair<String, Any?>) =
    push("Ny kommentar", "Anna kommenterede dit opslag", mapOf("notification_id" to 901, *picture))

  @Test
  fun `an activity push shows its picture as a round large icon`() {
    // The URL lives only while serving runs, so the push is delivered inside the block.
    // FcmDelivery returns only after the push and its main-thread work are done.
    serving(png()) { url -> activity("picture" to url) }
    val notification = shade().single().notification
    assertEquals("Ny kommentar", notification.extras.getCharSequence("android.title").toString())
    assertEquals(setOf("Anna kommenterede dit opslag"), texts())
    assertTrue(isRound(bitmap(notification.getLargeIcon())))
  }

  @Test
  fun `an activity push without a picture has no large icon`() {
    activity()
    assertNull(shade().single().notification.getLargeIcon())
  }
}
