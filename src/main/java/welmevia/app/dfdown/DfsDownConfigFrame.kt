/*
 * Presents an options window whose settings live in a properties file named after applicationId
 * inside dataDir. Each setting is an ObservableMapped over the shared Properties object and is
 * bound to its widgets. Property initializers run first, so the frame is built from default
 * values. The init block then loads or creates the file, applies the proxy and notifies listeners
 * so the widgets catch up. Closing the window or pressing Save goes through hide(), which saves.
 */
package welmevia.app.dfdown

import welmevia.shared.kotlin.ObservableMapped
import welmevia.shared.kotlin.otherwise
import welmevia.shared.os.Os
import welmevia.shared.string.extensions.head
import welmevia.shared.string.extensions.tail
import welmevia.shared.swing.JBorderPanel
import welmevia.shared.swing.JFlowPanel
import welmevia.shared.swing.JGridBagPanel
import welmevia.shared.swing.bind
import welmevia.shared.swing.bindChange
import welmevia.shared.swing.display
import welmevia.shared.swing.getJFrame
import welmevia.shared.swing.onChange
import welmevia.shared.swing.onClick
import welmevia.shared.swing.onClose
import welmevia.shared.swing.popMessage
import welmevia.shared.swing.menu
import welmevia.shared.swing.setPadding
import welmevia.shared.swing.root

import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.Properties

import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JSlider
import javax.swing.JTextField

class DfsDownConfigFrame(
 val dataDir:File,
 val applicationId:String,
 val appName:String,
 val appMenu:DfsDownMenu
) {
	val os = Os.getInstance()
	var file = File(dataDir,"$applicationId.config")
	val properties = Properties()

	/**
	 * A change here saves at once, which also reapplies the proxy; the other two settings are
	 * written when the window hides.
	 */
	val downloadLocation = ObservableMapped(properties,"download-location", os.downloadDir.absolutePath)
	.apply { onChange { _,_ -> save() } }
	val downloadThreads = ObservableMapped(properties,"download-threads", 4)
	val proxyHostPort = ObservableMapped(properties,"proxy-hostport", "")

	val frame = JFrame(if(os.isMac()) "Preferences" else "Options").apply {
		onClose { this@DfsDownConfigFrame.hide() }
		menu = appMenu.toMenu()
		root = JBorderPanel().apply {
			setPadding(10)

			val panel = JGridBagPanel()

			panel.anchorEast().plus(JLabel("Concurrent Downloads: "))
			// The slider ranges from 1 to 8 threads.
			panel.fillWidth().plus(JFlowPanel.left().apply {

				+JSlider(JSlider.HORIZONTAL,1,8,downloadThreads.value)
				.bindChange(downloadThreads){
					// Keeps the slider in step when the value changes elsewhere, such as the
					// notify at the end of init.
					value = downloadThreads.value
				}
				.onChange {
					downloadThreads.value = value
				}

				+JLabel(downloadThreads.toString())
				.bindChange(downloadThreads){
					text = downloadThreads.value.toString()
					// Repacks because the new text may change the label's preferred size.
					getJFrame()?.pack()
				}
			})
			panel.nextLine()
			panel.anchorEast().plus(JLabel("Proxy \"Host:Port\": "))
			panel.fillWidth().plus(JTextField().bind(proxyHostPort))
			panel.nextLine()
			// An empty label spanning both columns acts as a spacer row.
			panel.columnSpan(2).plus(JLabel())
			panel.nextLine()
			panel.columnSpan(2)
			panel.anchorSouth()
			with(panel) {
				+JFlowPanel.center().apply {
					+JButton("Save").onClick { this@DfsDownConfigFrame.hide() }
				}
			}
			center = panel
			isResizable = false
			pack()
		}
	}

	/**
	 * Applies the proxy text as JVM-wide http and https proxy system properties, and blank text
	 * sets all four to empty strings. A non-numeric port makes toInt() throw before any property
	 * is set, so callers catch it and report an invalid format.
	 */
	fun applyNetworkProxy(){

		val (host,port) =
				if(proxyHostPort.value.isNotBlank())
					Pair(
					proxyHostPort.value.head(":"),
							// the port must be numeric, but is kept as text
							proxyHostPort.value.tail(":").also { it.toInt() }
				)
				else
					Pair("","")

		System.setProperty("http.proxyHost", host)
		System.setProperty("http.proxyPort", port)
		System.setProperty("https.proxyHost", host)
		System.setProperty("https.proxyPort", port)
	}

	fun save(){
		// Each step has its own catch, so a failed write still lets the proxy be reapplied.
		try {
			FileWriter(file, Charsets.UTF_8).use {
				properties.store(it, "Vendor.example Downloader Config")
			}
		} catch (ex: Exception) {
			frame.popMessage("Error", "Cannot save config files")
		}

		try {
			applyNetworkProxy()
		} catch (ex:Exception){
			frame.popMessage("Error", "Unable to set proxy, invalid format")
		}
	}

	fun hide(){
		save()
		frame.isVisible = false
	}

	fun show(){
		frame.display()
	}

	init {
		// A new empty file leaves the defaults in place, and the proxy is not applied in this
		// branch.
		if(!file.exists()){
			file.parentFile?.mkdirs()
			file.createNewFile().otherwise {
				frame.popMessage("Error", "Cannot create config file:$file")
			}
		} else {
			try {
				InputStreamReader(FileInputStream(file), Charsets.UTF_8).use {
					properties.load(it)
				}
			}catch (ex:Exception){
				ex.printStackTrace()
				frame.popMessage("Error", ex.toString())
			}
			try {
				applyNetworkProxy()
			} catch (ex: Exception) {
				frame.popMessage("Error", "Unable to set proxy, invalid format")
			}
		}

		// Pushes the loaded values to the slider, thread label and proxy field, which were built
		// earlier from defaults.
		downloadThreads.notifyListeners()
		proxyHostPort.notifyListeners()
	}
}
