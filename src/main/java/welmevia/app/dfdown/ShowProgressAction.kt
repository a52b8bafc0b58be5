/*
 * Switches the session to its progress view; LoadTask runs it through swingThread.
 */
package welmevia.app.dfdown

class ShowProgressAction(val load: LoadTask) : () -> Unit {
	override fun invoke() {
		load.session.showProgress()
	}
}
