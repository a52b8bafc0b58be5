/*
 * Static helpers for opening a URL stream, copying its content to a file, closing streams while
 * ignoring errors, sleeping, and turning a millisecond duration into days, hours and minutes text.
 * copyTo uses readUrl and close, and toRelativeString divides by the time constants below.
 */
package welmevia.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Util {
	/**
	 * Units are in milliseconds, so DAY is 86,400,000.
	 */
	static final long SECONDS = 1000;
	static final long MINUTE = SECONDS * 60;
	static final long HOUR = MINUTE * 60;
	static final long DAY = HOUR * 24;

	/**
	 * Get a input stream to a url
	 * 
	 * @param input
	 *            a url to the content
	 * @return input stream
	 */
	public static InputStream readUrl(String input) throws IOException {
		URL url = new URL(input);
		URLConnection connection = url.openConnection();
		return connection.getInputStream();
	}

	/**
	 * copy data from a url to disk
	 * 
	 * @param url
	 *            url to data
	 * @param dest
	 *            destination on disk
	 */
	public static void copyTo(String url, File dest) throws IOException {
		InputStream inputStream = readUrl(url);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int bytesRead;
			long bytesTotal = 0;
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				bytesTotal += bytesRead;
				outputStream.write(buffer, 0, bytesRead);
			}
		} finally {
			// Runs in finally so both streams are closed even if creating the file or a write
			// fails; close skips the output stream when it is still null.
			close(inputStream);
			close(outputStream);
		}
	}

	/**
	 * Close a closeable object ignoring exceptions if any
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void sleep(int mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
			// Wraps the checked interruption so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

	public static String toRelativeString(long timeRemaining) {
		StringBuilder remainingTimeStr = new StringBuilder();
		// Seconds are dropped: 90,061,000 ms leaves remainders 3,661,000 then 61,000, giving "1
		// days 1 hours 1 mins".
		long days = timeRemaining / DAY;
		timeRemaining %= DAY;
		long hours = timeRemaining / HOUR;
		timeRemaining %= HOUR;
		long minutes = timeRemaining / MINUTE;

		if (days > 0) {
			remainingTimeStr.append(String.format("%,d days ", days));
		}
		if (hours > 0) {
			remainingTimeStr.append(String.format("%,d hours ", hours));
		}
		if (minutes > 0) {
			remainingTimeStr.append(String.format("%,d mins", minutes));
		}

		// Inputs from 0 to 59,999 ms yield only this phrase.
		if (days == 0 && hours == 0 && minutes == 0) {
			remainingTimeStr.append("less than a minute");
		}
		return remainingTimeStr.toString();

	}

}
