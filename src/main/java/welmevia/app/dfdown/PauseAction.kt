/*
 * Sets the session's paused flag, which PauseButtonSetup reads to offer Resume instead.
 */
package welmevia.app.dfdown

import java.awt.event.ActionEvent
import javax.swing.JButton

internal class PauseAction(private val owner: PauseButtonSetup) : (JButton, ActionEvent) -> Unit {
  override operator fun invoke(button: JButton, event: ActionEvent) {
    owner.session.paused.value = true
  }
}
