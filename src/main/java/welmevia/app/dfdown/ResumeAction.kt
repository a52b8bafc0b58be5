/*
 * Clears the session's paused flag, which PauseButtonSetup reads to offer Pause again.
 */
package welmevia.app.dfdown

import java.awt.event.ActionEvent
import javax.swing.JButton

internal class ResumeAction(private val owner: PauseButtonSetup) : (JButton, ActionEvent) -> Unit {
  override operator fun invoke(button: JButton, event: ActionEvent) {
    owner.session.paused.value = false
  }
}
