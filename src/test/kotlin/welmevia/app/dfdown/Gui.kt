package welmevia.app.dfdown

import java.awt.Component
import java.awt.Container
import java.awt.Frame
import java.io.File
import java.nio.file.Files
import javax.swing.AbstractButton
import javax.swing.JButton
import javax.swing.SwingUtilities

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

fun click(button: AbstractButton) = SwingUtilities.invokeAndWait { button.doClick() }

/** Runs the jar's entry point, PackageKt.main (several files of the package have a main). */
fun startProgram(vararg args: String) {
    Class.forName("welmevia.app.dfdown.PackageKt").getMethod("main", Array<String>::class.java).invoke(null, args)
}
