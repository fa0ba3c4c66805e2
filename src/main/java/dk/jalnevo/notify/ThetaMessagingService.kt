package dk.jalnevo.notify

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.service.ExpoFirebaseMessagingService

/**
 * Handles tray-sync pushes silently, draws message pushes itself while the app is in
 * the background, and leaves everything else to Expo.
 */
class ThetaMessagingService : ExpoFirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    // A sync push is handled here and never reaches Expo.
    TraySync.from(remoteMessage.data)?.let {
      try {
        it.apply(this)
      } catch (e: Exception) {
        Log.w(TAG, "Could not clear the read notifications", e)
      }
      return
    }

    // A message is only drawn here when the app is not on screen.
    val comm = Comm.from(remoteMessage.data)
    // Unparsable data or an app in front goes straight to Expo.
    if (comm != null && !isAppInForeground()) {
      try {
        DmNotifier(this).show(comm)
        // This returns even when show dropped the push for disabled notifications or a missing
        // permission, so Expo gets no second try.
        return
      } catch (e: Exception) {
        // Fall back to Expo's own presentation rather than dropping the message.
        Log.w(TAG, "Could not draw the message notification; Expo draws it instead", e)
      }
    }

    super.onMessageReceived(remoteMessage)
  }

  /** Resumed rather than started: the app only counts as in front while it is resumed. */
  private fun isAppInForeground(): Boolean =
    ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

  private companion object {
    const val TAG = "ThetaMessagingService"
  }
}
