/*
 * Builds and shows a Swing window with a top row of controls over a card panel. The card panel
 * holds three cards: five buttons in a border layout, two buttons in a flow row, and a scrolled
 * 1000 by 1000 table. The arrow buttons step through the cards. A text field shares an observable
 * value with the "Use" and "Show" buttons, which read it on each click. A menu item re-packs the
 * frame.
 */
package welmevia.app.dfdown

import welmevia.shared.kotlin.ObservableValue
import welmevia.shared.swing.JBorderPanel
import welmevia.shared.swing.JCardPanel
import welmevia.shared.swing.JFlowPanel
import welmevia.shared.swing.bind
import welmevia.shared.swing.build
import welmevia.shared.swing.onClick
import welmevia.shared.swing.onCloseExit
import welmevia.shared.swing.menu
import welmevia.shared.swing.root
import welmevia.shared.swing.showMessage
import welmevia.shared.swing.swingWork
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.AbstractTableModel

class TestFrame {
    val frame = JFrame("Frame Name")

    init {
        frame.onCloseExit()
        frame.menu = (
            JMenuBar().build {
                +JMenu("Pack").build {
                    +JMenuItem("Pack").onClick { frame.pack() }
                }
            }
        )
        val panel = JBorderPanel()
        // Each handler casts panel.center to JCardPanel when clicked, so these buttons rely on
        // center still holding the card panel assigned below.
        panel.north = JFlowPanel.left().apply {
            val cardName = ObservableValue("")
            +JButton("|<").onClick { (panel.center as JCardPanel).showFirst() }
            +JButton("<").onClick { (panel.center as JCardPanel).showPrev() }
            +JButton(">").onClick { (panel.center as JCardPanel).showNext() }
            +JButton(">|").onClick { (panel.center as JCardPanel).showLast() }
            +JTextField(10).bind(cardName)
            +JButton("Use").onClick { (panel.center as JCardPanel).showCard(cardName.value) }
            +JButton("Show").onClick { swingWork { (panel.center as JCardPanel).showMessage("Info", cardName.value, "Continue") } }
        }
        // Cards are registered under the names "border", "flow" and "table"; typing one of these
        // and pressing Use shows that card.
        panel.center = JCardPanel().apply {
            val borderName = "border"
            set(borderName, JBorderPanel().apply {
                north = JButton("North")
                west = JButton("West")
                east = JButton("East")
                center = JButton("Center")
                south = JButton("South")
            })
            val flowName = "flow"
            set(flowName, JFlowPanel.center().apply {
                +JButton("1")
                +JButton("2")
            })
            val table = JTable().apply {
                // All one million strings are built when the model is created; getValueAt(3, 7)
                // returns "3-7", and the column count is read from the first row.
                model = object : AbstractTableModel() {
                    // 1000 x 1000 cells labelled "row-column"
                    val data = Array(1000) { i ->
                        Array(1000) { j ->
                            "$i-$j"
                        }
                    }

                    override fun getColumnCount() = data[0].size
                    override fun getRowCount() = data.size
                    override fun getValueAt(row: Int, col: Int): Any? = data[row][col]
                }
                setShowGrid(false)
                tableHeader = null
                rowSelectionAllowed = false
                columnSelectionAllowed = false
            }
            set("table", JScrollPane(table))
            table.fillsViewportHeight = true
        }
        frame.root = panel
        // The frame is made visible before pack, so it then resizes to its components' preferred
        // sizes.
        frame.isVisible = true
        frame.pack()
    }
}

fun main(vararg args: String) {
    TestFrame()
}
