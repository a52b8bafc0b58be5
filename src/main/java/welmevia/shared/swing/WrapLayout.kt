package welmevia.shared.swing

import java.awt.Container
import java.awt.Dimension
import java.awt.FlowLayout

/**
 * A FlowLayout whose preferred and minimum sizes count the rows its components wrap into at the
 * container's current width, so a parent gives it the height of every row. Before the container
 * has a width, all components count as one row.
 */
class WrapLayout(align: Int) : FlowLayout(align) {

    override fun preferredLayoutSize(target: Container): Dimension = wrappedSize(target, true)

    override fun minimumLayoutSize(target: Container): Dimension = wrappedSize(target, false)

    private fun wrappedSize(target: Container, preferred: Boolean): Dimension = synchronized(target.treeLock) {
        val insets = target.insets
        val maxWidth = (if (target.width > 0) target.width else Int.MAX_VALUE) - insets.left - insets.right - hgap * 2
        val size = Dimension(0, 0)
        var rowWidth = 0
        var rowHeight = 0
        for (component in target.components) {
            if (!component.isVisible) continue
            val d = if (preferred) component.preferredSize else component.minimumSize
            if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
                size.width = maxOf(size.width, rowWidth)
                size.height += rowHeight + vgap
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += (if (rowWidth > 0) hgap else 0) + d.width
            rowHeight = maxOf(rowHeight, d.height)
        }
        size.width = maxOf(size.width, rowWidth) + insets.left + insets.right + hgap * 2
        size.height += rowHeight + insets.top + insets.bottom + vgap * 2
        size
    }
}
