/*
 * Builds the Swing menu bar with a File menu and a Help menu, and shows a system information
 * popup. The File items do no work themselves: they call the onNewDownloader and onShowOptions
 * properties, which an owner assigns. The Help items open the log file, open a website, or collect
 * app, Java and OS details into a popup attached to the menu's frame.
 */
package welmevia.app.dfdown

import welmevia.shared.log.KLog
import welmevia.shared.os.AppInfo
import welmevia.shared.os.Os
import welmevia.shared.swing.build
import welmevia.shared.swing.getJFrame
import welmevia.shared.swing.onAction
import welmevia.shared.swing.onClick
import welmevia.shared.swing.popInfo

import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JSeparator

class DfsDownMenu(val appName:String) {
    val os = Os.getInstance()

    /**
     * Each handler reads this property when its item is clicked, not when toMenu runs, so
     * assigning it after the menu is built still takes effect.
     */
    var onShowOptions:  () -> Unit = {}
    var onNewDownloader: () -> Unit = { }

    fun toMenu() : JMenuBar {
        val menu = JMenuBar()
        menu build {
            +(
                (JMenu("File") build  {
                    +(JMenuItem("New").onAction('N'.code) {
                        onNewDownloader()
                    })
                    +JSeparator()
                    // macOS gets a Preferences item with the comma key code and other systems get
                    // an Options item with O. Both call the same options callback.
                    if (os.isMac) {
                        +(JMenuItem("Preferences").onAction(','.code) {
                            onShowOptions()
                        })
                    } else {
                        +(JMenuItem("Options").onAction('O'.code) {
                            onShowOptions()
                        })
                    }
                })
            )
            +(
                (JMenu("Help") build {
                    +(JMenuItem("System Info") onClick {
                        showSystemInfo(menu)
                    })
                    +(JMenuItem("Show Logs") onClick {
                        os.openFile(KLog.path)
                    })
                    +(JMenuItem("Feedback & Support Website") onClick {
                        os.open("""http://feedback.appvendor.example""")
                    })
                })
            )
        }
        return menu
    }

    fun showSystemInfo(menu:JMenuBar) {
        val appInfo = AppInfo.getInstance()
        val beta = if (appInfo.isBeta) "-BETA" else ""
        // An empty revision also drops the beta marker. Revision 123 on a beta build gives "
        // (123-BETA)".
        val revision = if (appInfo.revision.length > 0) " (${appInfo.revision}$beta)" else ""

        val info = StringBuilder().apply {
            append("App:  ${appInfo.version}$revision, ${appInfo.buildDate}\n")
            append("Java:  ${appInfo.javaInfo}\n")
            append("OS:  ${os.osInfo}\n")
        }.toString()

        // If the menu bar has no enclosing frame, no popup is shown.
        menu.getJFrame()?.let { frame ->
            frame.popInfo("System Info", info)
        }
    }


}
