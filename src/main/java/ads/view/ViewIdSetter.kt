/*
 * Prop setter that copies the incoming viewID string onto the AdView.
 */
package ads.view

object ViewIdSetter : (AdView, String) -> Unit {
  override operator fun invoke(view: AdView, viewID: String) {
    view.viewID = viewID
  }
}
