package welmevia.shared.swing

import welmevia.shared.collections.extensions.tryGet
import welmevia.shared.concurrent.AttemptLock
import welmevia.shared.kotlin.Observable
import welmevia.shared.kotlin.ObservableVal
import welmevia.shared.kotlin.ObservableVar
import welmevia.shared.kotlin.runEvery
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.awt.Frame
import java.awt.Insets
import java.awt.Toolkit
import java.awt.event.ActionEvent
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener
import java.awt.event.WindowListener
import java.util.Timer
import javax.swing.AbstractAction
import javax.swing.AbstractButton
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JProgressBar
import javax.swing.JSlider
import javax.swing.JTextArea
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.SwingWorker
import javax.swing.border.EmptyBorder
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener
import javax.swing.event.ChangeEvent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

//simplify aspects of jswing

/**
 * calls f on the UIThread
 * this will delay updating components
 * @param f action to run on UI thread
 */
fun swingThread(f: () -> Unit) {
    // invokeLater always queues f, even when already on the dispatch thread.
    SwingUtilities.invokeLater { f() }
}

/**
 * performs f in a separate thread
 * @param f action to run in separate thread
 */
inline fun <reified T>swingWork(crossinline f: () -> T){
    // The result of f is discarded. f runs on a worker thread, not the dispatch thread. An
    // exception from f is rethrown on the dispatch thread rather than lost.
    object: SwingWorker<T, Int>(){
        override fun doInBackground(): T = f()
        override fun done() { get() }
    }.execute()
}

/**
 * calls Component.pack() if this component is a Frame
 */
fun <T: Container> T.attemptPack(){
    // Containers that are not frames are left unchanged.
    when(this){
        is Frame -> pack()
    }
}

/**
 * binds the observableVal's value to the frame. calls f on UIThread when prop changes
 * @param prop observableVal bind to
 * @param f action to take when value changes
 */
fun <V> JFrame.bindValue(prop: ObservableVal<V>, f: (JFrame, V, V) -> Unit): JFrame {
    val item = this
    // Old and new values are captured when the change happens and passed to f later on the
    // dispatch thread.
    prop.onChange { old, new -> swingThread { f(item, old, new) } }
    return this
}

/**
 * when any of props change f will be called on the UIThread.
 * @param props observables to watch
 * @param f action to perform on change. will be invoked on the uithread
 */
fun <T: JComponent> T.bindChange(vararg props: Observable<*>, f: T.() -> Unit): T {
    val item = this
    props.forEach { it.onChange { _, _ ->
        swingThread { f(item) }
    } }
    // This runs once immediately on the calling thread so the component reflects the current
    // values. Later calls are queued on the dispatch thread.
    f(item)
    return this
}

/**
 * Seconds become milliseconds as a Long, for example 5 becomes 5000. f is not wrapped in
 * swingThread.
 */
fun <T: JComponent> T.every(timer: Timer, seconds: Int, f: (T) -> Unit): T = timer.runEvery(seconds * 1000L) { f(this) }.let {this}

/**
 * binds an observeable val to the component. on its change f will be invoked from the ui thread
 */
fun <T: JComponent, V> T.bindValue(prop: ObservableVal<V>, f: (T, V, V) -> Unit): T {
    val item = this
    prop.onChange { old, new -> swingThread { f(item, old, new) } }
    return this
}

fun <T: JMenuItem> T.setAction(name: String, key: Char, f: () -> Unit): T {
    val action = object: AbstractAction(name) {
        override fun actionPerformed(e: ActionEvent) { f() }
    }
    // The menu shortcut mask is Ctrl on most platforms and Command on macOS.
    action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().menuShortcutKeyMask))
    this.action = action
    return this
}

fun <T: JMenuItem> T.onAction(keyIntValue: Int, f: T.(ActionEvent) -> Unit): T {
    val item = this
    // keyIntValue is a virtual key code combined with the platform menu shortcut mask.
    accelerator = KeyStroke.getKeyStroke(keyIntValue, Toolkit.getDefaultToolkit().menuShortcutKeyMask)
    addActionListener { f(item, it) }
    return this
}

infix fun <T: AbstractButton> T.onClick(f: T.(ActionEvent) -> Unit): T {
    val item = this
    addActionListener { f(item, it) }
    return this
}

fun <T: AbstractButton>T.setAction(text: String, f: T.(ActionEvent) -> Unit): T {
    val button = this
    action = object: AbstractAction(text) {
        override fun actionPerformed(e: ActionEvent) { f(button, e) }
    }
    return this
}

/**
 * registers an action for change to the component.
 * @param f called whenever an update to the text has occurred
 */
fun <T: JTextComponent> T.onChange(f: (DocumentEvent) -> Unit): T {
    document?.addDocumentListener(object: DocumentListener {
        override fun insertUpdate(e: DocumentEvent) { f(e) }
        override fun removeUpdate(e: DocumentEvent) { f(e) }
        override fun changedUpdate(e: DocumentEvent) { f(e) }
    })
    return this
}

/**
 * listens for button up on the component. also called on double click
 */
fun <T: Component> T.onMouseClick(f: (T) -> Unit): T {
    val panel = this
    addMouseListener(object : MouseListener {
        override fun mouseClicked(e: MouseEvent) { f(panel) }
        override fun mousePressed(e: MouseEvent) = Unit
        override fun mouseReleased(e: MouseEvent) = Unit
        override fun mouseEntered(e: MouseEvent) = Unit
        override fun mouseExited(e: MouseEvent) = Unit
    })
    return this
}

/**
 * responds to a change to the slider
 * @param f function to respond. will be invoked on the dispatch thread (edt)
 */
fun JSlider.onChange(f: JSlider.(ChangeEvent) -> Unit): JSlider {
    val slider = this
    addChangeListener { f(slider, it) }
    return this
}

/**
 * wrapper for onFocusLoss
 * @param f function to call on focus loss. will be invoked on the dispatch thread
 */
fun <T: JComponent> T.onDone(f: T.() -> Unit): T = onFocusLoss(f)

fun <T: JComponent>T.onFocusLoss(f: T.() -> Unit): T {
    addFocusListener(object : FocusListener {
        override fun focusGained(e: FocusEvent) {}
        // f runs on the dispatch thread each time focus is lost.
        override fun focusLost(e: FocusEvent) { this@onFocusLoss.f() }
    })
    return this
}

/**
 * flags this component to be focused when this card becomes showing
 */
fun <T: JComponent>T.focus(): T {
    val component = this
    addAncestorListener(object : AncestorListener {
        // The frame's listener goes when the component is hidden or removed, so showing it again
        // adds no second one.
        var frame: Frame? = null
        val refocus = object: WindowFocusListener {
            override fun windowGainedFocus(e: WindowEvent?) {
                component.requestFocusInWindow()
            }

            override fun windowLostFocus(e: WindowEvent?) {}

        }
        override fun ancestorRemoved(event: AncestorEvent?) { frame?.removeWindowFocusListener(refocus) }
        // Focus is requested when the component is added to a showing hierarchy and again whenever
        // its frame regains focus.
        override fun ancestorAdded(event: AncestorEvent?) {
            component.requestFocusInWindow()
            frame?.removeWindowFocusListener(refocus)
            frame = topLevelAncestor as? Frame
            frame?.addWindowFocusListener(refocus)
        }
        override fun ancestorMoved(event: AncestorEvent) {}
    })
    return this
}

//binds

infix fun <T: JCheckBox> T.bind(v: ObservableVar<Boolean>): T {
    // The checkbox starts from the property's value before any listener is attached.
    this.isSelected = v.value
    val lock = AttemptLock()
    onClick {
        when {
            // A click writes to the property only when the values differ. Both directions share
            // one AttemptLock.
            v.value != isSelected -> lock use { v.value = isSelected }
        }
    }
    bindChange(v) {
        lock use { isSelected = v.value }
    }
    return this
}

/**
 * binds a property to this text component.
 * @param v property to bind
 */
infix fun <T: JTextComponent>T.bind(v: ObservableVar<String>): T {
    // The component starts from the property's value before any listener is attached.
    this.text = v.value
    val lock = AttemptLock()
    onChange {
        when {
            // The property is written only when its value differs from the text. A null text is
            // stored as an empty string.
            v.value != text -> lock use { v.value = this@bind.text ?: "" }
        }
    }

    // This runs on the dispatch thread, and setting text fires the document listener registered
    // above.
    bindChange(v) { lock use { text = v.value } }
    return this
}

infix fun <T: JLabel>T.bind(v: ObservableVar<String>): T {
    bindChange(v) { text = v.value }
    return this
}

/**
 * Values are scaled to a fixed range of 10000 so that non-integer and large numbers fit the bar's
 * int scale. For example, value 3 and max 12 give 3 / 12 * 10000 = 2500.
 */
fun <T: JProgressBar, N: Number>T.bind(value: ObservableVal<N>, max: ObservableVal<N>): T = bindChange(value, max) {
    // bindChange makes its first call on the caller's thread, so this keeps that first update on
    // the dispatch thread as well.
    swingThread {
        val maxNumber = max.value.toFloat()
        val range = 10000
        val v = (value.value.toFloat() / maxNumber * range).toInt()
        // The max is truncated before the test, so any max from 0 up to but not including 1 (such
        // as 0.5) shows an indeterminate bar instead of dividing by it.
        when(maxNumber.toInt()){
            0 -> isIndeterminate = true
            else -> {
                // A max back above 0 ends an indeterminate bar. Maximum is set only when it
                // differs from the range.
                isIndeterminate = false
                if (maximum != range) {
                    maximum = range
                }
                setValue(v)
            }
        }
    }
}

infix fun <T: JProgressBar, N: Number> T.bind(progress: Progress<N>): T = bind(progress.value, progress.max)

/**
 * This is the whole document's text, not just the changed range. An empty document gives "".
 */
val DocumentEvent.text: String get() = document?.getText(0, document?.length ?: 0) ?: ""

/**
 * adds the component to this panel at layout c position
 */
operator fun JPanel.set(c: Any, element: JComponent) = add(element, c)

/**
 * getInsets returns a copy, so the changed insets are set back as an empty border
 */
inline fun <T: JComponent> T.insets(f: Insets.() -> Unit): T {
    val insets = getInsets()
    f(insets)
    border = EmptyBorder(insets)
    return this
}

/**
 * changes the preferred size of this component to this * factor on the x axis
 * useful if using GridBagLayout and do not want the object to expand
 * @param factor multiple to set preferred with of component
 */
fun <T: JComponent> T.adjustWidth(factor: Float): T {
    val dim = preferredSize
    // Only the width is scaled. For example, 100x20 with factor 1.5 becomes 150x20. Storing it
    // back fixes the preferred size.
    dim.setSize(dim.getWidth() * factor, dim.getHeight())
    preferredSize = dim
    return this
}

/**
 * changes the preferred size of this component to this * factor on the y axis
 * useful if using GridBagLayout and do not want the object to expand
 * @param factor multiple to set preferred height ofcomponent
 */
fun <T: JComponent> T.adjustHeight(factor: Float): T {
    val dim = preferredSize
    dim.setSize(dim.getWidth(), dim.getHeight() * factor)
    preferredSize = dim
    return this
}

fun <T: JComponent> T.setPadding(padding: Int): T = setPadding(padding, padding, padding, padding)
fun <T: JComponent> T.setPadding(top: Int, left: Int, bottom: Int, right: Int): T {
    border = BorderFactory.createEmptyBorder(top, left, bottom, right)
    return this
}

fun <T: JComponent>T.padding(f: Insets.() -> Unit): T {
    // Sides not set by f stay 0.
    val insets = Insets(0, 0, 0, 0)
    f(insets)
    border = EmptyBorder(insets)
    return this
}

/**
 * returns first in this component given
 */
fun <T: JComponent>T.findFirst(predicate: (Component) -> Boolean): Component? {
    // This is a depth-first search in which each child is tested before its own children. Only
    // JComponent children are descended into.
    components.forEach {
        when {
            predicate(it) -> return it
            it is JComponent -> it.findFirst(predicate)?.let { return it }
        }
    }
    return null
}

/**
 * returns first parent in this component given
 */
fun <T: Component>T.findParent(predicate: (Component) -> Boolean): Component? {
    // The search starts at the parent and never tests this component itself.
    val comp = parent ?: return null
    return when {
        predicate(comp) -> comp
        else -> comp.findParent(predicate)
    }
}

fun JCardPanel.showMessage(title: String, message: String, button: String): String = JDialogCard(this, title).apply {
    body = message
    options = arrayOf(button)
}.promptAndWait()
fun JCardPanel.showDialog(title: String, f: (JDialogCard).() -> Unit): String = JDialogCard(this, title).apply(f).promptAndWait()

/**
 * finds the ancestor frame and returns that, otherwise returns null
 */
fun <T: Component> T.getJFrame(): JFrame? = when(parent){
    is JFrame -> parent as JFrame
    is Component -> parent.getJFrame()
    else -> null
}

fun JFrame.onCloseExit(): JFrame {
    defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    return this
}

fun JFrame.onClose(f: (() -> Unit)) {
    // The window no longer closes by itself. f decides whether to hide, dispose or exit.
    defaultCloseOperation = JFrame.DO_NOTHING_ON_CLOSE
    addWindowListener(object : WindowListener {
        override fun windowOpened(e: WindowEvent?) = Unit
        override fun windowClosing(e: WindowEvent) = f()
        override fun windowClosed(e: WindowEvent?) = Unit
        override fun windowIconified(e: WindowEvent) = Unit
        override fun windowDeiconified(e: WindowEvent) = Unit
        override fun windowActivated(e: WindowEvent) = Unit
        override fun windowDeactivated(e: WindowEvent) = Unit
    })
}

var JFrame.menu: JMenuBar? get() = jMenuBar
    set(value) {
        jMenuBar = value
    }

/**
 * sets the component to be rendered with layout c
 */
operator fun JFrame.set(c: Any, component: JComponent) {
    rootPane.contentPane?.add(component, c)
}

/**
 * returns or sets the current root container of this frame
 */
var JFrame.root: JComponent?
    get() = rootPane?.contentPane?.components?.tryGet(0) as JComponent?
    set(value) {
        // A null value throws here. The old root is removed first, so the getter finds the new one.
        root?.let { rootPane.contentPane?.remove(it) }
        rootPane.contentPane?.add(value!!, BorderLayout.CENTER)
    }

/**
 * displays a information message dialog
 */
fun JFrame.popInfo(title: String, message: String) = popMessage(title, message)
/**
 * The default JOptionPane.PLAIN_MESSAGE shows no icon.
 */
fun JFrame.popMessage(title: String, message: String, messageType: Int = JOptionPane.PLAIN_MESSAGE) {
    // A non-editable, transparent, borderless text area keeps the message's line breaks while
    // reading like a label.
    val label = JTextArea(message)
    label.isEditable = false
    label.isOpaque = false
    label.border = null
    // Placing the caret at 0 keeps a long message scrolled to its start.
    label.caretPosition = 0
    JOptionPane.showMessageDialog(this, label, title, messageType)
}

fun JFrame.display() {
    isVisible = true
    pack()
}

infix fun <T: JComponent>T.build(f: JSwingBuilder<T>.() -> Unit): T {
    f(JSwingBuilder(this))
    return this
}

/**
 * assumes that this component is in a JCardPanel. if this is not the case this method does nothing
 */
fun JComponent.showThisCard() {
    (parent as? JCardPanel)?.showCard(this)
}

/**
 * show the card specified by name. does nothing if name cannot be found
 * @param name reference of the card in this map
 */
fun Map<String, JComponent>.showCard(name: String) { get(name)?.showThisCard() }
