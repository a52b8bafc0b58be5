/*
 * Holds one download's path, target file and URL, counting failed attempts against a cap of three
 * by default; a null success means the item is not yet finished.
 */
package welmevia.app.dfdown

import java.io.File
import java.net.URL

class DownloadItem(val path: Path, val file: File, var url: URL) {

  var attempts: Int = 0
  var maxAttempts: Int = 3
  var lastEx: Exception? = null

  var success: Boolean? = null
  val failed: Boolean get() = success == false
  val completed: Boolean get() = success != null

  /**
   * With the default cap, the third failedAttempt call makes this true.
   */
  fun isOutOfTries() : Boolean = attempts >= maxAttempts
  fun failedAttempt(ex: Exception) {
    attempts++
    lastEx = ex
  }

  override fun toString(): String = "Item($path $file $url)"

  companion object {
    val NULL = DownloadItem(Path(""), File(""), URL("file://null"))
  }
}
