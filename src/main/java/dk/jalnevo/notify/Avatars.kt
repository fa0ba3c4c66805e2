package dk.jalnevo.notify

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Fetches pictures for notifications, all at once and within one time limit. */
object Avatars {

  /**
   * Each of [urls] that arrived and decoded within [timeoutMs], mapped to its bitmap. A URL that
   * fails, is not an image or is late is left out. Blocks its caller for at most about [timeoutMs].
   */
  fun load(context: Context, urls: List<String>, timeoutMs: Long): Map<String, Bitmap> {
    val distinct = urls.distinct()
    if (distinct.isEmpty()) return emptyMap()
    val pool = Executors.newFixedThreadPool(distinct.size) { Thread(it).apply { isDaemon = true } }
    try {
      // Tasks still running at the limit are cancelled, so each late URL is simply missing.
      val results = pool.invokeAll(
        distinct.map { Callable { fetch(it, timeoutMs.toInt()) } },
        timeoutMs,
        TimeUnit.MILLISECONDS
      )
      return distinct.zip(results)
        .mapNotNull { (url, result) -> runCatching { result.get() }.getOrNull()?.let { url to it } }
        .toMap()
    } finally {
      pool.shutdownNow()
    }
  }

  private fun fetch(url: String, timeoutMs: Int): Bitmap? {
    val connection = URL(url).openConnection()
    connection.connectTimeout = timeoutMs
    connection.readTimeout = timeoutMs
    return connection.getInputStream().use { BitmapFactory.decodeStream(it) }
  }
}
