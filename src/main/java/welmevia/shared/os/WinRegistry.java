package welmevia.shared.os;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates keys and writes string values in the Windows registry through the system's reg tool.
 * Only the current user's hive is handled.
 */
public class WinRegistry {

    public static final int HKEY_CURRENT_USER = -2147483647;

    public static void createKey(int hkey, String key) throws IOException, InterruptedException {
        run(Arrays.asList("reg", "add", path(hkey, key), "/f"));
    }

    /**
     * An empty valueName writes the key's default value.
     */
    public static void writeStringValue(int hkey, String key, String valueName, String value) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("reg", "add", path(hkey, key)));
        if (valueName.isEmpty()) {
            command.add("/ve");
        } else {
            command.add("/v");
            command.add(valueName);
        }
        // reg reads its arguments with the C runtime's rules, where a quote inside an argument is \"
        command.addAll(Arrays.asList("/t", "REG_SZ", "/d", value.replace("\"", "\\\""), "/f"));
        run(command);
    }

    private static String path(int hkey, String key) {
        if (hkey != HKEY_CURRENT_USER)
            throw new IllegalArgumentException("Unsupported registry hive: " + hkey);
        return "HKCU\\" + key;
    }

    private static void run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), Charset.defaultCharset());
        }
        if (process.waitFor() != 0)
            throw new IOException(String.join(" ", command) + ": " + output.trim());
    }
}
