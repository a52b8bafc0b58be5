package welmevia.app.dfdown

import java.io.File
import java.nio.file.Files
import javax.swing.JSlider
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals

class OptionsTest {
    companion object {
        val home = newHome()
    }

    private fun workerThreads() = Thread.getAllStackTraces().keys.count { it.name.startsWith("worker-") }

    @Test
    fun optionsAreSavedAndReadBackAndUsedByNewSessions() {
        val base = Files.createTempDirectory(home.toPath(), "base").toFile()
        val app = newApp(base)
        val first = app.open(null)
        first.frame.label("Enter Download URL:")
        click(first.frame.menuItem("Options"))
        val options = app.config.frame
        SwingUtilities.invokeAndWait { options.find<JSlider>()!!.value = 2 }
        typeInto(options.find<JTextField>()!!, "127.0.0.1:3128")
        click(options.button("Save"))
        eventually { !options.isShowing }

        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"))
        assertEquals("3128", System.getProperty("http.proxyPort"))
        val before = workerThreads()
        app.open(null)
        assertEquals(2, workerThreads() - before)
        val chosen = File(base, "chosen-día").apply { mkdirs() }
        first.dlContext.downloadBase.value = chosen.path // as the location dialog's folder chooser does

        val next = DownloadApp(File(base, "data"), "test", "Test").config
        eventually { components(next.frame).filterIsInstance<JSlider>().single().value == 2 }
        assertEquals("127.0.0.1:3128", next.proxyHostPort.value)
        assertEquals(chosen.path, next.downloadLocation.value)
    }

    @Test
    fun badProxyPortGivesThePopupAndTheProgramStillStarts() {
        val dataDir = File(home, "com.dfstudio.downloader").apply { mkdirs() }
        File(dataDir, "com.dfstudio.downloader.config").writeText("proxy-hostport=host\\:abc\n")
        thread { startProgram() }
        val popup = dialogWith { it == "Unable to set proxy, invalid format" }
        click(popup.button("OK"))
        eventually { showingFrames().firstOrNull { it.title.contains("Download") } }.label("Enter Download URL:")
    }
}
