/*
 * Collects icon type, title, body and button labels, then show opens an option dialog and returns
 * the label of the pressed button.
 */
package welmevia.shared.swing

import java.awt.Component

import javax.swing.JOptionPane

/**
 * Nice interface for showOptionDialog
 */

class JOptionPaneBuilder(val owner: Component) {
    /**
     * JOptionPane.PLAIN_MESSAGE shows no icon.
     */
    var badge = JOptionPane.PLAIN_MESSAGE;
    var title = "";
    var body: Any = "";
    /**
     * The first label is the dialog's initial choice; with an empty array, show throws on
     * options[0].
     */
    var options = arrayOf("Ok","Cancel");

    fun badgeInfo(): JOptionPaneBuilder {
        badge = JOptionPane.INFORMATION_MESSAGE;
        return this;
    }

    fun badgeError(): JOptionPaneBuilder {
        badge = JOptionPane.ERROR_MESSAGE;
        return this;
    }

    fun badgeQuestion(): JOptionPaneBuilder {
        badge = JOptionPane.QUESTION_MESSAGE;
        return this;
    }

    fun setTitle(title: String): JOptionPaneBuilder {
        this.title = title;
        return this;
    }

    fun show(): String? {
        val result = JOptionPane.showOptionDialog(
            owner,
            body,
            title,
            JOptionPane.DEFAULT_OPTION,
            badge,
            null,
            options,
            options[0]
        );
        // showOptionDialog returns the chosen option's index, or -1 when the dialog is closed,
        // which gives null; picking "Cancel" gives index 1 and so "Cancel".
        return if (result >= 0) options[result] else null;
    }
}
