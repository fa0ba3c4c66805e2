package dk.jalnevo.notify

import android.content.Context
import expo.modules.notifications.service.NotificationsService
import expo.modules.notifications.service.interfaces.PresentationDelegate

/** Expo's notification events service, with the presentation delegate swapped. */
class ThetaNotificationsService : NotificationsService() {

  /**
   * Presentation done through this service goes through ActivityPictures instead of Expo's default
   * delegate.
   */
  override fun getPresentationDelegate(context: Context): PresentationDelegate =
    ActivityPictures(context)
}
