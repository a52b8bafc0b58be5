package welmevia.shared.swing

import javax.swing.JTextArea
import javax.swing.UIManager

/**
 * Text that looks like a JLabel but can be selected and copied. Long text wraps at word breaks.
 */
class JLabelSelectable(text: String = "") : JTextArea(text) {

    /**
     * Empty space on every side, in pixels.
     */
    var padding: Int = 0
        set(value) {
            field = value
            setPadding(value)
        }

    init {
        isEditable = false
        isOpaque = false
        lineWrap = true
        wrapStyleWord = true
        border = null
        font = UIManager.getFont("Label.font")
        foreground = UIManager.getColor("Label.foreground")
    }
}
