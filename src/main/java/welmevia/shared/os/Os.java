/*
 * Platform abstraction: getInstance picks one subclass from the os.name property and caches it.
 * Callers use that instance for platform checks, opening files, icon actions, URI registration and
 * standard directories. Subclasses supply the abstract methods, while this base class holds the
 * shared directory logic and reflective helpers.
 */
package welmevia.shared.os;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class Os {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile Os os = null;

    @NotNull
    public static Os getInstance() {
        if (os == null)
            synchronized (Os.class) {
                if (os == null) {
                    String osName = System.getProperty("os.name").toLowerCase();
                    try {
                        // Substring checks on the lower-cased name: "windows 10" selects WindowOs,
                        // "mac os x" selects MacOs and anything else GenericOs. Any exception
                        // while loading or constructing a class by name falls back to GenericOs.
                        if (osName.contains("win") || osName.contains("nt")) {
                            Class osClass = Class.forName("welmevia.shared.os.WindowOs");
                            os = (Os) osClass.newInstance();
                        } else if (osName.contains("mac")) {
                            Class osClass = Class.forName("welmevia.shared.os.MacOs");
                            os = (Os) osClass.newInstance();
                        } else
                            os = new GenericOs();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        os=new GenericOs();
                    }
                }
            }
        return os;
    }

    public String getOsInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
    }

    public String getDirectoryName() {
        if (isMac())
            return "Folder";
        else
            return "Directory";
    }

    public String getDirectoriesName() {
        if (isMac())
            return "Folders";
        else
            return "Directories";
    }

    public abstract boolean isWindows();

    public abstract boolean isMac();

    /**
     * Hands target to the platform opener and waits for it; the result is true only when the
     * command exits with status 0, and false on other platforms or on any exception.
     */
    public final boolean open(String target) {
        String[] cmd;
        if (isWindows())
            cmd = new String[]{"cmd", "/c", "start", "", target}; // start is a cmd builtin; "" is its window title
        else if (isMac())
            cmd = new String[]{"open", target};
        else
            return false;
        try {
            Process process=Runtime.getRuntime().exec(cmd);
            int result=process.waitFor();
            return result==0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public final boolean openFile(File path) {
        if (path == null)
            return false;
        return openFile(path.getAbsolutePath());
    }


    public abstract boolean openFile(String path);

    public abstract boolean setIconBadge(String badge);

    public abstract boolean bounceIcon(boolean bounce);

    public abstract boolean registerOpenUriHandler(OpenUriHandler handler);
    
	@NotNull
	public String getOsDirectoryName() {
		return "directory";
	}

    @NotNull
    public File getHomeDir() {
        return new File(System.getProperty("user.home"));
    }

    @NotNull
    public File getDownloadDir() {
        File homeDir = getHomeDir();
        // Returns the first candidate, in this order, that is an existing directory, else the home
        // directory.
        for (String name : Arrays.asList("Downloads", "My Downloads", "Desktop", "My Desktop")) {
            File dir = new File(homeDir, name);
            if (dir.isDirectory())
                return dir;
        }
        return homeDir;
    }


    /**
     * Returns null when the class cannot be found or loaded.
     */
    protected static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Parameter types come from the runtime classes of args, so the method must be declared with
     * exactly those classes, and an Integer argument does not match an int parameter. A null
     * argument fails, and any failure returns null, as does a method that returns null.
     */
    protected static Object invokeStatic(String className, String methodName, Object... args) {
        try {
            Class type = Class.forName(className);
            Class[] argTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++)
                argTypes[i] = args[i].getClass();
            Method method = type.getMethod(methodName, argTypes);
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    @NotNull
    public File getApplicationDataBaseDir() {
        // When the home directory is unusable this falls back to java.io.tmpdir, returning it even
        // if it is not a valid directory, with only a message on stderr.
        File homeDir = getHomeDir();
        if (homeDir.exists() && homeDir.isDirectory()) {
            return homeDir;
        } else {
	        System.err.println("using temp dir for data directory");
	        String dataDir = System.getProperty("java.io.tmpdir");
	        File appDir = new File(dataDir);
	        if (!appDir.exists() || !appDir.isDirectory()) 
	        	System.err.println(appDir.getAbsolutePath() + " is not valid!");
	        return appDir; 
        }
    }

	public File makeHiddenDir(File inDir, String name) throws Exception {
		// Outside Windows, hiding means a leading dot, so "cache" becomes ".cache"; on Windows the
		// name is kept and attrib +h is awaited without checking its result. An existing
		// non-directory or a failed mkdir, which needs the parent to exist, raises
		// IllegalAccessException.
		boolean windowsOs = this.isWindows();
		if (!windowsOs) name = "." + name;
		File dir = new File(inDir, name);
		if (dir.exists()) {
			if (!dir.isDirectory()) throw new IllegalAccessException();
		} else {
			if (!dir.mkdir()) throw new IllegalAccessException();
		}
		if (windowsOs) {
			Process p = Runtime.getRuntime().exec(new String[]{"attrib", "+h", dir.getPath()});
			p.waitFor();
		}
		return dir;
	}

    @NotNull
    public File findNew(File folder, String name) {
        // For an existing "a.jpg", the candidates are "a.jpg-2", "a.jpg-3" and so on, with the
        // suffix after the whole name, extension included.
        File file = new File(folder, name);
        // numbering of alternatives starts at 2
        for (int i = 2; file.exists(); i++) {
            file = new File(file.getParentFile(), name + "-" + i);
        }
        return file;
    }

}
