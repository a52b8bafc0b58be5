/*
 * macOS implementation of Os, using the com.apple.eawt Application for dock badge, attention
 * requests and URI events, and AWT Desktop for opening files. Os.getInstance loads it by name only
 * when os.name contains "mac".
 */
package welmevia.shared.os;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenURIHandler;

import welmevia.shared.log.JLog;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class MacOs extends Os {
    private final Application app;

    static {
        // Runs once when the class is loaded, so the screen menu bar property is set as soon as
        // the Mac instance is first requested.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
    }

    {
        app = Application.getApplication();
    }

    @Override
    public boolean isWindows() {
        return false;
    }

    @Override
    public boolean isMac() {
        return true;
    }

	@NotNull
	public String getOsDirectoryName() {
    	return "folder";
	}

    @Override
    public boolean openFile(String path) {
        try {
            Desktop.getDesktop().open(new File(path));
            return true;
        } catch (IOException | IllegalArgumentException ignored) {
            // A path that does not exist gives IllegalArgumentException
            return false;
        }
    }

    @Override
    public boolean setIconBadge(String badge) {
        app.setDockIconBadge(badge);
        return true;
    }

    @Override
    public boolean bounceIcon(boolean bounce) {
        app.requestUserAttention(bounce);
        return true;
    }

    @Override
    public boolean registerOpenUriHandler(final OpenUriHandler handler) {
        JLog.info("MacOS Registering URI Handler");
        app.setOpenURIHandler(new OpenURIHandler() {
			
			@Override
			public void openURI(AppEvent.OpenURIEvent openURIEvent) {
				// Each URI event reaches handler in its string form.
				String uri = openURIEvent.getURI().toString();
			    handler.onOpenUri(uri);
			}
		});     
        return true;
    }
    
    @NotNull
    public File getApplicationDataBaseDir() {
        // Prefers Library/Application Support under the home directory when that is an existing
        // directory, otherwise the home directory itself.
        File homeDir = getHomeDir();
        File macApplicationDataDir = new File(homeDir, "/Library/Application Support");
        if (macApplicationDataDir.exists() && macApplicationDataDir.isDirectory()) {
        	return macApplicationDataDir;
        } else {
        	return homeDir;
        }
    }
}
