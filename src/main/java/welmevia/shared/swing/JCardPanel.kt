/*
 * Panel on a CardLayout that tracks each card by id and by position, and keeps currentId and
 * currentPos in step with the card shown. Every add runs through addImpl, which records the id in
 * nameToItem and posToName before the layout gets it. The show methods then find a card by id or
 * step through posToName by position.
 */
package welmevia.shared.swing

import welmevia.shared.collections.extensions.positionOf

import java.awt.CardLayout
import java.awt.Component

import javax.swing.JComponent
import javax.swing.JPanel

class JCardPanel : JPanel() {

    private val panel = this
    private val nameToItem: HashMap<String, Component> = HashMap(3)
    private val posToName: ArrayList<String> = ArrayList(3)

    var currentId: String? = null
        private set
    var currentPos: Int = 0
        private set

    private val layout: CardLayout = CardLayout()

    init {
        setLayout(layout)
    }

    /**
     * Only the first id set becomes currentId; later calls leave it as it is.
     */
    fun set(id: String, element: JComponent) {
        if (currentId == null)
            currentId = id
        panel.add(element, id)
    }

    operator fun get(id: String): JComponent? {
        return nameToItem[id] as JComponent?
    }

    operator fun JComponent.unaryPlus() {
        panel.add(this)
    }

    /**
     * Anything that is not a JComponent is rejected, so the cast in get holds. The chosen id is
     * passed on as the layout constraint, so CardLayout and posToName use the same name.
     */
    override fun addImpl(comp: Component, constraints: Any?, index: Int) {
        if (comp !is JComponent)
            throw IllegalArgumentException("Only JComponents allowed")
        // Without a String constraint the id is the card's count so far + 1 as text.
        val id = if (constraints is String) constraints else (posToName.size + 1).toString()
        nameToItem[id] = comp
        if (index > -1)
            posToName[index] = id
        else
            posToName.add(id)

        super.addImpl(comp, id, index)
    }

    fun showCard(id: String) {
        // An unknown id throws before currentId and currentPos change.
        val pos = posToName.positionOf(id)
        if (pos < 0)
            throw IllegalArgumentException("Unknown Card \"$id\"")
        currentId = id
        currentPos = pos
        layout.show(panel, id)
    }

    /**
     * Matches cards by equality over every map entry; a card that is not in the map shows nothing
     * and throws nothing.
     */
    fun showCard(card: JComponent) {
        nameToItem.forEach { (key, comp) ->
            if (comp == card)
                showCard(key)
        }
    }

    /**
     * Needs at least one card, or posToName[0] throws.
     */
    fun showFirst() {
        currentId = posToName[0]
        currentPos = 0
        layout.show(panel, currentId)
    }

    /**
     * Wraps around: with three cards, a step from position 2 goes to 0.
     */
    fun showNext() {
        currentPos += 1
        if (currentPos >= posToName.size)
            currentPos = 0
        currentId = posToName[currentPos]
        layout.show(panel, currentId)
    }

    /**
     * Wraps the other way: with three cards, a step back from position 0 goes to 2.
     */
    fun showPrev() {
        currentPos -= 1
        if (currentPos < 0)
            currentPos = posToName.size - 1
        currentId = posToName[currentPos]
        layout.show(panel, currentId)
    }

    fun showLast() {
        currentPos = posToName.size - 1
        currentId = posToName[currentPos]
        layout.show(panel, currentId)
    }
}
