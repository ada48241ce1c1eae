// Stands in for Expo's module definition DSL (ModuleDefinition, its builder and the built data): names a module's OnCreate, functions, async functions and view manager for the host to call.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise
import expo.modules.kotlin.views.ViewManagerDefinition

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).buildModule()

class ModuleDefinitionData(
    val name: String,
    val onCreate: (() -> Unit)?,
    val functions: Map<String, (List<Any?>) -> Any?>,
    val asyncFunctions: Map<String, (List<Any?>, Promise) -> Unit>,
    val viewManagerDefinition: ViewManagerDefinition?,
) {
    /** Calls a function as JavaScript does, with its arguments in order. */
    fun call(name: String, vararg args: Any?): Any? =
        (functions[name] ?: throw IllegalArgumentException("No function $name in module ${this.name}"))(args.toList())

    fun callAsync(name: String, promise: Promise, vararg args: Any?) =
        (asyncFunctions[name] ?: throw IllegalArgumentException("No async function $name in module ${this.name}"))(args.toList(), promise)
}

class ModuleDefinitionBuilder(@Suppress("UNUSED_PARAMETER") module: Module? = null) {
    private var name: String? = null
    private var onCreate: (() -> Unit)? = null
    private val functions = LinkedHashMap<String, (List<Any?>) -> Any?>()
    private val asyncFunctions = LinkedHashMap<String, (List<Any?>, Promise) -> Unit>()
    var viewManagerDefinition: ViewManagerDefinition? = null

    fun Name(name: String) {
        this.name = name
    }

    fun OnCreate(body: () -> Unit) {
        onCreate = body
    }

    fun Function(name: String, body: () -> Any?) {
        functions[name] = { args -> arity(name, args, 0); body() }
    }

    /**
     * Arguments reach the body through an unchecked cast, with no conversion. Expo instead
     * converts each JavaScript value to the declared parameter type and rejects a mismatch. Here a
     * wrong type, such as a Double for an Int, fails only as a ClassCastException once the body
     * runs.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R, P0> Function(name: String, body: (P0) -> R) {
        functions[name] = { args -> arity(name, args, 1); body(args[0] as P0) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <R, P0, P1> Function(name: String, body: (P0, P1) -> R) {
        functions[name] = { args -> arity(name, args, 2); body(args[0] as P0, args[1] as P1) }
    }

    fun AsyncFunction(name: String, body: (Promise) -> Unit) {
        asyncFunctions[name] = { args, promise -> arity(name, args, 0); body(promise) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) {
        asyncFunctions[name] = { args, promise -> arity(name, args, 1); body(args[0] as P0, promise) }
    }

    private fun arity(name: String, args: List<Any?>, count: Int) {
        require(args.size == count) { "$name takes $count arguments, got ${args.size}" }
    }

    fun buildModule() = ModuleDefinitionData(name ?: throw IllegalStateException("Module has no Name"), onCreate, functions, asyncFunctions, viewManagerDefinition)
}
