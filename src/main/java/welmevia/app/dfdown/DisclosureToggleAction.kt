/*
 * Toggles the DisclosurePanel that encloses a clicked label, found by walking up its parents with
 * DisclosurePanelPredicate.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.DisclosurePanel
import welmevia.shared.swing.findParent

import javax.swing.JLabel

object DisclosureToggleAction : (JLabel)->Unit {
	override fun invoke(label: JLabel) {
		(label.findParent(DisclosurePanelPredicate) as DisclosurePanel).toggle()
	}
}
