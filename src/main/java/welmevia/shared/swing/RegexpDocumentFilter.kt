/*
 * Checks each insert, replace or remove against a regular expression by first applying it to a
 * copy of the whole document text; only a matching result reaches the default DocumentFilter
 * handling, and a failing edit is dropped without notice.
 */
package welmevia.shared.swing

import welmevia.shared.kotlin.or
import welmevia.shared.string.extensions.matches
import welmevia.shared.string.extensions.toBuilder

import java.util.regex.Pattern

import javax.swing.text.AttributeSet
import javax.swing.text.DocumentFilter

// Lets an edit through only if the resulting document text matches the pattern
class RegexpDocumentFilter(val regexp : String) : DocumentFilter() {

    /**
     * Compiled once at construction, so a malformed regexp fails when the filter is created, not
     * on the first edit.
     */
    val pattern = Pattern.compile(regexp)

    override fun insertString(fb : DocumentFilter.FilterBypass, offset: Int, input: String, attr: AttributeSet?){
        val text = (fb.document?.getText(0, fb.document?.length ?: 0)).or("").toBuilder()
        text.insert(offset, input)
        if(pattern.matches(text.toString())){
            super.insertString(fb, offset, input, attr)
        }
    }

    override fun replace(fb: DocumentFilter.FilterBypass, offset: Int, length: Int, input: String, attrs: AttributeSet?) {
        val text = (fb.document?.getText(0, fb.document?.length ?: 0)).or("").toBuilder()
        // Example: document "abcd", offset 1, length 2, input "X" gives "aXd" to test.
        text.replace(offset, offset + length, input)
        if(pattern.matches(text.toString())){
            super.replace(fb, offset, length, input, attrs)
        }
    }

    override fun remove(fb: DocumentFilter.FilterBypass, offset: Int, length: Int) {
        val text = (fb.document?.getText(0, fb.document?.length ?: 0)).or("").toBuilder()
        text.delete(offset, offset + length)
        if(pattern.matches(text.toString())){
            super.remove(fb, offset, length)
        }
    }
}
