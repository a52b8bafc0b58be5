/*
 * Runs one load of a download session, posting UI changes through swingThread. It shows the
 * loading view, checks the version, asks for a URL, downloads the JSON manifest, takes the project
 * name and file count from it, settles the target folder and then parses the manifest into the
 * queue. Errors are logged and rethrown.
 */
package welmevia.app.dfdown

import welmevia.shared.log.KLog
import welmevia.shared.os.Os
import welmevia.shared.swing.swingThread

import java.io.File

class LoadTask(val session: DownloadSession) : Runnable {
	override fun run() {
		session.loaded.value = false
		swingThread(ShowLoadingAction(this))

		session.tracker.resetCounters()

		session.checkVersion()

		// Ask
		val url = session.askUrl()

		// Download JSON
		val jsonFile = try {
			session.queue.downloadInitialUrl(url)
		} catch (ex: Exception) {
			KLog.warn("Error Downloading JSON ex:$ex")
			throw ex
		}
		// Prepare
		try {

			session.dlContext.projectName.value = jsonFile.validateAndExtractName()
			session.tracker.setFileCountFromManifest(jsonFile.extractTotalFileCount())

			val downloadLocation = File(session.dlContext.downloadBase.value)
			// A saved base that no longer exists falls back to the platform download directory
			// before the location dialog opens.
			if (!downloadLocation.exists()) {
				session.dlContext.downloadBase.value = Os.getInstance().downloadDir.absolutePath
			}

			if (session.firstRun) {
				session.askLocation()
			}

			with(session.dlContext.projectFolder) {
				// Returns without asking if the folder was just created, or on any later run; on a
				// first run where the folder exists or mkdirs fails, the reuse dialog opens.
				if (!exists() && mkdirs() || !session.firstRun) return@with
				session.askReuse() // The user may change the folder, also the name...
				session.dlContext.projectFolder.mkdirs()
			}

			swingThread(ShowProgressAction(this))

			// Parse
			session.queue.parseJson(jsonFile)

			session.paused.value = false

			session.loaded.value = true
		} catch (ex: Exception) {
			KLog.warn("Error Parsing JSON ex: $ex")
			throw ex

		}
		// Only reached on success, so a failed first load asks for the location again.
		session.firstRun = false
	}
}
