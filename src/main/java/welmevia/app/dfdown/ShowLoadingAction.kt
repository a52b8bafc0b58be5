/*
 * Switches the session to its loading view and, on the first run only, displays the frame.
 */
package welmevia.app.dfdown

import welmevia.shared.swing.display

class ShowLoadingAction(val load: LoadTask) : () -> Unit {
	override fun invoke() {
		load.session.showLoading()
		if (load.session.firstRun)
			load.session.frame.display()
	}
}
