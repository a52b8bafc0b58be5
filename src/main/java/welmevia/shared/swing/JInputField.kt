/*
 * Text field whose initial text is text.toString(), or empty for null; a non-empty regexp puts a
 * RegexpDocumentFilter on its PlainDocument.
 */
package welmevia.shared.swing

import javax.swing.JTextField
import javax.swing.text.PlainDocument

class JInputField(val text: Any?, val regexp: String, columns: Int = 0): JTextField(
    text?.toString() ?: "",
    columns
) {
    init {
        val document = document as PlainDocument
        if (regexp.length > 0) {
            document.setDocumentFilter(RegexpDocumentFilter(regexp))
            setDocument(document)
        }
    }
}
