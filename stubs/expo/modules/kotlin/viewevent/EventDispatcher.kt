// Stands in for Expo's EventDispatcher (expo.modules.kotlin.viewevent): makes the delegate of one of a view's event properties.
package expo.modules.kotlin.viewevent

import android.view.View

@Suppress("FunctionName", "UNUSED_PARAMETER", "UnusedReceiverParameter")
fun <T> View.EventDispatcher(coalescingKey: ((T) -> Short)? = null): ViewEventDelegate<T> {
    return ViewEventDelegate()
}
