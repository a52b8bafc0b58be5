package welmevia.shared.os

import welmevia.shared.string.extensions.headOrAll

class SwVersion(val value: String) {
    /**
     * The number before the first dot, or the whole value when it has none: "12" and "12.3" both
     * give 12. A value that is not a number gives 0.
     */
    val major: Int get() = value.headOrAll(".").toIntOrNull() ?: 0
}
