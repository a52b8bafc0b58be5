/*
 * Gives implementers a unary plus that adds a component to panel.
 */
package welmevia.shared.swing

import javax.swing.JComponent
import javax.swing.JPanel

interface JSwingContainer {
    val panel: JPanel;
    operator fun JComponent.unaryPlus(): Unit {
        panel.add(this)
    }
}
