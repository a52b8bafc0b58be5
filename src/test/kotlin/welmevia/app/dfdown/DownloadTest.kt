package welmevia.app.dfdown

import com.sun.net.httpserver.HttpServer
import java.awt.Window
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.nio.file.Files
import java.util.zip.GZIPOutputStream
import javax.swing.JCheckBox
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DownloadTest {
    companion object {
        val home = newHome()
        val service = Service("--page-size", "4")
    }

    private val base = Files.createTempDirectory(home.toPath(), "base").toFile()
    private val app = newApp(base)

    @Test
    fun downloadsProjectIntoSetupFolders() {
        val project = service.project("Shoot", "Día1/a.jpg" to 3000, "Día1/raw/b.dng" to 5000, "Day2/a.jpg" to 4000)
        val session = app.open("${service.base}/go/im/Shoot")

        // a folder picked in the chooser, then Cancel: the location stays
        click(session.frame.button(base.name))
        val chooser = eventually { Window.getWindows().firstNotNullOfOrNull { it.find<JFileChooser>() } }
        SwingUtilities.invokeAndWait { chooser.selectedFile = home; chooser.cancelSelection() }
        eventually { !chooser.isShowing }
        SwingUtilities.invokeAndWait { }
        assertEquals(base.path, session.dlContext.downloadBase.value)

        session.confirmLocation()
        session.awaitDone()

        assertSameFiles(project, File(base, "Shoot"))
        session.frame.label("Completed: 3")
        session.frame.button("Close")

        // Details: one line per worker
        mouseClick(session.frame.label("Details..."))
        eventually { components(session.frame).count { it is JLabel && it.isShowing && it.text == "Waiting..." } == 4 }

        // the folder button: this OS has no hook to open it, so a dialog shows the path
        click(session.frame.button("Shoot"))
        dialogWith { it == File(base, "Shoot").absolutePath }.dispose()
    }

    @Test
    fun urlFormsDereferenceAndABadOneAsksAgainInRed() {
        service.project("Forms", "x.txt" to 10)
        val manifest = "${service.base}/manifest/Forms.json"
        for (form in listOf(manifest, "${service.base}/go/im/Forms", "${service.base}/pub?key=Forms", "dfsdown:${service.base}/go/im/Forms"))
            assertEquals(URL(manifest).toString(), dereferenceUrl(form).toString(), form)

        val session = app.open("${service.base}/go/im/NoSuchProject")
        session.frame.label("URL Invalid: Enter download URL")
        typeInto(session.frame.find<JTextField>()!!, "dfsdown:${service.base}/pub?key=Forms")
        click(session.frame.button("OK"))
        session.frame.label("Save as:")
    }

    @Test
    fun bigProjectComesInBatches() {
        val project = service.project("Big", *(1..11).map { "S/f$it.bin" to 500 * it }.toTypedArray())
        val session = app.open("${service.base}/manifest/Big.json?sig=a%2Bb%26c")
        session.confirmLocation()
        session.awaitDone()

        assertSameFiles(project, File(base, "Big"))
        assertTrue(service.requests.any { it == "GET /manifest/Big.json?sig=a%2Bb%26c&batchNumber=1" }) // escapes kept
        for (n in 2..3)
            assertTrue(service.requests.any { it.startsWith("GET /manifest/Big.json?page=$n&batchNumber=$n") })
    }

    @Test
    fun fileWithoutLengthLandsAndACompressedErrorIsReported() {
        val bytes = Random.nextBytes(5000)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val url = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange ->
            val (status, body) = when (exchange.requestURI.path) {
                "/Chunks.json" -> 200 to """{"name": "Chunks", "items": [{"name": "S", "items": [{"name": "a.bin", "url": "$url/a.bin"}, {"name": "b.bin", "url": "$url/b.bin"}]}]}""".toByteArray()
                "/a.bin" -> 200 to bytes
                else -> 403 to ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("<Error/>".toByteArray()) } }.toByteArray()
                    .also { exchange.responseHeaders.set("Content-Encoding", "gzip") }
            }
            exchange.sendResponseHeaders(status, 0) // 0: a chunked body with no length
            exchange.responseBody.use { it.write(body) }
        }
        server.start()

        val session = app.open("$url/Chunks.json")
        session.confirmLocation()
        session.awaitDone()
        server.stop(0)

        assertContentEquals(bytes, File(base, "Chunks/S/a.bin").readBytes())
        assertTrue(session.errors().startsWith("b.bin\tHttpException"), session.errors())
    }

    @Test
    fun resumeSkipsSameSizeReplacesOthersAndNumbersNameClashes() {
        val project = service.project("Again", "S1/a.jpg" to 2000, "S1/b.jpg" to 3000, "S2/a.jpg" to 4000)
        val folder = File(base, "Again").apply { mkdirs() }
        val kept = File(folder, "a.jpg").apply { writeBytes(File(project, "S1/a.jpg").readBytes()); setLastModified(1_000_000_000L) }
        File(folder, "b.jpg").writeBytes(ByteArray(10))

        val session = app.open("${service.base}/manifest/Again.json")
        session.frame.label("Save as:")
        click(session.frame.find<JCheckBox>()!!) // setups off: every file lands in the project folder
        session.confirmLocation()

        session.frame.label("Directory already exists")
        click(session.frame.button("Find Unused Name"))
        val name = eventually { session.frame.find<JTextField> { it.text == "Again-2" } }
        typeInto(name, "Again")
        click(session.frame.button("Continue"))
        session.awaitDone()

        assertEquals(1_000_000_000L, kept.lastModified())
        assertContentEquals(File(project, "S1/b.jpg").readBytes(), File(folder, "b.jpg").readBytes())
        assertContentEquals(File(project, "S2/a.jpg").readBytes(), File(folder, "a-2.jpg").readBytes())
    }

    @Test
    fun pauseHoldsTheWorkersAndResumeFinishes() {
        val project = service.project("Slow", *(1..4).map { "S/big$it.bin" to 8_000_000 }.toTypedArray())
        val session = app.open("${service.base}/manifest/Slow.json")
        session.confirmLocation()
        val pause = eventually { session.frame.find<javax.swing.JButton> { it.text == "Pause" } }

        service.signal("STOP")
        click(pause)
        eventually { session.paused.value }
        service.signal("CONT")
        val folder = File(base, "Slow/S")
        Thread.sleep(500)
        val held = folder.listFiles()!!.sumOf { it.length() }
        Thread.sleep(1000)
        assertEquals(held, folder.listFiles()!!.sumOf { it.length() })
        assertTrue(held < 32_000_000)

        click(session.frame.button("Resume"))
        session.awaitDone()
        assertSameFiles(project, File(base, "Slow"))
    }
}
