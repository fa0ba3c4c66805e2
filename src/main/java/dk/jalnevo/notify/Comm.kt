package dk.jalnevo.notify

import android.net.Uri
import org.json.JSONObject

/**
 * A message push, read from FCM data as Expo's push service sends it: `title`, `message` (the
 * text) and `body`, a JSON string whose `url` names the conversation.
 */
class Comm(
  val senderId: String,
  val senderName: String,
  val senderAvatar: String?,
  val conversationAvatar: String?,
  val title: String,
  val text: String,
  val sentAt: Long,
  val isGroup: Boolean,
  val tag: String,
  val link: Uri,
) {
  companion object {
    /** The message that [data] carries, or null when it is not a readable message push. */
    fun from(data: Map<String, String>): Comm? = try {
      val body = JSONObject(data["body"] ?: return null)
      val link = Uri.parse(body.text("url") ?: return null)
      // Matched as TraySync matches it: the path alone, so a query is ignored.
      val conversation = TraySync.CONVERSATION.matchEntire(link.path ?: return null)
        ?: return null
      Comm(
        senderId = body.text("senderId") ?: return null,
        senderName = body.text("senderName") ?: return null,
        senderAvatar = body.text("senderAvatar"),
        conversationAvatar = body.text("conversationAvatar"),
        title = data["title"]?.takeIf { it.isNotEmpty() } ?: return null,
        text = data["message"]?.takeIf { it.isNotEmpty() } ?: return null,
        sentAt = if (body.isNull("sentAt")) return null else body.getLong("sentAt"),
        isGroup = body.optBoolean("isGroup", false),
        tag = "$TAG_PREFIX${conversation.groupValues[1]}",
        link = link,
      )
    } catch (e: Exception) {
      null
    }

    /** The value under [key] as text; null when it is missing, JSON null or empty. */
    private fun JSONObject.text(key: String): String? =
      if (isNull(key)) null else optString(key).takeIf { it.isNotEmpty() }
  }
}
