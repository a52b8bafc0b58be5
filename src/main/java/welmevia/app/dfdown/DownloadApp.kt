/*
 * Owns the download sessions of one application run. It creates numbered sessions from the menu
 * and exits the process once the last session closes.
 */
package welmevia.app.dfdown

import java.io.File
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

class DownloadApp(val dataDir:File, val applicationId:String, val appName:String) {
    val idSeq = AtomicInteger(0)
    /**
     * This is declared before config because config is built with this menu. The options lambda
     * reads config only when clicked, after construction has finished.
     */
    val appMenu: DfsDownMenu =
        DfsDownMenu(appName).apply {
            onShowOptions = { config.show() }
            onNewDownloader = { newSession(null) }
        }

    val config = DfsDownConfigFrame(dataDir, applicationId, appName, appMenu)
    val context = DownloadAppContext(config)
    val sessions = LinkedList<DownloadSession>()

    fun newSession(inputUrl:String?) {
        // Ids start at 1 and are not reused, so closeSession can match sessions by id.
        val id = idSeq.incrementAndGet()
        val session = DownloadSession(id, context, inputUrl, appMenu) { sess ->
            closeSession(sess)
        }

        sessions.add(session)
        session.load()
    }

    fun closeSession(session:DownloadSession) {
        sessions.removeAll { it.id == session.id }

        // exit once the last session window is closed
        if (sessions.isEmpty()) {
            System.exit(0)
        }
    }
}
