/*
 * Panel laid out by WrapLayout, created only through the companion factories, each fixing a
 * FlowLayout alignment constant.
 */
package welmevia.shared.swing

import java.awt.FlowLayout

import javax.swing.JPanel

class JWrapPanel private constructor(align : Int) : JPanel(WrapLayout(align)), JSwingContainer{
    /**
     * Returns itself, so container code reaches the panel directly.
     */
    override val panel: JWrapPanel
        get() = this

    companion object{

        fun left(): JWrapPanel {
            return JWrapPanel(FlowLayout.LEFT)
        }

        fun right(): JWrapPanel {
            return JWrapPanel(FlowLayout.RIGHT)
        }

        fun center(): JWrapPanel{
            return JWrapPanel(FlowLayout.CENTER)
        }
    }
}
