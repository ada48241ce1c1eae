/*
 * Prop setter that copies the incoming spotID string onto the AdView.
 */
package ads.view

object SpotIdSetter : (AdView, String) -> Unit {
  override operator fun invoke(view: AdView, spotID: String) {
    view.spotID = spotID
  }
}
