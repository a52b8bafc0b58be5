/*
 * Clears the session's paused flag first, then calls load on the session again.
 */
package welmevia.app.dfdown

import java.awt.event.ActionEvent
import javax.swing.JButton

internal class RetryAction(private val owner: FinishedButtonSetup) : (JButton, ActionEvent) -> Unit {
  override operator fun invoke(button: JButton, event: ActionEvent) {
    owner.session.paused.value = false
    owner.session.load()
  }
}
