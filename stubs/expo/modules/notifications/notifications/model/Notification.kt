// Stand-in for Expo's notifications library (not served as a package): the notification model,
// with only the members that this app's code reads.
package expo.modules.notifications.notifications.model

import java.util.Date
import org.json.JSONObject

class NotificationContent(val title: String?, val text: String?, val body: JSONObject?)

class NotificationRequest(val identifier: String, val content: NotificationContent)

class Notification(val notificationRequest: NotificationRequest, val originDate: Date)
