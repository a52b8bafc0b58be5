/*
 * Session-fatal error telling the user to resume the download in the browser.
 */
package welmevia.app.dfdown

open class URLExpired : SessionFatalException("Download has expired, please resume download in browser")
