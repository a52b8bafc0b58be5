/*
 * Shows a prompt as a card inside a JCardPanel, with a black title bar, the body in the middle and
 * one button per option at the bottom. Clicking a button stores its label in the given Var and
 * switches back to the card that was current when this card was built. promptAndWait returns what
 * BlockingVar.waitForValue yields once a button has set it, while prompt() shows the card and
 * drops the answer.
 */
package welmevia.shared.swing

import welmevia.shared.concurrent.BlockingVar
import welmevia.shared.kotlin.SimpleValue
import welmevia.shared.kotlin.Var
import welmevia.shared.log.KLog

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font

import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class JDialogCard(val container: JCardPanel, val title: String): JPanel(BorderLayout()) {
    var body: Any? = null
    /**
     * Must be set before prompt runs, because prompt reads it with !!; assigning null throws
     * NullPointerException in the setter.
     */
    var options: Array<String>? = null
        set(value) {
            field = value!!
        }
    /**
     * Every JDialogCard registers itself in its container under this same name.
     */
    val CARD_NAME = "input"
    /**
     * Read while the object is being built, before the init block registers this card, so it holds
     * the card that was current at creation time, not at prompt time.
     */
    val CARD_BACK = container.currentId

    init {
        container.set(CARD_NAME, this);
    }

    fun prompt(result: Var<String>): Unit {
        KLog.info("Prompting...");
        swingThread {
            // Throws inside the block if body was never set.
            val body_ = body!!
            // With an empty title, no header bar is added.
            if (title.length > 0) {
                set(BorderLayout.NORTH, JFlowPanel.center().apply {
                    background = Color.BLACK
                    +JLabel(title).apply {
                        foreground = Color.WHITE
                        font = font.deriveFont(Font.BOLD)
                    }
                })
            }
            set(BorderLayout.CENTER, JBorderPanel().apply {
                // A component is shown as it is; any other value becomes its toString text in a
                // selectable label with padding 15, e.g. an Int 42 shows as "42".
                when(body_) {
                    is JComponent -> center = body_
                    else -> center = JLabelSelectable(body_.toString()).apply { padding = 15 }
                }
            })
            set(BorderLayout.SOUTH, JFlowPanel.center().apply {
                padding {
                    left = 15; right = 15; bottom = 10;
                }
                var first = true;
                for (opt in options!!) {
                    +JButton(opt).onClick {
                        // The clicked label is stored before the card is switched back.
                        result.value = opt
                        // Go back to the card shown before the prompt, or to the first card
                        if (CARD_BACK != null && CARD_BACK != CARD_NAME) {
                            container.showCard(CARD_BACK)
                        } else {
                            container.showFirst()
                        }
                        container.revalidate();
                        container.topLevelAncestor.attemptPack()
                    }.apply {
                        // The first option's button becomes the root pane's default button, so
                        // Enter picks it; for ["Ok", "Cancel"], Enter chooses "Ok".
                        if (first) {
                            container.getRootPane()?.setDefaultButton(this)
                            first = false
                        }
                    }
                }
            })

            // The input card is shown only after all regions are filled, and then the top-level
            // window is passed to attemptPack.
            container.showCard(CARD_NAME)
            container.revalidate()
            container.topLevelAncestor.attemptPack()
        }
    }

    fun promptAndWait(): String {
        // Starts as an empty string; a button handler in prompt sets the chosen label, and the
        // result of waitForValue is returned.
        val result = BlockingVar<String>("");
        prompt(result)
        return result.waitForValue()
    }

    /**
     * The chosen label goes into a throwaway SimpleValue, so callers get no answer.
     */
    public fun prompt(): Unit {
        prompt(SimpleValue<String>(""));
    }

}
