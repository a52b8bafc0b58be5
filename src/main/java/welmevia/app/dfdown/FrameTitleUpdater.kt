/*
 * Change handler that titles a frame with the new value in quotes, then fixed text.
 */
package welmevia.app.dfdown

import javax.swing.JFrame

class FrameTitleUpdater(val staticText: String) : (JFrame, String, String) -> Unit {
	override fun invoke(frame: JFrame, old: String, new: String) {
		frame.title = "\"$new\" $staticText"
	}
}
