/*
 * Feeds each file named in a manifest through tracker.toItem and queues only items not marked
 * completed. The item's file goes back to the parser as that entry's location. downloadBase and
 * setupsAsFolders are read once per parse.
 */
package welmevia.app.dfdown

import welmevia.shared.kotlin.ObservableValue
import java.io.File

class JsonFileParser(private val downloadBase: ObservableValue<String>, private val projectFolder: File, private val setupsAsFolders: ObservableValue<Boolean>, private val tracker: DownloadTracker, private val localDataStore: File ) {
    val jsonFileStorageLocation: File get() = JsonFile.getJsonFileStorageLocation(localDataStore)

    fun parseJsonFile(jsonFile: JsonFile, queue: DownloadQueue) {
        jsonFile.parse(File(downloadBase.value), projectFolder, setupsAsFolders.value) { path, file, url ->
            val item = tracker.toItem(path, file, url)
            if(!item.completed) {
                queue.add(item)
            }
            item.file
        }
    }
}
