/*
 * Runs one download thread that repeatedly takes an item from the shared queue, streams its URL
 * into the item's file, and reports the outcome to the tracker. Progress is published through
 * observable fields that are reset after every item, and the copy loop blocks while the queue's
 * paused state is true. Errors are classified by message text and exception type as file-fatal,
 * session-fatal or retryable, and retryable items go back to the queue until they run out of
 * attempts.
 */
package welmevia.app.dfdown

import welmevia.shared.Timer
import welmevia.shared.concurrent.BlockingVar
import welmevia.shared.io.openHttpConnection
import welmevia.shared.kotlin.ObservableValue
import welmevia.shared.kotlin.or
import welmevia.shared.log.KLog

import java.io.BufferedOutputStream
import java.io.FileOutputStream

class DownloadWorker(val name: String, private val queue: DownloadQueue, private val tracker: DownloadTracker) : Runnable
{
   val item = ObservableValue(DownloadItem.NULL)

   @Volatile var shutdown = false
   // Set from outside to end the current copy after its next chunk; the copy loop clears it again.
   @Volatile var interrupt = false
   val buffer = ByteArray(4096)

   val bytesCopied = ObservableValue(0L)
   val bytesTotal = ObservableValue(10L)

   val timer = Timer().bindPause(queue.appPausedState)

   fun getBytesPerSecond(): Float
   {
      val copied = bytesCopied.value
      return if(copied == 0L || timer.time == 0L) 0f else copied.toFloat() / timer.time * 1000
   }

   val thread = Thread(this, name)
   val working = BlockingVar(false)

   fun start(): DownloadWorker
   {
      thread.start()
      return this
   }

   fun shutdown()
   {
      shutdown = true

      thread.interrupt()
   }

   override fun run()
   {
      while(!shutdown)
      {
         try
         {
            bytesCopied.value = 0L
            item.value = queue.take(working)
            val item = item.value

            timer.start() // starts now and continues timing until it's paused

            // After any session-fatal error, each later item fails here before a connection is
            // opened.
            if(tracker.sessionFatal.value) throw URLExpired()

            val input = item.url.openHttpConnection(4000)
            try
            {
               val sizeInBytes = input.contentLength

               if(item.file.exists())
               {
                  // A file already present with exactly the reported size counts as done, and the
                  // continue still passes through finally, which resets the worker's state.
                  if(sizeInBytes > 0 && item.file.length() == sizeInBytes)
                  {
                     tracker.success(item)
                     KLog.info("Skipping file: ${item.file}")
                     continue
                  }

                  item.file.delete()
                  KLog.info("Removed file: ${item.file}")
               }
               bytesTotal.value = sizeInBytes

               BufferedOutputStream(FileOutputStream(item.file, false)).use {
                  while(true)
                  {
                     queue.appPausedState.waitFor(false) // wait here if paused
                     val read = input.read(buffer)
                     if(read < 0)
                        break

                     it.write(buffer, 0, read)
                     bytesCopied.value = (bytesCopied.value + read)
                     // Keeps the total at least equal to the copied count, so a missing or
                     // too-small reported size never shows progress past 100%.
                     if(bytesCopied.value > bytesTotal.value)
                        bytesTotal.value = bytesCopied.value

                     if(interrupt)
                     {
                        interrupt = false
                        break
                     }
                  }
               }
            }
            finally
            {
               input.close()
            }
            if(!item.file.exists()) throw Exception("File does not exists")

            tracker.success(item)
         }
         catch(ex: Exception)
         {
            // An interrupt from shutdown() is no download failure
            if(shutdown) break
            val item = item.value
            val message = ex.message.or("")
            // Server error bodies carrying these markers are mapped to FileNotActive or
            // URLExpired; any other error is kept as thrown.
            val error: Exception = when
            {
               message.contains("<Code>InvalidObjectState</Code>") -> FileNotActive()
               message.contains("<Message>Request has expired</Message>") -> URLExpired()
               else -> ex
            }

            item.failedAttempt(error)
            when
            {
               error is FileFatalException ->
               {
                  tracker.failure(item)
               }

               error is SessionFatalException ->
               {
                  tracker.failure(item)
                  tracker.sessionFatal.value = true
               }

               // Errors of neither fatal kind are retried through the queue until the item has
               // used up its attempts.
               item.isOutOfTries() -> tracker.failure(item)
               else -> queue requeue item
            }
         }
         finally
         {
            // Runs after every item, including skipped and failed ones, clearing the published
            // item and progress and marking the worker idle.
            item.value = DownloadItem.NULL
            timer.reset()

            working.value = false

            bytesCopied.value = 0L
            bytesTotal.value = 10L
         }
      }
   }
}
