/*
 * Null-returning index lookups, a separator join, a linear position search, and putIn, which
 * stores the receiver in a map and returns it.
 */
package welmevia.shared.collections.extensions

fun <K, T> T.putIn(map: MutableMap<K, T>, key: K): T {
    map[key] = this
    return this
}

/**
 * Gives null instead of throwing for an index below 0 or at or past size, e.g. index 3 on a size-3
 * array.
 */
operator fun <T> Array<T>.invoke(index: Int): T? {
    return if (index in 0 until size) this[index] else null
}

inline fun <T> Array<T>.tryGet(index: Int): T? {
    return invoke(index)
}

inline fun <T> List<T>.tryGet(index: Int): T? {
    return if (index in 0 until size) this[index] else null
}

inline fun <T> Array<T>.join(separator: String): String {
    return this.toList().join(separator)
}

fun <T> Iterable<T>.join(separator: String): String {
    val r = StringBuilder()
    var first = true
    for (e in this) {
        // Counted by element, so elements that render empty still get their separators
        if (!first) {
            r.append(separator)
        }
        first = false
        r.append(e)
    }
    return r.toString()
}

/**
 * Compares with == and returns the first matching index, or -1.
 */
fun <T> List<T>.positionOf(target: T): Int {
    var pos = 0
    for (item in this) {
        if (item == target) return pos
        pos += 1
    }
    return -1
}
