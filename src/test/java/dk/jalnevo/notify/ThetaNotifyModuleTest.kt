/*
 * Calls ThetaNotify through its definition, as Host's module() and call() build it. It checks the
 * name and the pushCapabilities constant. dismissConversation must remove only the named
 * conversation's notification. clearAll must remove every dm notification and shortcut, while an
 * Expo activity notification and a shortcut of another id stay.
 */
package dk.jalnevo.notify

import android.Manifest
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThetaNotifyModuleTest {

  @Before
  fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

  @Test
  fun `pushCapabilities names activity pushes and tray sync`() {
    val definition = module()
    assertEquals("ThetaNotify", definition.name)
    assertEquals(listOf("activity-push", "tray-sync"), definition.constants.getValue("pushCapabilities")())
  }

  @Test
  fun `dismissConversation takes that conversation's notification and leaves another`() {
    message(41)
    message(42)
    // The conversation id is passed as text, the same form as the suffix of the tag dm-42.
    call("dismissConversation", "42")
    assertEquals(listOf("dm-41"), shade().map { it.tag })
  }

  @Test
  fun `clearAll takes every dm notification and shortcut and leaves the others`() {
    message(41)
    message(42)
    // An activity push, posted by Expo, which clearAll must leave alone.
    push("Ny kommentar", "Anna kommenterede dit opslag", mapOf("notification_id" to 901))
    // A shortcut pushed directly with an id outside the dm set. It shows that clearAll removes by
    // id, not every dynamic shortcut.
    ShortcutManagerCompat.pushDynamicShortcut(
      app, ShortcutInfoCompat.Builder(app, "compose").setShortLabel("Skriv").setIntent(Intent(Intent.ACTION_VIEW)).build()
    )
    call("clearAll")
    assertEquals(setOf("Anna kommenterede dit opslag"), texts())
    assertEquals(listOf("compose"), shortcuts().map { it.id })
  }
}
