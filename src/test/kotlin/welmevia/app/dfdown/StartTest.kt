package welmevia.app.dfdown

import java.io.File
import javax.swing.JTextField
import kotlin.test.Test
import kotlin.test.assertTrue

class StartTest {
    @Test
    fun startOpensSessionWindowWithConfigAndLog() {
        val home = newHome()
        startProgram()
        val frame = eventually { showingFrames().firstOrNull { it.title.contains("Download") } }
        frame.button("OK")
        eventually { frame.find<JTextField>() }
        val dataDir = File(home, "com.dfstudio.downloader")
        assertTrue(File(dataDir, "com.dfstudio.downloader.config").isFile)
        assertTrue(dataDir.listFiles()!!.any { it.name.startsWith("com.dfstudio.downloader-") && it.name.endsWith(".log") })
    }
}
