/*
 * FlowLayout panel that can only be made through left, right or center, since the constructor is
 * private; panel returns itself, so JSwingContainer's unary plus adds children here.
 */
package welmevia.shared.swing

import java.awt.FlowLayout

import javax.swing.JPanel

class JFlowPanel private constructor(align: Int): JPanel(FlowLayout(align)), JSwingContainer {
    override val panel: JFlowPanel = this

    companion object {
        fun left(): JFlowPanel {
            return JFlowPanel(FlowLayout.LEFT)
        }
        fun right(): JFlowPanel {
            return JFlowPanel(FlowLayout.RIGHT)
        }
        fun center(): JFlowPanel {
            return JFlowPanel(FlowLayout.CENTER)
        }
    }
}
