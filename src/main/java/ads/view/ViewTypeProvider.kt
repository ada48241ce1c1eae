/*
 * Supplies the AdView KType that describes the module's exported view.
 */
package ads.view

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ViewTypeProvider : () -> KType {
  override operator fun invoke(): KType {
    return typeOf<AdView>()
  }
}
