package welmevia.app.dfdown

import java.awt.Component
import java.awt.Container
import java.awt.Frame
import java.awt.Window
import java.awt.event.MouseEvent
import java.io.File
import java.nio.file.Files
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JMenuItem
import javax.swing.JTextArea
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent

/** Waits up to [seconds] for [f] to give a value other than null or false. */
fun <T> eventually(seconds: Int = 20, f: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        val value = f()
        if (value != null && value != false) return value
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $seconds s")
        Thread.sleep(50)
    }
}

/** A fresh user.home, set before the program's first class reads it. */
fun newHome(): File = Files.createTempDirectory("home").toFile().also { System.setProperty("user.home", it.path) }

fun components(root: Component): Sequence<Component> = sequence {
    yield(root)
    if (root is Container) root.components.forEach { yieldAll(components(it)) }
}

fun showingFrames(): List<Frame> = Frame.getFrames().filter { it.isShowing }

inline fun <reified T : Component> Component.find(crossinline test: (T) -> Boolean = { true }): T? =
    components(this).filterIsInstance<T>().firstOrNull { it.isShowing && test(it) }

fun Component.button(text: String): JButton = eventually { find<JButton> { it.text == text } }

/** Clicks on the event thread without waiting: a click may open a modal dialog. */
fun click(button: AbstractButton) = SwingUtilities.invokeLater { button.doClick() }

/** Sends a mouse click to the component's mouse listeners, as a click on a label does. */
fun mouseClick(component: Component) = SwingUtilities.invokeLater {
    val event = MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)
    component.mouseListeners.forEach { it.mouseClicked(event) }
}

fun Component.label(text: String): JLabel = eventually { find<JLabel> { it.text?.trim() == text } }

fun typeInto(field: JTextComponent, text: String) = SwingUtilities.invokeAndWait { field.text = text }

/** Runs the jar's entry point, PackageKt.main (several files of the package have a main). */
fun startProgram(vararg args: String) {
    Class.forName("welmevia.app.dfdown.PackageKt").getMethod("main", Array<String>::class.java).invoke(null, args)
}

fun JFrame.menuItem(text: String): JMenuItem = (0 until jMenuBar.menuCount).map { jMenuBar.getMenu(it) }
    .flatMap { menu -> (0 until menu.itemCount).mapNotNull { menu.getItem(it) } }.first { it.text == text }

/** A showing dialog holding a text area whose text passes [test]. */
fun dialogWith(test: (String) -> Boolean): JDialog = eventually {
    Window.getWindows().filterIsInstance<JDialog>().firstOrNull { dialog -> dialog.find<JTextArea> { test(it.text) } != null }
}
