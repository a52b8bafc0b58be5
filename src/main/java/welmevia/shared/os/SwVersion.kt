package welmevia.shared.os

import welmevia.shared.string.extensions.head

class SwVersion(val value: String) {
    /**
     * head returns "" when value has no dot, so "12" gives 0 while "12.3" gives 12.
     */
    val major: Int get() = value.head(".").toIntOrNull() ?: 0
}
