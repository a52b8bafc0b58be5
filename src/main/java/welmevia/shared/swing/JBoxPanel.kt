/*
 * Panel laid out by a BoxLayout along the given axis; axisY builds a vertical stack and axisX a
 * horizontal one.
 */
package welmevia.shared.swing

import javax.swing.BoxLayout
import javax.swing.JPanel

class JBoxPanel(axis: Int) : JPanel(), JSwingContainer {
    override val panel = this

    init {
        layout = BoxLayout(panel, axis)
    }

    companion object {
        fun axisY(): JBoxPanel {
            return JBoxPanel(BoxLayout.Y_AXIS)
        }

        fun axisX(): JBoxPanel {
            return JBoxPanel(BoxLayout.X_AXIS)
        }
    }
}
