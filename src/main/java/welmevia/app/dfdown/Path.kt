/*
 * A colon-joined path built from parent links; Path("a").child("b") prints ":a:b".
 */
package welmevia.app.dfdown

data class Path(val parent: Path?, val name: String) {

    constructor(name: String) : this(parent = null, name = name)

    fun child(name: String) = Path(parent = this, name = name)

    override fun toString(): String = "${parent?.toString()?: ""}:$name"

}
