/*
 * Reads a JSON download manifest as a stream of json-simple ContentHandler callbacks, so no
 * document tree is built in memory. extractFirstPrimitive opens the file, stops at the first
 * primitive under a given key and returns it as text. parse opens the file again and walks every
 * object, linking each new Item to the enclosing one through parent. An object that gains a child
 * object becomes a folder, created when its first child starts; an object holding a url becomes a
 * file, reported when it ends. Both kinds go to the Handler, whose returned File is stored and
 * used for the children.
 */
package welmevia.app.dfdown

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import org.json.simple.parser.ContentHandler
import org.json.simple.parser.JSONParser

class DownloaderJsonParser(val jsonFile: File) {

    data class Item(
        val parent: Item?
    ) {
        /**
         * Recomputed on each access by walking the parent chain; the !! throws if this item has no
         * name yet.
         */
        val path: Path get() = Path(parent?.path, name!!)
        var nextUrl: String? = null
        var name: String? = null
        var url: String? = null
        var file: File? = null

        fun buildFile(baseFolder: File): File {
            val parentFile = parent?.file ?: baseFolder
            val childName = name!!
            // Splits on both separators and rejects only whole ".." segments, so "a/../b" fails
            // but "a..b" is accepted.
            if (childName.split('/', '\\').any { it == ".." }) {
                throw IllegalStateException("Invalid name in Json: $childName")
            }
            return File(parentFile, childName)
        }
    }

    class PrimitiveContentHandler(private val fieldNameToExtract: String) : ContentHandler {

        /**
         * Stays null until a matching key is seen; a JSON null value is stored as "".
         */
        var extractedValue: String? = null; private set

        /**
         * Not cleared at endObjectEntry, so primitives inside an array still count under the
         * array's key.
         */
        private var fieldName: String? = ""

        override fun startJSON() {
        }

        override fun endJSON() {
        }

        override fun startArray(): Boolean {
            return true
        }

        override fun endArray(): Boolean {
            return true
        }

        override fun startObject(): Boolean {
            return true
        }

        override fun endObject(): Boolean {
            return true
        }

        override fun startObjectEntry(key: String?): Boolean {
            fieldName = key
            return true
        }

        override fun endObjectEntry(): Boolean {
            return true
        }

        override fun primitive(value: Any?): Boolean {
            // Case-insensitive, so "Name" matches "name"; a null key never matches.
            if(fieldName.equals(fieldNameToExtract, ignoreCase = true)) {
                extractedValue = value?.toString() ?: ""
                // Stop Here
                return false
            }

            return true
        }
    }

    /**
     * The returned File replaces the proposed one and becomes Item.file, so children are placed
     * under it.
     */
    interface Handler {
        fun onFolder(path: Path, folder: File): File
        fun onFile(path: Path, file: File, url: String): File
        fun onNextUrl(url: String)
    }

    fun extractFirstName() = extractFirstPrimitive("name")

    /**
     * Any failure gives -1, including a missing key or a decimal: 12.0 is read as a Double,
     * "12.0".toInt() throws, so the result is -1.
     */
    fun extractTotalFileCount() =
        try { extractFirstPrimitive("totalFileCount").toInt() } catch (e: Exception) { -1 }

    /**
     * Throws when the whole file holds no primitive under that key.
     */
    private fun extractFirstPrimitive(fieldName: String): String {
        return BufferedReader(FileReader(jsonFile, Charsets.UTF_8)).use { reader ->
            val parser = JSONParser()
            PrimitiveContentHandler(fieldName)
                .also { parser.parse(reader, it) }
                .let { it.extractedValue ?: throw IllegalStateException("Bad Json Format") }
        }
    }

    fun parse(baseFolder: File, handler: Handler) {

        BufferedReader(FileReader(jsonFile, Charsets.UTF_8)).use { reader ->
            val parser = JSONParser()
            parser.parse(reader, object : ContentHandler {

                // current is the Item being parsed; its parent chain holds the enclosing Items
                var fieldName: String? = ""
                // Null before the first object; its parent links serve as the stack of open
                // objects.
                var current: Item? = null

                override fun startJSON() {
                }

                override fun endJSON() {
                }

                override fun startArray(): Boolean {
                    return true
                }

                override fun endArray(): Boolean {
                    return true
                }

                override fun startObject(): Boolean {
                    val parent = current
                    // Runs once per parent, at its first child object, so "name" must come before
                    // any child object in the JSON, or buildFile fails on name!!.
                    if (parent != null && parent.file == null) {
                        parent.file = parent.buildFile(baseFolder).let { folder -> handler.onFolder(parent.path, folder) }.also { folder ->
                            if (!folder.mkdirs() && !folder.isDirectory) {
                                throw IllegalStateException("Unable to create Folder($folder")
                            }
                        }
                    }

                    current = Item(parent = parent)
                    return true
                }

                override fun endObject(): Boolean {
                    // The parent is restored before the item is handled. If both url and nextUrl
                    // are present, url wins. An object with neither key reports nothing here.
                    val item = current!!
                    current = item.parent
                    if (item.url != null) {
                        val file = item.buildFile(baseFolder)
                        item.file = handler.onFile(item.path, file, item.url!!)
                    } else if(item.nextUrl != null) {
                        handler.onNextUrl(item.nextUrl!!)
                    }

                    return true
                }

                override fun startObjectEntry(key: String?): Boolean {
                    fieldName = key
                    return true
                }

                override fun endObjectEntry(): Boolean {
                    return true
                }

                override fun primitive(value: Any?): Boolean {

                    val item = current!!
                    // Only three keys are read, matched in any case. A JSON null under one of
                    // them, or a primitive before any object, throws.
                    when (fieldName?.lowercase()) {
                        "name" -> item.name = value!!.toString()
                        "url" -> item.url = value!!.toString()
                        "nexturl" -> item.nextUrl = value!!.toString()
                    }

                    return true
                }
            })
        }
    }
}
