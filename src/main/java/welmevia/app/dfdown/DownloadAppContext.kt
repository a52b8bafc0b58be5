/*
 * Bundles what sessions share: the config frame, a pool of three threads by default, a daemon
 * timer that does not keep the JVM alive, and class-path resource lookup.
 */
package welmevia.app.dfdown

import welmevia.shared.os.AppInfo
import welmevia.shared.os.Os

import java.net.URL
import java.util.Timer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DownloadAppContext(val config:DfsDownConfigFrame, val threads: ExecutorService = Executors.newFixedThreadPool(3)) {
    val timer = Timer("download-app-timer", true)
    val info = AppInfo.getInstance()
    val os = Os.getInstance()

    fun resource(path:String) : URL? {
        return this::class.java.getResource(path)
    }
}
