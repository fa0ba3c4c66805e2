package dk.jalnevo.notify

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import expo.modules.notifications.service.delegates.ExpoPresentationDelegate
import org.json.JSONArray
import org.json.JSONObject

/**
 * The `traySync` directive a push can carry inside its `body` JSON: which notifications
 * and conversations have been read as of [asOf], so the matching notifications can be
 * cleared from the shade.
 */
internal class TraySync(
    private val asOf: Long,
    private val readNotificationIds: Set<Long>,
    private val unreadConversationIds: Set<String>?,
) {
    /**
     * Clears what the sync marks read, in two places:
     *
     *  - our own posted `dm-` notifications in the status bar, matched by the conversation
     *    in their tag and their post time.
     *  - the notifications presented through expo-notifications' presentation delegate,
     *    matched by their `body` and their `originDate`.
     */
    fun apply(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java)
        // With no unread list, readBefore is always false, so the shade is not scanned.
        if (unreadConversationIds != null && nm != null) {
            // Only id 0 with a `dm-` tag is ours, and cancelling needs both the tag and the id.
            nm.activeNotifications
                .filter { it.id == NOTIFICATION_ID && it.tag?.startsWith(TAG_PREFIX) == true }
                .filter { readBefore(it.tag!!.removePrefix(TAG_PREFIX), it.postTime) }
                .forEach { nm.cancel(it.tag, it.id) }
        }

        val delegate = ExpoPresentationDelegate(context)
        val read = delegate.getAllPresentedNotifications()
            .filter { isRead(it.notificationRequest.content.body, it.originDate.time) }
            .map { it.notificationRequest.identifier }
        // The dismiss call is skipped when nothing matched.
        if (read.isNotEmpty()) delegate.dismissNotifications(read)
    }

    private fun isRead(data: JSONObject?, postedAt: Long): Boolean {
        if (data == null) return false
        // A body whose `url` points at a conversation is matched by that conversation;
        // anything else by its numeric `notification_id`.
        val url = data.optString("url").takeIf { it.isNotEmpty() }
        // Only the path is matched, so a query is ignored. A path of "/beskeder/42" yields
        // conversation "42".
        val match = url?.let { Uri.parse(it).path }?.let { CONVERSATION.matchEntire(it) }
        if (match != null) return readBefore(match.groupValues[1], postedAt)
        // A missing `notification_id` reads as 0, which never counts as read.
        val id = data.optLong("notification_id", 0)
        return id != 0L && id in readNotificationIds
    }

    /**
     * Whether [conversation] counts as read for a notification posted at [postedAt]: false
     * when there is no list of unread conversations, when the conversation is in it, or when
     * the notification was posted less than [SKEW_MS] before `asOf` (or after it).
     */
    private fun readBefore(conversation: String, postedAt: Long): Boolean =
        unreadConversationIds != null &&
            conversation !in unreadConversationIds &&
            postedAt < asOf - SKEW_MS

    companion object {
        /** Margin before `asOf` within which a notification is not yet treated as read. */
        private const val SKEW_MS = 30_000L

        internal val CONVERSATION = Regex("^/beskeder/(\\d+)$")

        /** A directive that clears nothing; used for an unknown version or a malformed directive. */
        private val NOTHING = TraySync(0, emptySet(), null)

        /** The directive carried by [data], if the body carries one. */
        fun from(data: Map<String, String>): TraySync? {
            // A missing body, a body that is not JSON, or one without `traySync` gives null.
            val traySync = try {
                JSONObject(data["body"] ?: return null).optJSONObject("traySync") ?: return null
            } catch (e: Exception) {
                return null
            }
            return try {
                // A missing or unknown version still yields a directive, but one that clears
                // nothing, rather than null.
                if (traySync.optInt("v") != 1) return NOTHING
                // A missing `asOf` becomes 0, so no notification passes readBefore. With asOf
                // 100_000, only posts before 70_000 count.
                TraySync(
                    asOf = traySync.optLong("asOf", 0),
                    readNotificationIds = traySync.getJSONArray(
                        "readNotificationIds"
                    ).longs().toSet(),
                    unreadConversationIds = traySync.optJSONArray("unreadConversationIds")
                        ?.longs()
                        ?.map { it.toString() }
                        ?.toSet(),
                )
            } catch (e: Exception) {
                NOTHING // malformed beyond the version: no directive
            }
        }

        /**
         * A non-numeric entry throws, so the whole directive becomes NOTHING.
         */
        private fun JSONArray.longs(): List<Long> =
            (0 until length()).map { getLong(it) }
    }
}
