/*
 * Points the chooser at the clicked volume or home folder, then calls attemptPack on the chooser.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.attemptPack
import java.awt.event.ActionEvent
import java.io.File
import javax.swing.JButton

internal class VolumeSelectAction(val volume: File, private val owner: ChooserPopulator, val files: List<File>) : (JButton, ActionEvent) -> Unit {
  override operator fun invoke(button: JButton, event: ActionEvent) {
    owner.chooser.currentDirectory = volume
    owner.chooser.attemptPack()
  }
}
