package cachecontrol

import com.facebook.react.bridge.ReadableMap
import e4.b_2
import e4.c_2

/**
 * A request object that can be configured with caching behavior.
 */
class CacheRequest private constructor(
  builder: c_2,
  val map: ReadableMap?,
  val cacheControl: CacheControl
) : b_2(builder) {
  /**
   * create always uses CacheControl.DEFAULT; call createWithCacheControl directly to pass a
   * different policy.
   */
  companion object {
    @JvmStatic
    fun create(builder: c_2, map: ReadableMap?): CacheRequest = createWithCacheControl(builder, map)

    fun createWithCacheControl(
      builder: c_2,
      map: ReadableMap?,
      cacheControl: CacheControl = CacheControl.DEFAULT
    ): CacheRequest {
      return CacheRequest(builder, map, cacheControl)
    }
  }
}
