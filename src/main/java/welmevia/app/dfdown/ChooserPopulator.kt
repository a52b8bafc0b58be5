/*
 * Given the chooser's file-name label, hides the label's container and, on macOS with more than
 * one usable entry in /Volumes, adds buttons for the home folder and each volume, each wired to a
 * VolumeSelectAction.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.JWrapPanel
import welmevia.shared.swing.onClick
import java.awt.Component
import java.io.File
import javax.swing.JButton
import javax.swing.JFileChooser
import javax.swing.JSeparator

internal class ChooserPopulator(private val owner: ChooseLocationAction, val chooser: JFileChooser)
  : (Component) -> Unit {

  override fun invoke(component: Component) {
    component.parent?.let { it.isVisible = false }
    val os = owner.owner.session.context.os
    // On macOS, offer shortcut buttons for the home folder and the mounted volumes
    if (os.isMac) {
      // The !! throws if the label has no grandparent; that grandparent receives the button row
      // and a separator.
      val parent = component.parent?.parent!!
      val files = File("/Volumes").listFiles().toList()
      val volumes = files
        .filter { it.isDirectory && it.name != "MobileBackups" && it.canonicalPath != "/" }
        .toList()
      // One volume or none adds nothing.
      val hasVolumes = volumes.size > 1

      if (hasVolumes) {
        val pn = JWrapPanel.center()
        val files = listOf(File(System.getProperty("user.home"))) + volumes
        for (f in files) {
          val lb = JButton(f.name)
          lb.font = DfSwingConstants.buttonFont
          lb.icon = chooser.getIcon(f)
          with(pn) { +lb.onClick(VolumeSelectAction(f, this@ChooserPopulator, volumes)) }
        }
        parent.add(pn)
        parent.add(JSeparator())
      }
    }
  }
}
