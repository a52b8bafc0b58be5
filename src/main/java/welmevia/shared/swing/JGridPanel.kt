/*
 * GridLayout panel of rows by cols whose unary plus adds children to itself.
 */
package welmevia.shared.swing

import java.awt.GridLayout

import javax.swing.JPanel

class JGridPanel(rows: Int, cols: Int): JPanel(GridLayout(rows, cols)), JSwingContainer {
    override val panel: JGridPanel = this
}
