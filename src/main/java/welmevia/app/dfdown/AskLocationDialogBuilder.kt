/*
 * Fills a dialog card with a form for choosing where a download goes: the target folder, the
 * project name and whether setups become folders. The folder button, the name field and the check
 * box are bound to values in the session's download context, so edits flow back into that shared
 * state without being read out when OK is pressed.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.JBorderPanel
import welmevia.shared.swing.JDialogCard
import welmevia.shared.swing.JGridBagPanel
import welmevia.shared.swing.bind
import welmevia.shared.swing.bindChange
import welmevia.shared.swing.onClick
import welmevia.shared.swing.setPadding

import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JSeparator
import javax.swing.JTextField

class AskLocationDialogBuilder(val session: DownloadSession) : (JDialogCard) -> Unit {
	override fun invoke(card: JDialogCard) {
		val panel = JBorderPanel()

		panel.setPadding(10, 20, 40, 20)
		val lineSpacing = 10

		// Header
		panel.north = JGridBagPanel().apply {
			anchorLineStart().fillFixed().paddingX(10).paddingY(20)
			+JLabel("Download to:").apply {
				font = DfSwingConstants.bigLabelFont
			}

			anchorLineStart().fillFixed()
			+JButton().apply {
				font = DfSwingConstants.buttonFont
				// The button text follows downloadBase through DownloadBaseButtonSetup. One chooser is
				// created for each build of the card.
				bindChange(
						session.dlContext.downloadBase,
						f = DownloadBaseButtonSetup(JFileChooser(),lineSpacing,this@AskLocationDialogBuilder)
				)
			}.onClick(
			ChooseLocationAction(lineSpacing,this@AskLocationDialogBuilder)
			)
			nextLine()

			columnSpan(2).fillWidth()
			+JSeparator(JSeparator.HORIZONTAL)
			nextLine()

			anchorLineStart().fillFixed().paddingX(10).insets(lineSpacing)
			+JLabel("Save as:").apply {
				font = DfSwingConstants.bigLabelFont
			}

			anchorLineStart().fillWidth().insets(lineSpacing)
			+JTextField().bind(session.dlContext.projectName)
			nextLine()

			skip().anchorLineStart().insets(lineSpacing)
			+JCheckBox("Setups as ${session.context.os.directoriesName}").bind(
				session.dlContext.setupsAsFolders
			).apply { border = null }
			nextLine()

			columnSpan(2).fillWidth()

		}

		card.body = panel
		card.options = arrayOf("OK", "Close")
	}
}
