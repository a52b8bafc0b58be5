package welmevia.app.dfdown

import welmevia.shared.kotlin.ObservableValue

import java.io.File

/**
 * Values are read when each batch is parsed, so later changes affect later batches.
 */
class DownloadContext(
  val localDataStore: File,
  val downloadBase: ObservableValue<String>,
  val projectName: ObservableValue<String>,
  var setupsAsFolders: ObservableValue<Boolean>
) {

  // Always resolved from the current download base and project name
  var projectFolder = File(downloadBase.value, projectName.value)
    get() = File(downloadBase.value, projectName.value)

}
