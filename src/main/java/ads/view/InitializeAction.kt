/*
 * Async initialize handler that casts the first argument to AdView and calls loadAd.
 */
package ads.view

class InitializeAction : (Array<Any?>) -> Unit {
  override operator fun invoke(args: Array<Any?>) {
    val adView = args[0] as AdView
    adView.loadAd()
  }
}
