/*
 * Supplies the String KType used for the spotID prop's lazy type.
 */
package ads.view

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SpotIdTypeProvider : () -> KType {
  override operator fun invoke(): KType {
    return typeOf<String>()
  }
}
