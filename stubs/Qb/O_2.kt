// Stands in for Expo's LazyKType under its shrunk name (Qb.O_2): a KType whose full type is built only when first asked for.
package Qb

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection

class O_2(
  override val classifier: KClass<*>,
  override val isMarkedNullable: Boolean,
  provider: () -> KType
) : KType {
  private val type by lazy(provider)
  override val arguments: List<KTypeProjection> get() = type.arguments
  override val annotations: List<Annotation> get() = type.annotations
  override fun toString() = type.toString()
}
