/*
 * Keeps every download item of a session by path, gives each a distinct local file, and holds the
 * observable counts behind the progress, speed and time-remaining figures. Items come from toItem,
 * and each outcome is reported back through success or failure, which feed the counters and the
 * byte total.
 */
package welmevia.app.dfdown

import welmevia.shared.Timer
import welmevia.shared.concurrent.increase
import welmevia.shared.io.appendNumber
import welmevia.shared.kotlin.ObservableCalc
import welmevia.shared.kotlin.ObservableVal
import welmevia.shared.kotlin.ObservableValue

import java.io.File
import java.net.URL

class DownloadTracker(paused: ObservableVal<Boolean>)
{
   val data = HashMap<Path, DownloadItem>(1000)

   /**
    * Counts how many items have claimed each requested file, which drives the numbered renaming in
    * toItem.
    */
   private val nameMap = HashMap<File, Int>(1000)
   val timer = Timer().bindPause(paused)

   private var fileCountReceivedFromManifest = false
   var downloadedBytes = 0L

   val totalItemCount = ObservableValue(0)

   fun resetCounters()
   {
      sessionFatal.value = false
      failedCount.value = 0
   }

   fun setFileCountFromManifest(fileCount: Int)
   {
      if(fileCount > 0)
      {
         totalItemCount.value = fileCount
         fileCountReceivedFromManifest = true
      }
   }

   val failedCount = ObservableValue(0)
   private val successCount = ObservableValue(0)
   val completedCount = ObservableCalc(successCount, failedCount) { successCount.value + failedCount.value }
   private val remaining = ObservableCalc(successCount, completedCount) { totalItemCount.value - completedCount.value }

   fun getTimeRemaining(): Long
   {
      val numberDone = completedCount.value
      if(numberDone < 1) return -1

      // Average time per finished item, truncated, is multiplied by the items left: 10000 elapsed
      // over 4 done gives 2500, so 6 remaining yields 15000.
      val divisor = timer.time.toFloat() / numberDone
      return divisor.toLong() * remaining.value.toLong()
   }

   val totalBytesPerSecond: Float
      get()
      {
         val time = timer.time
         return if(time < 1) 0f else downloadedBytes.toFloat() / time * 1000
      }

   fun toFailedList(): List<DownloadItem> = data.values.filter { it.failed }.sortedBy { it.file }

   fun toItem(path: Path, file: File, url: URL): DownloadItem
   {
      return data[path]?.let {
         // A failed item asked for again is revived with the new URL, three more attempts and its
         // result cleared.
         if (it.failed) {
            it.url = url
            it.maxAttempts = it.attempts + 3
            it.success = null
         }
         it
      } ?: run {
         // Once a manifest count has been set, new items no longer raise the total.
         if (!fileCountReceivedFromManifest) totalItemCount.increase()

         var count = nameMap[file]?: 0
         ++count
         // The first claim keeps the file as given; a second item mapping to the same file gets
         // appendNumber(2), and a third gets appendNumber(3).
         val actualFile = if(count == 1) file else file.appendNumber(count)
         nameMap[file] = count

         val item = DownloadItem(path, actualFile, url)
         data[path] = item

         item
      }
   }
   val sessionFatal = ObservableValue(false)

   fun success(item: DownloadItem) = updateCounters(item, true)
   fun failure(item: DownloadItem) = updateCounters(item, false)

   private fun updateCounters(item: DownloadItem, isSuccess: Boolean)
   {
      item.success = isSuccess
      if(isSuccess)
      {
         successCount.increase()
         synchronized(this) { downloadedBytes += item.file.length() }
      }
      else
         failedCount.increase()

   }
}
