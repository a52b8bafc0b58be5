/*
 * Button handler that closes the session of the FinishedButtonSetup that created it.
 */
package welmevia.app.dfdown

import java.awt.event.ActionEvent
import javax.swing.JButton

internal class CloseAction(private val owner: FinishedButtonSetup) : (JButton, ActionEvent) -> Unit {
  override operator fun invoke(button: JButton, event: ActionEvent) {
    owner.session.close()
  }
}
