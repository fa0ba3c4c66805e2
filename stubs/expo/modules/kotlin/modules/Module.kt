// Stand-in for Expo's modules core (not served as a package): a native module and its definition,
// so that the host can read a module's constants and call its functions by name.
package expo.modules.kotlin.modules

import android.content.Context

class AppContext(val reactContext: Context?)

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
    private set
  val constants = mutableMapOf<String, () -> Any?>()
  val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Constant(name: String, value: () -> Any?) {
    constants[name] = value
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  @Suppress("UNCHECKED_CAST")
  fun <P0> Function(name: String, body: (P0) -> Any?) {
    functions[name] = { body(it[0] as P0) }
  }
}
