/*
 * Sets up the button from the session's paused flag: Resume with a ResumeAction when paused,
 * otherwise Pause with a PauseAction.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.setAction
import javax.swing.JButton

internal class PauseButtonSetup(val session: DownloadSession) : (JButton) -> Unit {
  override operator fun invoke(button: JButton) {
    if (session.paused.value) {
      button.setAction("Resume", ResumeAction(this))
    }
    else {
      button.setAction("Pause",  PauseAction(this))
    }
  }
}
