// Stands in for Expo's LazyKType (expo.modules.kotlin.types.LazyKType): a KType whose full type is built only when first asked for.
package expo.modules.kotlin.types

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection

class LazyKType(
  override val classifier: KClass<*>,
  override val isMarkedNullable: Boolean,
  provider: () -> KType
) : KType {
  private val type by lazy(provider)
  override val arguments: List<KTypeProjection> get() = type.arguments
  override val annotations: List<Annotation> get() = type.annotations
  override fun toString() = type.toString()
}
