/*
 * Reads application metadata from the main attributes of the df-down.jar manifest, loaded once at
 * class initialization and shared through getInstance. The application getters read attributes and
 * fall back to a system property or an empty string. If no matching manifest is found, they see an
 * empty attribute set. Java details come from system properties.
 */
package welmevia.shared.os;

import welmevia.shared.log.JLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.jetbrains.annotations.NotNull;

public class AppInfo {
    private static final AppInfo instance = new AppInfo(getManifestInfo("df-down.jar"));
    private final Attributes manifestData;

    private AppInfo(Attributes manifestData) {
        this.manifestData = manifestData;
    }

    @NotNull
    public static AppInfo getInstance() {
        return instance;
    }

    public String getDisplayName() {
        String name = manifestData.getValue("Application-Name");
        // The result is null when neither the attribute nor the java-app.name property is set.
        return name != null ? name : System.getProperty("java-app.name");
    }

    public String getAppId() {
        String id = manifestData.getValue("Application-Id");
        return id != null ? id : System.getProperty("java-app.appId");
    }

    @NotNull
	public String getVersion() {
        String version = manifestData.getValue("Application-Version");
        return version != null ? version : "";
    }

    @NotNull
	public String getRevision() {
        String revision = manifestData.getValue("Application-BuildRevision");
        return revision != null ? revision : "";
    }
    
    @NotNull
    public String getVersionDotRevision() {
    	StringBuilder result = new StringBuilder(getVersion());
		String revision = getRevision();
		if (result.length() > 0) result.append(".");
		result.append(revision);   	
		return  result.toString();
    }


    public SwVersion getSwVersion() {
    	return new SwVersion(getVersionDotRevision());
    }

    @NotNull
	public String getBuildDate() {
        String date = manifestData.getValue("Application-BuildDate");
        return date != null ? date : "";
    }

    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public String getJavaInfo() {
        return String.format("%s (%s)", getJavaVersion(), System.getProperty("java.vendor"));
    }


	public static Attributes getManifestInfo(String jarName) {
		try {
			// Scans every manifest visible to the context class loader and returns the first whose
			// URL contains jarName. An error on one manifest is logged and the scan goes on, and
			// an empty Attributes replaces a missing match.
			Enumeration<URL> resEnum = Thread.currentThread().getContextClassLoader().getResources(JarFile.MANIFEST_NAME);
			while (resEnum.hasMoreElements()) {
				try {
					URL url = resEnum.nextElement();
					if (!url.toString().contains(jarName)) continue;
					try (InputStream is = url.openStream()) {
						if (is != null) {
							Manifest manifest = new Manifest(is);
							return manifest.getMainAttributes();
						}
					}
				} catch (Exception e) {
					JLog.error("Error loading attributes from manifest: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			JLog.error("Error loading attributes from manifest(2): " + e.getMessage());
		}
		JLog.warn("jar not found");
		return new Attributes();
	}
	
	public boolean isBeta() {
		String value = manifestData.getValue("Application-Distribution");
		// Case-insensitive substring test, so "Public-Beta" counts as beta.
		return (value != null && value.toLowerCase().contains("beta"));
	}

}
