/*
 * Opens a directory-only chooser on click, adjusts its panels through the label matchers, and on
 * approval stores the chosen path in the session's download base before repacking the frame.
 */
package welmevia.app.dfdown

import welmevia.shared.kotlin.withNotNull
import welmevia.shared.swing.findFirst
import java.awt.event.ActionEvent
import javax.swing.JButton
import javax.swing.JFileChooser

internal class ChooseLocationAction(private val lineSpacing: Int, val owner: AskLocationDialogBuilder) : (JButton, ActionEvent) -> Unit {
  override operator fun invoke(button: JButton, event: ActionEvent) {
    // A new chooser is built on each click, so the panel edits below touch only this dialog.
    val chooser = JFileChooser()
    chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
    chooser.isAcceptAllFileFilterUsed = false

    val fileLabel = chooser.findFirst(FileLabelMatcher)
    fileLabel.withNotNull(ChooserPopulator(this, chooser))

    val fileFormatLabel = chooser.findFirst(FileFormatLabelMatcher)
    fileFormatLabel.withNotNull(HideParent)

    val result = chooser.showDialog(owner.session.frame, "Select")

    // Only an approved selection replaces the location; Cancel keeps the old one.
    if (result == JFileChooser.APPROVE_OPTION && chooser.selectedFile != null) {
      var file = chooser.selectedFile
      val parent = file.parentFile
      // Collapse a selection whose name repeats its parent's name
      if (parent?.name == file.name) {
        // For example /data/Downloads/Downloads becomes /data/Downloads; a parent with any other
        // name leaves the selection unchanged.
        file = file.parentFile
      }
      val downloadBase = owner.session.dlContext.downloadBase
      downloadBase.value = file.absolutePath
    }
    // Runs after Cancel too, so the frame is repacked whatever the result.
    owner.session.frame.pack()
  }
}
