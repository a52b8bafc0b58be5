package welmevia.app.dfdown

import java.awt.event.WindowEvent
import java.io.File
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AppTest {
    companion object {
        val home = newHome()
    }

    private val app = newApp(Files.createTempDirectory(home.toPath(), "base").toFile())

    private fun DownloadSession.urlPrompt() = frame.label("Enter Download URL:")

    /** Closes the window as its title bar's close box does. */
    private fun DownloadSession.closeBox() = SwingUtilities.invokeAndWait { frame.dispatchEvent(WindowEvent(frame, WindowEvent.WINDOW_CLOSING)) }

    private fun DownloadApp.newFromMenu(): DownloadSession {
        val count = sessions.size
        click(sessions.last().frame.menuItem("New"))
        eventually { sessions.size > count }
        return sessions.last()
    }

    @Test
    fun fileNewOpensAnotherWindowAndClosingOneKeepsTheOther() {
        val first = app.open(null)
        first.urlPrompt()
        assertEquals("Download", first.frame.title)
        val second = app.newFromMenu()
        second.urlPrompt()
        assertTrue(first.frame.isShowing)

        second.closeBox()
        eventually { !second.frame.isDisplayable }
        assertEquals(listOf(first), app.sessions)
        assertTrue(first.frame.isShowing)
    }

    @Test
    fun closingAtTheUrlPromptFreesItsLoader() {
        app.open(null).urlPrompt() // holds one of the three loaders
        repeat(3) { i ->
            val session = app.newFromMenu()
            session.urlPrompt()
            if (i == 0) click(session.frame.button("Close")) else session.closeBox()
            eventually<Boolean> { !session.frame.isDisplayable }
        }
        app.newFromMenu().urlPrompt()
    }

    @Test
    fun systemInfoShowsAppJavaAndOs() {
        val session = app.open(null)
        session.urlPrompt()
        click(session.frame.menuItem("System Info"))
        val dialog = dialogWith { it.startsWith("App:  ") }
        val lines = dialog.find<javax.swing.JTextArea>()!!.text.lines()
        assertEquals("Java:  ${System.getProperty("java.version")} (${System.getProperty("java.vendor")})", lines[1])
        assertTrue(lines[2].startsWith("OS:  ${System.getProperty("os.name")} "))
        dialog.dispose()
    }

    @Test
    fun testModeStepsThroughItsCards() {
        lateinit var test: TestFrame
        SwingUtilities.invokeAndWait { test = TestFrame() }
        val frame = test.frame
        click(frame.button(">"))
        frame.button("1")
        click(frame.button(">|"))
        eventually { frame.find<JTable>() }
        click(frame.button("|<"))
        frame.button("North")

        typeInto(frame.find<JTextField>()!!, "flow")
        click(frame.button("Use"))
        frame.button("2")
        click(frame.button("Show"))
        click(frame.button("Continue"))
        frame.button("1")
        assertTrue(frame.find<JButton> { it.text == "North" } == null)
    }
}
