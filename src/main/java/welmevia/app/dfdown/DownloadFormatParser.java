/*
 * Streams a JSON description of a download tree and turns it into FileHandler callbacks. Each JSON
 * object becomes an Item on a stack. An object that comes to contain another object becomes a
 * folder and is reported through onFolder before its children. An object still not a folder when
 * it closes is reported through onFile with its url. parse drives the json-simple parser one event
 * at a time, so stop, called from another thread, takes effect between events; the outcome reaches
 * onDone, with null on success, and the caller closes the reader afterwards.
 */
package welmevia.app.dfdown;

import welmevia.shared.data.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.json.simple.parser.ContentHandler;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DownloadFormatParser {

    private final JSONParser parser;
    private final Reader jsonReader;
    private final JsonEventHandler eventHandler;
    private final FileHandler fileHandler;
    /**
     * Volatile so that a stop call made on another thread is seen by the parse loop.
     */
    private volatile boolean stopFlag = false;

    public DownloadFormatParser(File jsonFile, File downloadTo, FileHandler handler) throws IOException {
        parser = new JSONParser();
        jsonReader = new FileReader(jsonFile);
        eventHandler = new JsonEventHandler(downloadTo, handler);
        fileHandler = handler;
    }

    public DownloadFormatParser(URL jsonUrl, File downloadTo, FileHandler handler) throws IOException {
        parser = new JSONParser();
        jsonReader = new BufferedReader(new InputStreamReader(jsonUrl.openStream()));
        eventHandler = new JsonEventHandler(downloadTo, handler);
        fileHandler = handler;
    }

    public void parse() {
        try {
            // Every handler callback returns false, which makes json-simple return after that
            // event; calling parse again with isResume true continues from the same position, so
            // stopFlag is checked between events.
            while (!eventHandler.isDone() && !stopFlag)
                parser.parse(jsonReader, eventHandler, true);
            // Getting here without endJSON means the loop ended through stop, and this routes that
            // case into onDone like any other failure.
            if (!eventHandler.isDone())
                throw new StoppedParserException();
            fileHandler.onDone(null);
        } catch (Exception ex) {
            fileHandler.onDone(ex);
        }
    }

    public class StoppedParserException extends Exception {
    }


    public void stop() {
        stopFlag = true;
    }

    public boolean isDone() {
        return eventHandler.isDone();
    }


    /**
     * parse never closes the reader, so the caller does this afterwards; a failure to close is
     * ignored.
     */
    public void close() {
        try {
            jsonReader.close();
        } catch (IOException ignored) {
        }
    }

    public static class JsonEventHandler implements ContentHandler {

        private boolean done = false;
        private final File root;
        private final FileHandler handler;
        /**
         * Open objects from the outermost inward; the last element is the object whose fields are
         * being read.
         */
        private final LinkedList<Item> stack = new LinkedList<>();
        /**
         * Key of the entry being read; primitive uses it to choose which Item field the value
         * fills.
         */
        private String fieldName;


        public JsonEventHandler(File location, FileHandler handler) {
            root = location;
            this.handler = handler;
        }

        public boolean isDone() {
            return done;
        }


        @Override
        public void startJSON() throws ParseException, IOException {
        }

        @Override
        public void endJSON() throws ParseException, IOException {
            done = true;
        }


        @Override
        public boolean startObject() throws ParseException, IOException {
            // An empty stack means this is the top-level object, whose Item sits directly in root.
            Item last = stack.isEmpty() ? null : stack.getLast();
            File folder;
            if (last == null) {
                folder = root;
            } else {
                // The enclosing object has gained a child, so it is made a folder the first time
                // this happens; its "name" or "url" must already have been read or getName throws.
                // onFolder may return a different File, and the Item takes over its parent and
                // name so later children are placed inside it.
                folder = last.toFileObject();
                if (!last.isFolder) {
                    last.isFolder = true;
                    folder = handler.onFolder(folder);
                    last.location = folder.getParentFile();
                    last.name = folder.getName();
                }
            }
            stack.add(new Item(folder));
            return false;
        }

        @Override
        public boolean endObject() throws ParseException, IOException {
            Item item = stack.removeLast();
            if (!item.isFolder) {
                File file = item.toFileObject();
                handler.onFile(item.url, file);
            }
            return false;
        }


        @Override
        public boolean startObjectEntry(String name) throws ParseException, IOException {
            fieldName = name;
            return false;
        }

        @Override
        public boolean primitive(Object value) throws ParseException, IOException {
            // A primitive outside any object finds the stack empty; getLast then throws and parse
            // reports that through onDone.
            Item last = stack.getLast();
            // Keys match case-insensitively; values under any other key are ignored.
            if (fieldName.equalsIgnoreCase("name")) {
                last.name = value.toString();
            } else if (fieldName.equalsIgnoreCase("url")) {
                last.url = value.toString();
                last.isFolder = false;
            }
            return false;
        }

        @Override
        public boolean endObjectEntry() throws ParseException, IOException {
            return false;
        }

        /**
         * Arrays carry no meaning: objects inside an array nest under the object that holds the
         * array.
         */
        @Override
        public boolean startArray() throws ParseException, IOException {
            return false;
        }


        @Override
        public boolean endArray() throws ParseException, IOException {
            return false;
        }
    }

    public static class Item {
        private File location;
        private String name;
        private boolean isFolder = false;
        private String url;

        public Item(File location) {
            this.location = location;
        }

        public String toString() {
            if (isFolder)
                return String.format("Folder(\"%s\" %s)", name, location);
            else
                return String.format("File(\"%s\" %s)", name, location);
        }

        public File toFileObject() {
            return new File(location, getName());
        }

        public String getName() {
            if (StringUtil.isNotEmpty(name))
                return checkEntryName(StringUtil.toFilename(name));
            else if (StringUtil.isNotEmpty(url))
                return checkEntryName(StringUtil.tailLast(url, "/"));
            else
                throw new RuntimeException("item is missing \"url\" and \"name\" attributes");
        }

        /**
         * Rejects null, which tailLast returns for a url without '/'. It also rejects any slash or
         * backslash and names that are empty once dots and surrounding whitespace are removed,
         * such as "." or "..".
         */
        private static String checkEntryName(String entryName) {
            if (entryName == null || entryName.indexOf('/') >= 0 || entryName.indexOf('\\') >= 0
                    || entryName.replace(".", "").trim().isEmpty())
                throw new RuntimeException("item has an invalid name: \"" + entryName + "\"");
            return entryName;
        }

    }


    /**
     * onFolder returns the folder actually to use, which may differ from the one proposed; onDone
     * gets null on success or the failure.
     */
    public interface FileHandler {
        File onFolder(@NotNull File folder) throws IOException;

        void onFile(@NotNull String fromUrl, @NotNull File folder) throws IOException;

        void onDone(Exception exception);
    }

}
