/*
 * Combines change notification with read access to a value.
 */
package welmevia.shared.kotlin

interface ObservableVal<T> : Observable<T>, Val<T>
