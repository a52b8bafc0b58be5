/*
 * Sets the finish button once the run is done: Close when no download failed, Retry otherwise;
 * before that the button is left unchanged.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.setAction
import javax.swing.JButton

internal class FinishedButtonSetup(val session: DownloadSession) : (JButton) -> Unit  {
  override operator fun invoke(button: JButton) {
    if (session.runDone.value) {
      val failedCount = session.tracker.failedCount.value
      if (failedCount == 0) {
        button.setAction("Close", CloseAction(this))
      }
      else {
        button.setAction("Retry", RetryAction(this))
      }
    }
  }
}
