// Stands in for Expo's AnyType (expo.modules.kotlin.types.AnyType): the type of a prop or function argument, which checks the JavaScript value handed in.
package expo.modules.kotlin.types

import kotlin.reflect.KClass
import kotlin.reflect.KType

class AnyType(val kType: KType) {
  /** The value as this type takes it; null only when the type is nullable. */
  fun convert(value: Any?): Any? {
    val kClass = kType.classifier as KClass<*>
    if (value == null && kType.isMarkedNullable || kClass.isInstance(value)) return value
    throw IllegalArgumentException("Cannot convert '$value' to $kType")
  }
}
