/*
 * Matches any component that is a DisclosurePanel, as a parent-search test.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.DisclosurePanel

import java.awt.Component

object DisclosurePanelPredicate : (Component)->Boolean {
	override fun invoke(it: Component) = it is DisclosurePanel
}
