@file:JvmName("JsonFileKt")

package welmevia.app.dfdown

import java.net.URI
import java.net.URISyntaxException
import java.net.URL

@Throws(URISyntaxException::class)
fun URL.addParameter(paramName: String, paramValue: String): URL {
    val oldUri = URI(this.toExternalForm())
    val appendQuery = "$paramName=$paramValue"
    val oldQuery: String? = oldUri.query
    val newQuery = if (oldQuery == null) appendQuery else "$oldQuery&$appendQuery"
    val url = URI(oldUri.scheme, oldUri.authority, oldUri.path, newQuery, oldUri.fragment).toURL()
    return url
}
