package welmevia.app.dfdown

import welmevia.shared.log.KLog
import welmevia.shared.string.extensions.head
import welmevia.shared.string.extensions.headOrAll
import welmevia.shared.string.extensions.tail

import java.net.HttpURLConnection
import java.net.URL

fun dereferenceUrl(input: String): URL
{
   KLog.info("input URL: $input")

   var url = if(input.startsWith("dfsdown:")) input.tail("dfsdown:") else input

   // trim the URL of pretty much anything
   url = url.trim().trimEnd('#', '<', '"')

   val protocol = url.head("://")
   // An empty head means no scheme was found, and https is assumed.
   if(protocol == "") url = "https://$url"

   // a URL that already points at JSON is used as-is
   var jsonUrlParam = "jsonDownloadUrl=true"
   val messengerUrl: URL
   // Only the part before "?" is checked, so a query value ending in "json" does not count.
   if(url.headOrAll("?").endsWith("json") == true)
   {
       return URL(url)
   }
   else if(url.contains("/go/im/"))
   {
       val url2 = url + (if(url.contains("?")) "&" else "?") + jsonUrlParam
       messengerUrl = URL(url2)
   }
   else if(url.contains("key="))
   {
       // build the messenger URL from the "key" parameter and the part before "/pub"
       val endIndex = url.indexOf("&", url.indexOf("key=")).let { if(it > 0) it else url.length }
       // The key runs from after "key=" to the next "&" or the end, e.g. "host/pub?key=ab&x=1"
       // gives "ab".
       val key = url.substring(url.indexOf("key=") + 4, endIndex)
       // This branch needs "/pub" in the URL. Without it, indexOf gives -1 and substring throws.
       val base = url.substring(0, url.indexOf("/pub"))

       messengerUrl = URL("$base/go/im/$key?$jsonUrlParam")
   }
   else
       messengerUrl = URL(url)

   KLog.info("Requesting JSON URL from: $messengerUrl")
   val conn = messengerUrl.openConnection() as HttpURLConnection

   conn.requestMethod = "GET"
   // TODO - Test this timeout
   conn.readTimeout = 5000
   conn.connectTimeout = 5000

   val json = conn.inputStream.bufferedReader().readText()
   // The whole response body is parsed as the final download URL, so the endpoint must return only
   // that URL text.
   return URL(json)
}
