/*
 * Panel on a BorderLayout whose center, north, south, west and east properties each pass the
 * assigned component to a delegate block that adds it to the matching region.
 */
package welmevia.shared.swing

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JPanel

open class JBorderPanel : JPanel(BorderLayout()) {
    var center by OnSetProperty<JComponent> { add(it, BorderLayout.CENTER) }
    var north by OnSetProperty<JComponent> { add(it, BorderLayout.NORTH) }
    var south by OnSetProperty<JComponent> { add(it, BorderLayout.SOUTH) }
    var west by OnSetProperty<JComponent> { add(it, BorderLayout.WEST) }
    var east by OnSetProperty<JComponent> { add(it, BorderLayout.EAST) }
}
