/*
 * Shows the current download base on a button: the path's last name as text, and the chooser's
 * icon for that path.
 */
package welmevia.app.dfdown

import java.io.File
import javax.swing.JButton
import javax.swing.JFileChooser

internal class DownloadBaseButtonSetup(val iconSource: JFileChooser, val lineSpacing: Int, val owner: AskLocationDialogBuilder) : (JButton) -> Unit {
  override operator fun invoke(button: JButton) {
    val downloadBase = owner.session.dlContext.downloadBase
    val base = File(downloadBase.value)
    button.text = base.name
    button.icon = iconSource.getIcon(base)
  }
}
