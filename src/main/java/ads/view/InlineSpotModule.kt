/*
 * Builds the Expo module definition named ExpoSasInlineSpot, which exports AdView as its only
 * native view. The view gets two String props, viewID and spotID, each applied by a setter object,
 * plus an async initialize function whose handler calls loadAd on the AdView passed to it, plus
 * eleven event names. Prop and argument types come from the shared AnyTypeProvider cache or,
 * failing that, from the KType provider objects. The whole build runs inside one trace section.
 */
package ads.view

import androidx.tracing.Trace
import expo.modules.kotlin.functions.AsyncFunctionComponent
import expo.modules.kotlin.functions.BoolAsyncFunctionComponent
import expo.modules.kotlin.functions.DoubleAsyncFunctionComponent
import expo.modules.kotlin.functions.FloatAsyncFunctionComponent
import expo.modules.kotlin.functions.IntAsyncFunctionComponent
import expo.modules.kotlin.functions.StringAsyncFunctionComponent
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.types.AnyType
import expo.modules.kotlin.types.AnyTypeProvider
import expo.modules.kotlin.types.LazyKType
import expo.modules.kotlin.views.ConcreteViewProp
import expo.modules.kotlin.views.ViewDefinitionBuilder
import expo.modules.kotlin.views.decorators.UseCSSProps

class InlineSpotModule : Module() {
  override fun definition(): ModuleDefinitionData {
    // This is the trace label, e.g. "class ads.view.InlineSpotModule.ModuleDefinition", since
    // Class.toString prefixes the class name with "class ".
    val name = javaClass.toString() + ".ModuleDefinition"
    Trace.beginSection("[ExpoModulesCore] $name")
    // The finally block calls endSection even when building throws, so it always pairs with the
    // beginSection call above.
    try {
      val builder = ModuleDefinitionBuilder(this)
      builder.Name("ExpoSasInlineSpot")
      val viewClass = AdView::class
      // Only one view manager may be attached per module, and this check runs before this module's
      // own view definition is assigned.
      if (builder.viewManagerDefinition != null) {
        throw IllegalArgumentException("The module definition may have exported only one view manager.")
      }
      val viewType = LazyKType(AdView::class, false, ViewTypeProvider)
      val viewDefinition = ViewDefinitionBuilder(viewClass, viewType)
      viewDefinition.UseCSSProps()

      // Argument types are taken from the shared cache when present, otherwise built lazily
      val typeCache = AnyTypeProvider.INSTANCE
      // The cache key is the Kotlin class plus a false nullability flag, so the prop type is a
      // non-nullable String.
      var viewIdType = typeCache.typesMap.get(Pair(String::class, false))
      if (viewIdType == null) {
        viewIdType = AnyType(LazyKType(String::class, false, ViewIdTypeProvider))
      }
      viewDefinition.props.put("viewID", ConcreteViewProp("viewID", viewIdType, ViewIdSetter))

      var spotIdType = typeCache.typesMap.get(Pair(String::class, false))
      if (spotIdType == null) {
        spotIdType = AnyType(LazyKType(String::class, false, SpotIdTypeProvider))
      }
      viewDefinition.props.put("spotID", ConcreteViewProp("spotID", spotIdType, SpotIdSetter))

      // The single initialize argument is the AdView itself, which InitializeAction reads from
      // args[0].
      var initializeArgType = typeCache.typesMap.get(Pair(AdView::class, false))
      if (initializeArgType == null) {
        initializeArgType = AnyType(LazyKType(AdView::class, false, InitializeArgTypeProvider))
      }
      val argTypes = arrayOf(initializeArgType)
      val initializeAction = InitializeAction()
      // Picks the async function variant matching the Unit return type
      val function: AsyncFunctionComponent = if (Unit::class.java == Int::class.java) {
        IntAsyncFunctionComponent("initialize", argTypes, initializeAction)
      } else if (Unit::class.java == Boolean::class.java) {
        BoolAsyncFunctionComponent("initialize", argTypes, initializeAction)
      } else if (Unit::class.java == Double::class.java) {
        DoubleAsyncFunctionComponent("initialize", argTypes, initializeAction)
      } else if (Unit::class.java == Float::class.java) {
        FloatAsyncFunctionComponent("initialize", argTypes, initializeAction)
      } else if (Unit::class.java == String::class.java) {
        StringAsyncFunctionComponent("initialize", argTypes, initializeAction)
      } else {
        AsyncFunctionComponent("initialize", argTypes, initializeAction)
      }
      // The function is registered under the same "initialize" key that the component carries, so
      // JavaScript calls it by that name.
      viewDefinition.asyncFunctions.put("initialize", function)

      // These are the event names this view may send to JavaScript, eleven in all.
      viewDefinition.Events(
        "onLoaded",
        "onDefaultLoaded",
        "onLoadFailed",
        "onWillBeginAction",
        "onActionFinished",
        "onWillResize",
        "onResizeFinished",
        "onWillExpand",
        "onExpandFinished",
        "onWillClose",
        "onClosed"
      )
      // The view definition must be added before buildModule() builds the module definition.
      builder.viewManagerDefinition = viewDefinition.build()
      return builder.buildModule()
    } finally {
      Trace.endSection()
    }
  }
}
