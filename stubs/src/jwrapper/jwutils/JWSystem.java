package jwrapper.jwutils;

import java.io.File;

/**
 * Stand-in for the Windows launcher's API, which no package registry serves. The real launcher
 * installs the program into its own folder next to its exe; here the program's folder is where its
 * code was loaded from, and the app's name is taken from the "jwrapper.appName" system property.
 */
public class JWSystem {

    public static File getAppFolder() {
        try {
            File code = new File(JWSystem.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return code.isFile() ? code.getParentFile() : code;
        } catch (Exception ex) {
            return new File(System.getProperty("user.dir"));
        }
    }

    public static String getMyAppName() {
        return System.getProperty("jwrapper.appName", "Downloader");
    }
}
