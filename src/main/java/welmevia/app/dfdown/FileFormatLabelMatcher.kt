/*
 * Matches only a label reading exactly "File Format:", whose container the location chooser then
 * hides.
 */
package welmevia.app.dfdown

import java.awt.Component
import javax.swing.JLabel

internal object FileFormatLabelMatcher : (Component) -> Boolean {
  override operator fun invoke(component: Component)
    = component is JLabel && component.text == "File Format:"
}
