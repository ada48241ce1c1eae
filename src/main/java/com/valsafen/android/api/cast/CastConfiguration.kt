package com.valsafen.android.api.cast

/**
 * Only built through [Builder], so castStrategy cannot change after construction.
 */
class CastConfiguration private constructor(
  val castStrategy: CastStrategy
) {

    /**
     * Builder for the [CastConfiguration].
     */
    class Builder {
        /**
         * The strategy to use for casting.
         */
        private var castStrategy: CastStrategy = CastStrategy.MANUAL

        /**
         * Sets the strategy to use for casting.
         * @param[strategy] The strategy to use for casting.
         * @return The builder instance.
         */
        fun castStrategy(strategy: CastStrategy): Builder {
            castStrategy = strategy
            // Returning this lets setter calls be chained.
            return this
        }

        /**
         * @return The [CastConfiguration] instance with the configured properties.
         */
        fun build(): CastConfiguration {
            return CastConfiguration(
              castStrategy
            )
        }
    }

}
