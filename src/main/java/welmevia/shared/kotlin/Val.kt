/*
 * Read-only holder whose single current value is read through value.
 */
package welmevia.shared.kotlin

interface Val<T> {
    val value: T;
}
