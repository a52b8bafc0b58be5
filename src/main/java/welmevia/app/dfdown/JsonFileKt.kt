@file:JvmName("JsonFileKt")

package welmevia.app.dfdown

import java.net.URI
import java.net.URISyntaxException
import java.net.URL

@Throws(URISyntaxException::class)
fun URL.addParameter(paramName: String, paramValue: String): URL {
    val oldUri = URI(this.toExternalForm())
    val appendQuery = "$paramName=$paramValue"
    // The raw parts are kept as they came, so escapes such as %2B or %26 keep their meaning.
    val oldQuery: String? = oldUri.rawQuery
    val newQuery = if (oldQuery == null) appendQuery else "$oldQuery&$appendQuery"
    val url = URI("${oldUri.scheme}://${oldUri.rawAuthority ?: ""}${oldUri.rawPath}?$newQuery" + (oldUri.rawFragment?.let { "#$it" } ?: "")).toURL()
    return url
}
