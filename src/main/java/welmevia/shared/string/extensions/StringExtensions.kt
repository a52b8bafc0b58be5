/*
 * Pulls the part before or after the first or last occurrence of a token, fills arrays from a
 * split and raises a string's first letter to upper case. The head and tail helpers return an
 * empty string when the token is absent, and the OrAll variants then fall back to the whole string
 * through or. A regex helper passes the capture groups to a callback.
 */
package welmevia.shared.string.extensions

import java.util.regex.Pattern

/**
 * An empty receiver returns at once and leaves arr untouched; otherwise the number of pieces must
 * equal arr.size, so "a,b" with "," fills a two-slot array and throws for a three-slot one.
 */
fun String.splitInto(separator: String, arr: Array<String>) {
    if (length == 0)
        return
    val values = split(separator)
    if (values.size != arr.size)
        throw IllegalArgumentException("\"$this\".split(\"$separator\") does not split into correct number of elements for array")
    for (i in arr.indices)
        arr[i] = values[i]
}

fun String.head(token: String): String {
    val indexOf = indexOf(token)
    return if (indexOf < 0) "" else substring(0, indexOf)
}

/**
 * Because or trims, "12.3" gives "12", and "12" has no dot, so head is empty and the whole "12"
 * comes back trimmed.
 */
fun String.headOrAll(token: String): String {
    return head(token) or this
}

fun String.headLast(token: String): String {
    val indexOf = lastIndexOf(token)
    return if (indexOf < 0) "" else substring(0, indexOf)
}

fun String.tail(token: String): String {
    val indexOf = indexOf(token)
    return if (indexOf < 0) "" else substring(indexOf + token.length)
}

fun String.tailLast(token: String): String {
    val indexOf = lastIndexOf(token)
    return if (indexOf < 0) "" else substring(indexOf + token.length)
}

fun String.tailOrAll(token: String): String {
    return tail(token) or this
}

fun String.toUpperCaseFirst(): String {
    if (this.length == 0)
        return this
    if (this[0].isUpperCase())
        return this
    if (this.length == 1)
        return this.toUpperCase()
    return substring(0, 1).toUpperCase() + substring(1)
}

/**
 * Null, empty or whitespace-only input falls back to alt unchanged; any other value comes back
 * trimmed.
 */
infix fun String?.or(alt: String): String {
    return if (this == null || this.trim().isEmpty()) alt else trim()
}

fun String.toBuilder(): StringBuilder {
    return StringBuilder(this)
}

inline fun Pattern.matches(test: String, onMatch: (Array<String?>) -> Unit = {}): Boolean {
    val matcher = this.matcher(test)
    return if (matcher.matches()) {
        // Entry 0 is the whole match and the capture groups follow, so the array holds
        // groupCount() + 1 entries. A group that took no part in the match is null.
        onMatch(Array<String?>(matcher.groupCount() + 1) { i -> matcher.group(i) })
        true
    } else
        false
}
