package welmevia.shared.swing

import java.awt.FlowLayout
import java.awt.Graphics
import java.awt.Image

import javax.swing.JPanel

/**
 * A panel that paints its image behind its children, repeated over its whole area when TILED.
 * Children are laid out in one row from the left edge.
 */
class BackgroundPanel(private val image: Image, private val style: Style) : JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)) {

    enum class Style { TILED }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        val w = image.getWidth(this)
        val h = image.getHeight(this)
        if (style != Style.TILED || w <= 0 || h <= 0) return
        for (x in 0 until width step w)
            for (y in 0 until height step h)
                g.drawImage(image, x, y, this)
    }
}
