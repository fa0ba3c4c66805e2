// Stand-in for Expo's notifications library: how a notification reaches the shade.
package expo.modules.notifications.service.interfaces

import expo.modules.notifications.notifications.model.Notification

interface PresentationDelegate {
  fun presentNotification(notification: Notification)

  fun getAllPresentedNotifications(): Collection<Notification>

  fun dismissNotifications(identifiers: Collection<String>)
}
