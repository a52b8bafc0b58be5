/*
 * Matches only a label reading exactly "File:", where the chooser's shortcut buttons are attached.
 */
package welmevia.app.dfdown

import java.awt.Component
import javax.swing.JLabel

internal object FileLabelMatcher : (Component) -> Boolean {
  override operator fun invoke(component: Component)
    = component is JLabel && component.text == "File:"
}
