/*
 * Builds the dialog shown when the chosen project folder already exists, letting the user edit the
 * project name or pick an unused one before continuing. The name field is bound to the session's
 * projectName, so FindUnusedNameAction's update shows in it and the edited name stays in the
 * session.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.JBorderPanel
import welmevia.shared.swing.JDialogCard
import welmevia.shared.swing.JFlowPanel
import welmevia.shared.swing.JGridBagPanel
import welmevia.shared.swing.JLabelSelectable
import welmevia.shared.swing.bind
import welmevia.shared.swing.onClick
import welmevia.shared.swing.setPadding

import java.awt.Color
import java.awt.Font
import java.io.File

import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JTextField

class ReuseDialogBuilder(val session: DownloadSession, val folder: File) : (JDialogCard) -> Unit {
	override fun invoke(card: JDialogCard) {
		val panel = JBorderPanel()
		panel.setPadding(15)
		panel.north = JGridBagPanel().apply {
			anchorLineStart().columnSpan(2)

			+JFlowPanel.left().apply {
				+JLabel().apply {
					// Keeps the label font's current style and adds bold.
					font = with(font) { deriveFont(style or Font.BOLD) }
					// Any path that is not a directory gets the file wording.
					if (folder.isDirectory) {
						text = "${session.context.os.directoryName} already exists"
					} else {
						text = "File with same name already exists"
					}
				}
			}
			nextLine()
			fillWidth().anchorLineStart()
			+JTextField(25).bind(session.dlContext.projectName)
			fillFixed().anchorLineStart()

			+JButton("Find Unused Name").onClick(FindUnusedNameAction(this@ReuseDialogBuilder, card))

			nextLine()
			anchorLineStart().columnSpan(2).fillWidth()


			+JLabelSelectable().apply {
				text = "When downloading to an existing folder, " +
						"files with the same name and filesize are skipped, allowing a previously-started download " +
						"to resume without re-downloading. " +
						"Files with the same name but different size are replaced, " +
						"allowing for getting updated versions of files."

				// Only the font family is kept; the note is plain 11 point.
				font = font.let { Font(it.name, Font.PLAIN, 11) }
				foreground = Color(60, 60, 60)

			}
		}

		card.options = arrayOf("Continue", "Close")
		card.body = panel
	}
}
