package dk.jalnevo.notify

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ThetaNotifyModule : Module() {

  private fun context(): Context {
    val reactContext = requireNotNull(appContext.reactContext) { "No React context" }
    // The application context outlives any activity. With no React context the call throws and the
    // JS call fails.
    return reactContext.applicationContext
  }

  override fun definition() = ModuleDefinition {
    Name("ThetaNotify")

    // Capabilities the JS side can check for.
    Constant("pushCapabilities") { listOf("activity-push", "tray-sync") }

    // Takes the one conversation's notification off the shelf.
    Function("dismissConversation") { conversationId: String ->
      DmNotifier.dismiss(context(), conversationId)
    }

    // Every message notification and conversation shortcut, in one call.
    Function("clearAll") {
      DmNotifier.clearAll(context())
    }
  }
}
