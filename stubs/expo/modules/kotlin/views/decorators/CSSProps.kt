// Stands in for Expo's UseCSSProps (expo.modules.kotlin.views.decorators): would add the CSS style props to a view definition; this host sets no style props, so it adds none.
package expo.modules.kotlin.views.decorators

import android.view.View
import expo.modules.kotlin.views.ViewDefinitionBuilder

@Suppress("FunctionName", "UnusedReceiverParameter")
fun <T : View> ViewDefinitionBuilder<T>.UseCSSProps() {
}
