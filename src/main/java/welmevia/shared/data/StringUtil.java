/*
 * String helpers that split around the first or last occurrence of a token, turn text into a file
 * name and test for blank strings. Each splitter returns null for null input or when the token is
 * absent.
 */
package welmevia.shared.data;

public class StringUtil {


    /**
     * With input "a/b/c" and token "/", headLast gives "a/b", headFirst gives "a", tailLast gives
     * "c" and tailFirst gives "b/c".
     */
    public static String headLast(String input, String token) {
        if (input == null)
            return null;
        int indexOf = input.lastIndexOf(token);
        if (indexOf < 0) {
            return null;
        } else {
            return input.substring(0, indexOf);
        }
    }

    public static String headFirst(String input, String token) {
        if (input == null)
            return null;
        int indexOf = input.indexOf(token);
        if (indexOf < 0) {
            return null;
        } else {
            return input.substring(0, indexOf);
        }
    }

    public static String tailLast(String input, String token) {
        if (input == null)
            return null;
        int indexOf = input.lastIndexOf(token);
        if (indexOf < 0) {
            return null;
        } else {
            return input.substring(indexOf + token.length());
        }
    }

    public static String tailFirst(String input, String token) {
        if (input == null)
            return null;
        int indexOf = input.indexOf(token);
        if (indexOf < 0) {
            return null;
        } else {
            return input.substring(indexOf + token.length());
        }

    }

    /**
     * Maps path separators and ':' to '-', turns each whitespace character into a space, drops
     * other control characters and keeps everything else. For example, "a/b:c" followed by a tab
     * and "d" becomes "a-b-c d".
     */
    public static String toFilename(String input) {
        if (input == null)
            return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '/' || c == '\\' || c == ':') {
                builder.append('-');
            } else if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            } else if (Character.isWhitespace(c)) {
                builder.append(' ');
            } else if (Character.isISOControl(c)) {
                // ignore
            } else if ((c >= ' ' && c <= '~') || (c >= 128 && c <= 255)) {
                builder.append(c);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Whitespace-only input counts as empty, since trim strips it.
     */
    public static boolean isEmpty(String input) {
        return (input == null || input.trim().length() == 0);
    }

    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }
}
