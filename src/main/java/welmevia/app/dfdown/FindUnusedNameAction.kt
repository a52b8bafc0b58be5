/*
 * Button action for the reuse dialog that replaces the project name with one the platform's Os
 * reports as unused in the download base folder.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.JDialogCard

import java.awt.event.ActionEvent
import java.io.File

import javax.swing.JButton

class FindUnusedNameAction(val reuse: ReuseDialogBuilder, val card: JDialogCard) : (JButton, ActionEvent) -> Unit {
	override fun invoke(button: JButton, event: ActionEvent) {

		// Find a good name for the project
		val projName = reuse.session.dlContext.projectName
		// Only the returned file's name is kept, not its path.
		val newName = reuse.session.context.os.findNew(File(reuse.session.dlContext.downloadBase.value), projName.value)
		projName.value = newName.name
	}
}
