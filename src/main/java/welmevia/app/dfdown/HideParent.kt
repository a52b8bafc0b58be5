/*
 * Hides the container of the given component, if it has one.
 */
package welmevia.app.dfdown

import java.awt.Component

internal object HideParent : (Component) -> Unit {
  override operator fun invoke(component: Component) {
    component.parent?.let { it.isVisible = false }
  }
}
