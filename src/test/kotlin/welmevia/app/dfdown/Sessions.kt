package welmevia.app.dfdown

import java.io.File
import java.nio.file.Files
import java.util.Collections
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import kotlin.random.Random

/**
 * The download service stand-in, started as the README says: java stubs/DownloadService.java.
 * It serves the projects made under [root]; [requests] holds every request line it printed.
 */
class Service(vararg options: String) {
    val root: File = Files.createTempDirectory("served").toFile()
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
        "stubs/DownloadService.java", root.path, "0", *options).redirectErrorStream(true).start()
    val base: String

    init {
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        base = output.readLine().substringAfter(" on ").trimEnd('/')
        Thread { output.forEachLine { requests.add(it) } }.apply { isDaemon = true }.start()
    }

    /** A project folder [key] holding each file path with that many random bytes. */
    fun project(key: String, vararg files: Pair<String, Int>): File = File(root, key).also { project ->
        for ((path, size) in files)
            File(project, path).apply { parentFile.mkdirs() }.writeBytes(Random.nextBytes(size))
    }

    fun fileRequests(path: String) = requests.count { it.startsWith("GET /files/$path") }

    /** Stops or continues the server process (SIGSTOP / SIGCONT). */
    fun signal(name: String) {
        ProcessBuilder("kill", "-$name", process.pid().toString()).start().waitFor()
    }
}

/** An app as main builds it, whose sessions download into [base]. */
fun newApp(base: File): DownloadApp =
    DownloadApp(File(base, "data"), "test", "Test").apply { config.downloadLocation.value = base.path }

fun DownloadApp.open(url: String?): DownloadSession {
    SwingUtilities.invokeAndWait { newSession(url) }
    return sessions.last()
}

/** Waits for the location dialog and answers it with OK. */
fun DownloadSession.confirmLocation() {
    frame.label("Save as:")
    click(frame.button("OK"))
}

fun DownloadSession.awaitDone() { eventually(60) { runDone.value } }

/** The Errors card's text: each failed file's name, a tab and its error. */
fun DownloadSession.errors(): String = eventually { frame.find<JTextArea> { it.text.isNotEmpty() } }.text

fun assertSameFiles(project: File, downloaded: File) = project.walk().filter { it.isFile }.forEach {
    kotlin.test.assertContentEquals(it.readBytes(), File(downloaded, it.relativeTo(project).path).readBytes(), it.path)
}
