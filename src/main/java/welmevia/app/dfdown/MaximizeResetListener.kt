/*
 * Undoes maximizing: when the frame becomes fully maximized it is set back to normal and packed to
 * its preferred size.
 */
package welmevia.app.dfdown

import java.awt.Frame
import java.awt.event.WindowEvent
import java.awt.event.WindowStateListener

import javax.swing.JFrame

class MaximizeResetListener(val frame: JFrame) : WindowStateListener {
	override fun windowStateChanged(event: WindowEvent?) {
		if (event != null && event.newState == Frame.MAXIMIZED_BOTH) {
			frame.extendedState = Frame.NORMAL
			frame.pack()
		}
	}
}
