package welmevia.shared.kotlin

/**
 * Some sources pass the same value as both old and new when they only re-announce it.
 */
interface Observable<T> {
    /**
     * [f] is a function with two arguments of type T,
     * the first argument is the old value and
     * the second is the new one.
     */
    fun onChange(f: (T, T) -> Unit)
}
