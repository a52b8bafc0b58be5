/*
 * Appends timestamped, leveled lines to one log file per day, named from prefix and the compact
 * date, under path. setAppName switches path to an app-named subdirectory and sets the prefix. log
 * holds the object lock while it writes, reopens the file in append mode when the name changes and
 * flushes after each line. listLogs returns files that match the prefix and the .log suffix.
 */
package welmevia.shared.log

import welmevia.shared.date.toStringDateCompact
import welmevia.shared.date.toStringDateTimeMills
import welmevia.shared.os.Os

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

object KLog {

    var prefix = "app"

    var path: File = Os.getInstance().getApplicationDataBaseDir()

    private var file: File? = null
    private var writer: BufferedWriter? = null
    private var lineBreak = System.getProperty("line.separator") ?: "\n"

    fun setAppName(appname: String) {
        prefix = appname

        val nested = File(path, appname)

        // If mkdir fails, or a plain file already uses that name, path stays at its current
        // directory while prefix still changes.
        if (!nested.exists()) {
            if (nested.mkdir()) {
                path = nested
            }
        } else if (nested.isDirectory) {
            path = nested
        }
    }

    fun log(level: String, message: String) {
        synchronized(this) {
            val now = java.util.Date()
            val fileName = prefix + '-' + now.toStringDateCompact() + ".log"

            // One log file per day: reopen the writer when the date changes
            if (file == null || file!!.name != fileName) {
                // Closes the previous day's writer before replacing it, so its handle and buffer
                // are released.
                if (writer != null) {
                    writer!!.close()
                }

                file = File(path, fileName)
                writer = BufferedWriter(FileWriter(file!!, true))
            }

            val threadName = Thread.currentThread().name

            // Each line is the timestamp, the level, the thread name in brackets and then the
            // message.
            writer?.append(now.toStringDateTimeMills() + ' ' + level +
                    " [" + threadName + "] " + message + lineBreak)?.flush()
        }
    }

    @JvmStatic
    fun info(message: String) {
        log("INFO", message)
    }

    @JvmStatic
    fun warn(message: String) {
        log("WARN", message)
    }

    @JvmStatic
    fun error(message: String) {
        log("ERROR", message)
    }

    fun listLogs(): List<File> = path.listFiles { it -> it.name.startsWith(prefix) && it.name.endsWith(".log") }.toCollection(java.util.ArrayList<File>())
}
