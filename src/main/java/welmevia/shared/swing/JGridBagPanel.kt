/*
 * Lays out components on a GridBagLayout by keeping a cursor (row, col) and a set of pending
 * constraint values that chained setters change. Each add turns the current state into
 * GridBagConstraints, places the component at the cursor, moves col right by the span and then
 * restores spans, fill, anchor, insets and padding to their defaults. Weights and row are kept
 * across adds, so they carry over until another fill call or nextLine. build runs a lambda with
 * the panel as receiver, so children can be added with unary plus.
 */
package welmevia.shared.swing

import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

import javax.swing.JComponent
import javax.swing.JPanel

class JGridBagPanel(): JPanel(GridBagLayout()) {
    private val panel = this

    /**
     * Cursor of the next cell; only add, skip and nextLine move it.
     */
    private var row = 0
    private var col = 0
    private var rowSpan = 1
    private var colSpan = 1
    private var weightX = 0.0
    private var weightY = 0.0
    private var anchor = GridBagConstraints.CENTER
    private var fill = GridBagConstraints.NONE
    private var _insets = Insets(0, 0, 0, 0)
    private var paddingX = 0
    private var paddingY = 0

    /**
     * Moves past cells by the current colSpan without placing anything, e.g. after columnSpan(3)
     * at col 1 it jumps to col 4.
     */
    fun skip(): JGridBagPanel {
        col += colSpan
        return this
    }
    /**
     * Starts a new row at column 0; cells still covered by an earlier rowSpan are not skipped
     * automatically.
     */
    fun nextLine(): JGridBagPanel {
        row++
        col = 0
        return this
    }

    fun insets(top: Int = 0, left: Int = 0, bottom: Int = 0, right: Int = 0): JGridBagPanel {
        _insets = Insets(top, left, bottom, right)
        return this
    }

    fun paddingX(padding: Int): JGridBagPanel {
        paddingX = padding
        return this
    }
    fun paddingY(padding: Int): JGridBagPanel {
        paddingY = padding
        return this
    }
    /**
     * Clears only padding; spans, anchor, fill and insets stay as they are.
     */
    fun paddingReset(): JGridBagPanel {
        paddingX = 0
        paddingY = 0
        return this
    }

    /**
     * Runs after every add; weightX and weightY are left as they were, so after fillWidth a later
     * component keeps weightX 1.0 while fill goes back to NONE.
     */
    fun reset(): JGridBagPanel {
        rowSpan = 1
        colSpan = 1
        fill = GridBagConstraints.NONE
        anchor = GridBagConstraints.CENTER
        _insets = Insets(0, 0, 0, 0)
        paddingX = 0
        paddingY = 0
        return this
    }
    fun columnSpan(cols: Int): JGridBagPanel {
        colSpan = cols
        return this
    }
    fun rowSpan(rows: Int): JGridBagPanel {
        rowSpan = rows
        return this
    }

    fun anchor(gridBagAnchorConstraint: Int): JGridBagPanel {
        anchor = gridBagAnchorConstraint
        return this
    }
    fun anchorLineStart(): JGridBagPanel {
        return anchor(GridBagConstraints.LINE_START)
    }
    fun anchorLineEnd(): JGridBagPanel {
        return anchor(GridBagConstraints.LINE_END)
    }
    fun anchorFirstLineStart(): JGridBagPanel {
        return anchor(GridBagConstraints.FIRST_LINE_START)
    }
    fun anchorFirstLineEnd(): JGridBagPanel {
        return anchor(GridBagConstraints.FIRST_LINE_END)
    }
    fun anchorWest(): JGridBagPanel {
        return anchor(GridBagConstraints.WEST)
    }
    fun anchorNorthWest(): JGridBagPanel {
        return anchor(GridBagConstraints.NORTHWEST)
    }
    fun anchorNorth(): JGridBagPanel {
        return anchor(GridBagConstraints.NORTH)
    }
    fun anchorNorthEast(): JGridBagPanel {
        return anchor(GridBagConstraints.NORTHEAST)
    }
    fun anchorEast(): JGridBagPanel {
        return anchor(GridBagConstraints.EAST)
    }
    fun anchorSouthEast(): JGridBagPanel {
        return anchor(GridBagConstraints.SOUTHEAST)
    }
    fun anchorSouth(): JGridBagPanel {
        return anchor(GridBagConstraints.SOUTH)
    }
    fun anchorSouthWest(): JGridBagPanel {
        return anchor(GridBagConstraints.SOUTHWEST)
    }
    fun anchorCenter(): JGridBagPanel {
        return anchor(GridBagConstraints.CENTER)
    }

    /**
     * Each fill method sets fill and the matching weights together; since weights survive reset,
     * fillFixed is what sets them back to zero.
     */
    fun fillFixed(): JGridBagPanel {
        fill = GridBagConstraints.NONE
        weightX = 0.0
        weightY = 0.0
        return this
    }
    fun fillWidth(): JGridBagPanel {
        fill = GridBagConstraints.HORIZONTAL
        weightX = 1.0
        weightY = 0.0
        return this
    }
    fun fillHeight(): JGridBagPanel {
        fill = GridBagConstraints.VERTICAL
        weightX = 0.0
        weightY = 1.0
        return this
    }
    fun fillBoth(): JGridBagPanel {
        fill = GridBagConstraints.BOTH
        weightX = 1.0
        weightY = 1.0
        return this
    }

    /**
     * Overrides the one-argument add, so any plain add gets grid placement; add(component,
     * constraint) is JPanel's two-argument overload and does not recurse. Example: at col 0 with
     * columnSpan(2), the component takes columns 0 and 1, then col becomes 2 and colSpan returns
     * to 1.
     */
    override fun add(component: Component): Component {
        val constraint = GridBagConstraints(col, row, colSpan, rowSpan, weightX, weightY, anchor, fill, _insets, paddingX, paddingY);
        add(component, constraint)
        skip()
        reset()
        return component
    }

    /**
     * Usable only in this panel's scope, such as inside build.
     */
    operator fun JComponent.unaryPlus(): Unit {
        // Add to this panel, not to the receiver component
        this@JGridBagPanel.add(this)
    }

    fun plus(other: JComponent): Unit {
        add(other)
    }

    /**
     * Runs f with this panel as receiver and returns the panel, so a whole layout can be written
     * as one expression.
     */
    fun build(f: JGridBagPanel.() -> Unit): JGridBagPanel {
        this.f()
        return this
    }



}
