package welmevia.app.dfdown

import welmevia.shared.collections.extensions.tryGet
import welmevia.shared.data.StringUtil
import welmevia.shared.log.KLog
import welmevia.shared.os.AppInfo
import welmevia.shared.os.OpenUriHandler
import welmevia.shared.os.Os
import java.io.File
import javax.swing.SwingUtilities


fun main(vararg args: String) {



    // handle unit test mode
    if (args.size > 1 && args[args.size-1] == "test") {

        TestFrame()
        return
    }


    // get the app info
    val appInfo = AppInfo.getInstance()

    // display name
    val name = appInfo.displayName ?: "DF Studio Downloader"


    // get the app Id
    val id = appInfo.appId ?: "com.dfstudio.downloader"


    // create the app data dir
    val dataDir = File(Os.getInstance().applicationDataBaseDir, id)

    // The app name is set before the first log line is written.
    KLog.setAppName(id)
    KLog.info("\n")
    KLog.info("Starting up...")

    // create the app
    val app = DownloadApp(dataDir = dataDir, applicationId = id, appName = name)

    Os.getInstance().apply {

        // register a handler for custom url
        this.registerOpenUriHandler(object: OpenUriHandler {
            override fun onOpenUri(uri: String) {
                KLog.info("Handling URI: $uri")

                // The session is created on the Swing event thread, not on the thread that
                // delivered the URI.
                SwingUtilities.invokeLater(object: Runnable {
                    override fun run() {
                        val url = StringUtil.tailFirst(uri, ":")
                        app.newSession(url)
                    }
                })

            }
        })

    }



    val delayTime = 500L
    // This pause lets a URI delivered at launch create its session first. Without it, a default
    // session could open as well.
    Thread.sleep(delayTime)

    // maybe create a default session
    if (app.sessions.isEmpty()) {
        SwingUtilities.invokeLater {
            val url = args.tryGet(0)
            app.newSession(inputUrl = url)
        }
    }
}
