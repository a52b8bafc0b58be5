/*
 * Callback that MacOs invokes with the text of each URI the application is asked to open.
 */
package welmevia.shared.os;

public interface OpenUriHandler {
	void onOpenUri(String uri);
}
