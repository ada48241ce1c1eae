/*
 * Supplies the String KType used for the viewID prop's lazy type.
 */
package ads.view

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ViewIdTypeProvider : () -> KType {
  override operator fun invoke(): KType {
    return typeOf<String>()
  }
}
