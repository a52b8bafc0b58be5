/*
 * Windows implementation of Os: files open through AWT Desktop, and the application data directory
 * comes from the AppData environment variable. URI handling is set up by registering a "dfsdown"
 * URL scheme for the current user. The icon badge and bounce actions are not supported and return
 * false.
 */
package welmevia.shared.os;

import static welmevia.shared.os.WinRegistry.HKEY_CURRENT_USER;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import jwrapper.jwutils.JWSystem;

import org.jetbrains.annotations.NotNull;

public class WindowOs extends Os {


    @Override
    public boolean isWindows() {
        return true;
    }

    @Override
    public boolean isMac() {
        return false;
    }

    @Override
    public boolean openFile(String path) {
        try {
            Desktop.getDesktop().open(new File(path));
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    @Override
    public boolean setIconBadge(String badge) {
        return false;
    }

    @Override
    public boolean bounceIcon(boolean bounce) {
        return false;
    }


    @NotNull
    public File getApplicationDataBaseDir() {
        String[] ApplicationDataVariableNames = {"AppData", "APPDATA"};
        // Both spellings are tried in turn and the first one that is set wins; otherwise the
        // home-or-temp choice of Os applies.
        for (String key : ApplicationDataVariableNames) {
            String dataDir = System.getenv(key);
            if (dataDir != null) {
                return new File(dataDir);
            }
        }
        return super.getApplicationDataBaseDir();
    }


	@Override
	public boolean registerOpenUriHandler(OpenUriHandler handler) {
        File appFolder = JWSystem.getAppFolder();
        String appName = JWSystem.getMyAppName();
        // The launcher is expected in the app folder as the application name followed by
        // WinLauncher.exe.
        String pathToExe = appFolder.getAbsolutePath() + "/" + appName+"WinLauncher.exe"; 
        final String PROTOCOL_NAME = "dfsdown";
        // Writes the standard per-user URL protocol layout under HKEY_CURRENT_USER: a description
        // as the default value, an empty "URL Protocol" value that marks the scheme, the
        // launcher's icon at index 1, and an open command that passes the clicked URI to the
        // launcher as quoted %1. Any registry error returns false.
        String key = "Software\\Classes\\"+PROTOCOL_NAME;
        try {
            WinRegistry.createKey(HKEY_CURRENT_USER, key);
            WinRegistry.writeStringValue(HKEY_CURRENT_USER, key, "", "URL:DF Studio Download");
            WinRegistry.writeStringValue(HKEY_CURRENT_USER, key,  "URL Protocol", "");
            WinRegistry.createKey(HKEY_CURRENT_USER, key + "\\DefaultIcon");
            WinRegistry.writeStringValue(HKEY_CURRENT_USER, key + "\\DefaultIcon",  "", pathToExe+",1");
            WinRegistry.createKey(HKEY_CURRENT_USER, key + "\\shell\\open\\command");
            WinRegistry.writeStringValue(HKEY_CURRENT_USER, key + "\\shell\\open\\command",  "", "\"" + pathToExe + "\" \"%1\"");
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
		return true;
	}
}
