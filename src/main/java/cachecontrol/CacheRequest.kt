/*
 * Extends Fresco's ImageRequest with the request's headers map, which may be null, and a
 * CacheControl setting. The constructor is private, so instances come only from the companion
 * factories.
 */
package cachecontrol

import com.facebook.react.bridge.ReadableMap
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * A request object that can be configured with caching behavior.
 */
class CacheRequest private constructor(
  builder: ImageRequestBuilder,
  val headers: ReadableMap?,
  val cacheControl: CacheControl
) : ImageRequest(builder) {
  companion object {
    /**
     * Java-callable entry point that always applies CacheControl.DEFAULT.
     */
    @JvmStatic
    fun create(builder: ImageRequestBuilder, headers: ReadableMap?): CacheRequest = createWithCacheControl(builder, headers)

    fun createWithCacheControl(
      builder: ImageRequestBuilder,
      headers: ReadableMap?,
      cacheControl: CacheControl = CacheControl.DEFAULT
    ): CacheRequest {
      return CacheRequest(builder, headers, cacheControl)
    }
  }
}
