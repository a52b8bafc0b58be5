/*
 * Fetches one batch of the manifest into a local file and adapts DownloaderJsonParser callbacks
 * for the caller. download adds batchNumber to the URL, copies the response to dest and wraps it.
 * parse decides where folders go and turns URL strings into URL objects. It also keeps the latest
 * nextUrl, which the caller reads after parse to request the next batch.
 */
package welmevia.app.dfdown

import welmevia.shared.date.toStringDateTimeMillsFileName
import welmevia.shared.log.KLog
import welmevia.shared.os.AppInfo
import welmevia.shared.util.TimeDelta
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.Date

class JsonFile(val file: File) {

    companion object {

        fun getJsonFileStorageLocation(appDataDir: File): File {
            // The file name comes from the current time, so each fetched manifest goes to a
            // separate file.
            val now = Date().toStringDateTimeMillsFileName()
            return File(appDataDir, "download_manifest_$now.json")
        }
        fun download(urlIn: URL, downloadNumber: Int, dest: File): JsonFile {
            val url = urlIn.addParameter("batchNumber", "$downloadNumber")
            val connection = url.openConnection()
            // The value sent in the header is 15000 for batch 1 and 60000 otherwise; it is
            // separate from the local 240000 ms read timeout and 10000 ms connect timeout.
            val timeOut = if (downloadNumber == 1) 15 * 1000 else 60 * 1000
            connection.setRequestProperty("User-Agent", "DfsDown v${AppInfo.getInstance().version}")
            connection.setRequestProperty("dfs-request-timeout", "$timeOut")
            connection.readTimeout = 4 * 60 * 1000
            connection.connectTimeout = 10 * 1000

            val start = System.currentTimeMillis()
            val totalBytes = connection.getInputStream().use { input ->
                BufferedOutputStream(FileOutputStream(dest)).use { output ->
                    val bytesCopied = input.copyTo(output)
                    output.flush()
                    output.close()
                    bytesCopied
                }
            }
            val elapsed = TimeDelta.toNow(start).toStringFull()
            KLog.info("Finished downloading JSON from URL: $url ($totalBytes bytes received in $elapsed)")
            return JsonFile(dest)
        }
    }

    val parser = DownloaderJsonParser(file)
    /**
     * Set only through onNextUrl, so it holds the last nextUrl reported and is not cleared when
     * parse starts.
     */
    var nextUrl: String? = null

    fun validateAndExtractName(): String = parser.extractFirstName()
    fun extractTotalFileCount(): Int = parser.extractTotalFileCount()

    fun parse(baseFolder: File, projectFolder: File, setupsAsFolders: Boolean, onFile: (Path, File, URL) -> File) {
        parser.parse(baseFolder, object: DownloaderJsonParser.Handler {
            override fun onFolder(path: Path, folder: File): File {
                // The root always maps to projectFolder. When setupsAsFolders is false, every
                // folder collapses into it, so nested files become File(projectFolder, name).
                return if(path.parent == null) {
                    projectFolder
                }
                else if(!setupsAsFolders) {
                    projectFolder
                }
                else {
                    folder
                }
            }
            override fun onFile(path: Path, file: File, url: String): File {
                // URL(url) throws MalformedURLException for a string that is not a valid URL.
                return onFile(path, file, URL(url))
            }
            override fun onNextUrl(url: String) {
                this@JsonFile.nextUrl = url
            }
        })
    }
}

@Throws(URISyntaxException::class)
fun URL.addParameter(paramName: String, paramValue: String): URL {
    val oldUri = URI(this.toExternalForm())
    val appendQuery = "$paramName=$paramValue"
    // The raw parts are kept as they came, so escapes such as %2B or %26 keep their meaning.
    val oldQuery: String? = oldUri.rawQuery
    val newQuery = if (oldQuery == null) appendQuery else "$oldQuery&$appendQuery"
    return URI("${oldUri.scheme}://${oldUri.rawAuthority ?: ""}${oldUri.rawPath}?$newQuery" + (oldUri.rawFragment?.let { "#$it" } ?: "")).toURL()
}
