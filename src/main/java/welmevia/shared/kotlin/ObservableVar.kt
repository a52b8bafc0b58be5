/*
 * An observable value that also allows assignment through Var.
 */
package welmevia.shared.kotlin

interface ObservableVar<T> : ObservableVal<T>, Var<T>
