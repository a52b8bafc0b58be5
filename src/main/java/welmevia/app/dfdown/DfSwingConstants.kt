/*
 * Shared Swing styling taken from the current look-and-feel: a fresh JLabel's font, variants of
 * it, and the platform folder icon.
 */
package welmevia.app.dfdown

import java.awt.Color
import java.awt.Font
import java.awt.font.TextAttribute

import javax.swing.JLabel
import javax.swing.UIManager

object DfSwingConstants {

	val labelFont =
			JLabel().font
	/**
	 * Bold and kerned, 2.5 points above the label size, so a 12-point label font gives 14.5.
	 */
	val bigLabelFont =
			labelFont.deriveFont(
					hashMapOf(
							TextAttribute.SIZE to (labelFont.size + 2.5),
							TextAttribute.WEIGHT to TextAttribute.WEIGHT_BOLD,
							TextAttribute.KERNING to TextAttribute.KERNING_ON,
							TextAttribute.TRACKING to 0,
							TextAttribute.FOREGROUND to Color(0x323232)
					))
	val buttonFont =
			Font(labelFont.name, Font.PLAIN, labelFont.size)
	val folderIcon =
			UIManager.getIcon("FileView.directoryIcon")
}
