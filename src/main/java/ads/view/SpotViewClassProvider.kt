package ads.view

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Gives the same type as ViewClassProvider; used for the initialize argument.
 */
object SpotViewClassProvider : () -> KType {
  override operator fun invoke(): KType {
    return typeOf<AdView>()
  }
}
