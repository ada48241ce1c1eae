package ads.view

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Gives the same type as ViewTypeProvider; used for the initialize argument.
 */
object InitializeArgTypeProvider : () -> KType {
  override operator fun invoke(): KType {
    return typeOf<AdView>()
  }
}
