package welmevia.shared.kotlin

/**
 * A plain holder of a value that can be read and written; nothing observes it.
 */
class SimpleValue<T>(override var value: T) : Var<T>
