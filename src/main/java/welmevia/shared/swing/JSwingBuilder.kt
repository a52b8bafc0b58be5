/*
 * Inside its scope, unary plus adds a component to container.
 */
package welmevia.shared.swing

import javax.swing.JComponent

class JSwingBuilder<T : JComponent>(val container: T) {
    operator fun JComponent.unaryPlus() {
        container.add(this);
    }

}
