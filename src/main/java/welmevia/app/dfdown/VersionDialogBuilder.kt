/*
 * Fills a dialog card with an out-of-date notice and Update or Cancel options.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.JDialogCard

object VersionDialogBuilder : (JDialogCard) -> Unit {
	override fun invoke(card: JDialogCard) {
		// trimIndent drops the blank first and last lines.
		card.body = """
Your software is out of date. Please update before continuing.
""".trimIndent()
		card.options = arrayOf("Update", "Cancel")
	}
}
