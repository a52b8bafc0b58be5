/*
 * Shows a working worker's current file name in a label and its tooltip, blank when idle.
 */
package welmevia.app.dfdown

import javax.swing.JLabel

class WorkerLabelUpdater(private val worker: DownloadWorker) : (JLabel) -> Unit {
	override fun invoke(label: JLabel) {
		label.text = if (!worker.working.value) "" else worker.item.value.file.name
		label.toolTipText = label.text
	}
}
