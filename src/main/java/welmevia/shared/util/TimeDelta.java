package welmevia.shared.util;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable length of time in milliseconds. It may be negative, which means a time in the past.
 */
public final class TimeDelta implements Serializable, Comparable<TimeDelta> {

	public static final TimeDelta ZERO = new TimeDelta(0);
	public static final long SECOND = 1000;
	public static final TimeDelta SECOND_DELTA = new TimeDelta(SECOND);
	public static final long MINUTE = 60 * SECOND;
	public static final TimeDelta MINUTE_DELTA = new TimeDelta(MINUTE);
	public static final long HOUR = 60 * MINUTE;
	public static final TimeDelta HOUR_DELTA = new TimeDelta(HOUR);
	public static final long DAY = 24 * HOUR;
	public static final TimeDelta DAY_DELTA = new TimeDelta(DAY);
	public static final long WEEK = 7 * DAY;
	public static final TimeDelta WEEK_DELTA = new TimeDelta(WEEK);
	private static final String PAST_LABEL = " ago";

	/**
	 * parses string and returns TimeDelta object. String format must be in
	 * following form:
	 * 
	 * 5d7hr99min -> 5d 7hr 99minutes
	 * 
	 * 30m -> 30 minutes
	 * 
	 * 1d 12hrs -> 1 day 12 hours
	 * 
	 * 3hr34seconds -> 3 hours, 34 seconds
	 * 
	 * 4min ago -> negative 4 minutes
	 * 
	 * 4min -> positive 4 minutes
	 * 
	 * 1 seconds -> 1 second
	 * 
	 * 1 second -> 1 second
	 * 
	 * @throws Exception
	 *          if a unit is not recognized
	 */
	public static TimeDelta fromString(String stringRepresentation) throws Exception {
		if (stringRepresentation == null) {
			return null;
		}

		boolean negative = false;
		// Every " ago" in the string is removed, not just the trailing one.
		if (stringRepresentation.endsWith(PAST_LABEL)) {
			stringRepresentation = stringRepresentation.replace(PAST_LABEL, "");
			negative = true;
		} else if (stringRepresentation.startsWith("-")) {
			negative = true;
			stringRepresentation = stringRepresentation.substring(1);
		}

		// The trailing space ends the last number or unit, so the loop flushes it without a
		// special case.
		stringRepresentation += " ";

		long time = 0;
		long value = 0;

		StringBuilder buffer = new StringBuilder();
		boolean inNumber = false;
		boolean inUnit = false;
		for (int pos = 0; pos < stringRepresentation.length(); pos++) {
			char c = stringRepresentation.charAt(pos);

			boolean isNumberPart = Character.isDigit(c);
			boolean isNumberStart = isNumberPart || (c == '-');
			boolean isWhitespace = Character.isWhitespace(c);
			boolean isLetter = Character.isLetter(c);

			if (!inNumber && !inUnit) {
				if (isWhitespace) {
					// skip this character
				} else if (isNumberStart) {
					// A number followed directly by another number has no unit and is counted as
					// raw milliseconds. For "5 3s", 5 is added here and 3000 later.
					time += value;
					buffer.append(c);
					inNumber = true;
				} else if (isLetter) {
					buffer.append(c);
					inUnit = true;
				}
			} else if (inNumber) {
				if (isNumberPart) {
					buffer.append(c);
				} else {
					inNumber = false;
					// parseLong accepts the leading '-' that isNumberStart lets in, so "1d -2h"
					// gives 86_400_000 - 7_200_000 = 79_200_000.
					value = Long.parseLong(buffer.toString());
					buffer = new StringBuilder();
					if (isLetter) {
						buffer.append(c);
						inUnit = true;
					}
				}
			} else if (inUnit) {
				if (isLetter) {
					buffer.append(c);
				} else {
					inUnit = false;
					// Only the first letter of a unit is read, so "m", "min" and "minutes" all
					// mean minutes. Any other first letter throws.
					switch (buffer.charAt(0)) {
						case 's':
						case 'S':
							time += value * SECOND;
							break;
						case 'm':
						case 'M':
							time += value * MINUTE;
							break;
						case 'h':
						case 'H':
							time += value * HOUR;
							break;
						case 'd':
						case 'D':
							time += value * DAY;
							break;
						default:
							throw new Exception(String.format("Unknown quantity (%s)", buffer.toString()));
					}
					buffer = new StringBuilder();
					value = 0;
					if (isNumberStart) {
						buffer.append(c);
						inNumber = true;
					}
				}
			}
		}
		// A trailing number with no unit is added as milliseconds. This lets toString's ".500"
		// come back as 500 ms, so "01m 30s.500 ago" parses to -90_500.
		if (value != 0) {
			time += value;
		}
		if (negative) {
			time *= -1;
		}

		return new TimeDelta(time);
	}

	public static TimeDelta min(TimeDelta... inputs) {
		long min = Long.MAX_VALUE;
		for (TimeDelta time : inputs) {
			if (time.getMills() < min) {
				min = time.getMills();
			}
		}
		// Returns null for an empty argument list, or when every input equals Long.MAX_VALUE.
		if (min == Long.MAX_VALUE) {
			return null;
		}
		return new TimeDelta(min);
	}

	@NotNull
	public TimeDelta maxLimit(TimeDelta input) {
		// Returns whichever of this and input is shorter, keeping the existing instance.
		if (mills > input.getMills()) {
			return input;
		}
		return this;
	}

	@NotNull
	public TimeDelta maxLimitSeconds(int sec) {
		return maxLimit(seconds(sec));
	}

	@NotNull
	public TimeDelta maxLimitMinutes(int min) {
		return maxLimit(minutes(min));
	}

	@NotNull
	public TimeDelta maxLimitHours(int hours) {
		return maxLimit(hours(hours));
	}

	@NotNull
	public TimeDelta maxLimitDays(int days) {
		return maxLimit(days(days));
	}

	/**
	 * Converts the time from start until now to a TimeDelta length object and converts it to a string.
	 * Returns empty string if start is 0.
	 */
	@NotNull
	public static String toRelativeString(long start) {
		if (start == 0) {
			return "";
		} else {
			return toNow(start).toRelativeString();
		}
	}

	/**
	 * Converts the time from start until now to a TimeDelta length object and converts it to a string.
	 * Returns empty string if start is null.
	 */
	@NotNull
	public static String toRelativeString(Date start) {
		if (start == null) {
			return "";
		} else {
			return toNow(start).toRelativeString();
		}
	}

	@NotNull
	public static String toRelativeString(TimeDelta delta) {
		if (delta == null) {
			return "";
		} else {
			return delta.toRelativeString();
		}
	}

	@NotNull
	public static TimeDelta toNow(Date start) {
		return new TimeDelta(start, new Date());
	}

	/**
	 * returns a TimeDelta object from now
	 */
	@NotNull
	public static TimeDelta fromNow(Date end) {
		return new TimeDelta(new Date(), end);
	}

	/**
	 * returns a TimeDelta object from now
	 */
	@NotNull
	public static TimeDelta fromNow(long end) {
		return new TimeDelta(System.currentTimeMillis(), end);
	}

	@NotNull
	public static TimeDelta toNow(long startTime) {
		return new TimeDelta(new Date(startTime), new Date());
	}

	@NotNull
	public static TimeDelta toNow(Long startTime) {
		return new TimeDelta(startTime == null ? null : new Date(startTime), new Date());
	}

	@NotNull
	public static TimeDelta seconds(int n) {
		// Multiplying by a long constant keeps int arguments from overflowing before widening.
		return new TimeDelta(n * SECOND);
	}

	@NotNull
	public static TimeDelta mills(int n) {
		return new TimeDelta(n);
	}

	@NotNull
	public static TimeDelta minutes(int n) {
		return new TimeDelta(n * MINUTE);
	}

	@NotNull
	public static TimeDelta hours(int n) {
		return new TimeDelta(n * HOUR);
	}

	@NotNull
	public static TimeDelta days(int n) {
		return new TimeDelta(n * DAY);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------------------------------------------------

	private final long mills;

	public TimeDelta(Date start, Date end) {
		// Signed end minus start. A null on either side gives zero.
		this(end == null || start == null ? 0 : (end.getTime() - start.getTime()));
	}

	public TimeDelta(long mills) {
		super();
		this.mills = mills;
	}

	public TimeDelta(long a, long b) {
		// Absolute difference, so it is never negative regardless of argument order. fromNow(long)
		// is therefore never negative, unlike fromNow(Date).
		this.mills = a > b ? a - b : b - a;
	}

	public TimeDelta() {
		this(0);
	}

	// Begin public functions using 'this'

	/**
	 * Returns the current time rounded up to the next whole multiple of this length.
	 * 
	 * Return new date object
	 */
	public Date
	shiftToNextWholeUnit() {
		return ceiling(System.currentTimeMillis());
	}

	// ceiling and floor are used to get the date that will be exactly on the mod of this time delta length
	// for example the date objce 12:03:07 will ceiling to 12:03:10 if the length is 10 seconds
	@NotNull
	public Date ceiling(long time) {
		// Always moves strictly forward, even from an exact multiple. With mills 10_000, both
		// 123_000 and 120_000 give 130_000. mills must be non-zero or the long division throws.
		long nextTime = ((time + mills) / mills) * mills;
		return new Date(nextTime);
	}

	// See TimeDelta.ceiling(long)
	@NotNull
	public Date ceiling(Date date) {
		if (date == null) {
			return null;
		}
		return ceiling(date.getTime());
	}

	// See TimeDelta.ceiling(long)
	@NotNull
	public Date floor(Date date) {
		if (date == null) {
			return null;
		}
		return floor(date.getTime());
	}

	// See TimeDelta.ceiling(long)
	@NotNull
	public Date floor(long time) {
		// With mills 10_000, 127_000 gives 120_000. An exact multiple is returned unchanged.
		long nextTime = (time / mills) * mills;
		return new Date(nextTime);
	}

	/**
	 * gets time delta from now to the next whole multiple of this length.
	 * 
	 * Return new TimeDelta object
	 */
	@NotNull
	public TimeDelta deltaToNextWholeUnit() {
		return deltaToNextWholeUnit(System.currentTimeMillis());
	}

	@NotNull
	public TimeDelta deltaToNextWholeUnit(long currentTime) {
		// The result is in (0, mills]. On an exact boundary it is a full mills, never zero.
		long nextTime = ((currentTime + mills) / mills) * mills;
		return new TimeDelta(nextTime - currentTime);
	}

	/**
	 * Return new absolute object
	 */
	@NotNull
	public TimeDelta abs() {
		if (mills < 0) {
			return new TimeDelta(-mills);
		}
		return this;
	}

	@NotNull
	public TimeDelta invert() {
		return new TimeDelta(mills * -1);
	}

	@Override
	public int compareTo(TimeDelta other) {
		// Orders by signed milliseconds, so negative lengths sort before zero.
		return Long.compare(mills, other.mills);
	}

	public boolean isLessThan(TimeDelta delta) {
		if (delta == null) {
			return false;
		}
		return getMills() < delta.getMills();
	}

	public boolean isMoreThan(TimeDelta delta) {
		if (delta == null) {
			return false;
		}
		return getMills() > delta.getMills();
	}

	public boolean isLessThanZero() {
		return mills < 0;
	}

	public boolean isGreaterThanZero() {
		return mills > 0;
	}

	public boolean hasTimePassed(Date startTime) {
		return isAge(startTime);
	}

	public boolean hasTimePassed(long startTime) {
		return isAge(startTime);
	}

	public boolean hasTimePassed(long startTime, long now) {
		// Inclusive: exactly mills elapsed counts as passed.
		return (now - startTime) >= mills;
	}

	/*
	 * true if the Timedelta from pastTime to now is at least this TimeDelta
	 */
	public boolean isAge(Date pastTime) {
		return isAge(pastTime.getTime());
	}

	/*
	 * true if the Timedelta from pastTime to now is at least this TimeDelta
	 */
	public boolean isAge(long pastTime) {
		long delta = System.currentTimeMillis() - pastTime;
		return delta >= mills;
	}

	@NotNull
	public TimeDelta addMills(long mills) {
		return new TimeDelta(this.mills + mills);
	}

	@NotNull
	public TimeDelta addSeconds(long seconds) {
		return addMills(seconds * SECOND);
	}

	@NotNull
	public TimeDelta addMinutes(long mins) {
		return addMills(mins * MINUTE);
	}

	@NotNull
	public TimeDelta addHours(int hours) {
		return addMills(hours * HOUR);
	}

	@NotNull
	public TimeDelta addDays(int days) {
		return addMills(days * DAY);
	}

	@NotNull
	public TimeDelta shiftUpToNextUnit() {
		if (mills < SECOND) {
			return SECOND_DELTA;
		} else if (mills < MINUTE) {
			return MINUTE_DELTA;
		} else if (mills < 10 * MINUTE) {
			return new TimeDelta(10 * MINUTE);
		} else if (mills < HOUR) {
			return HOUR_DELTA;
		} else {
			return DAY_DELTA;
		}
	}

	/**
	 * Returns a new TimeDelta to scale this length based the length of time that has passed, specified by attempt
	 * Note: If you wish to scale this TimeDelta to length to max, simply use maxLimit
	 *
	 * Example: This TimeDelta is 1 sec, attempt is 3, power 1= new length of 3 seconds
	 * Example: This TimeDelta is 1 sec, attempt is 3, power 2 = new length of 9 seconds
	 * Example: This TimeDelta is 1 sec, attempt is 10, power 2 = new length of 100 seconds
	 */
	@NotNull
	public TimeDelta scaleForDelay(int attempt, int power) {
		// The double-to-int cast caps the multiplier at Integer.MAX_VALUE. With 2 s, attempt 4 and
		// power 3, the result is 2 s * 64 = 128 s. Attempt 0 with a positive power gives zero.
		int multiplier = (int) Math.pow(attempt, power);
		long newMills = this.mills * multiplier;
		return new TimeDelta(newMills);
	}

	// cube the attempt to get the delay
	@NotNull
	public TimeDelta scaleForDelay(int attempt) {
		return scaleForDelay(attempt, 3);
	}

	public long getMills() {
		return mills;
	}

	public int getMillsInt() {
		return (int) mills;
	}

	public long getSeconds() {
		return mills / SECOND;
	}

	public int getSecondsInt() {
		return (int) getSeconds();
	}

	public long getMinutes() {
		return mills / MINUTE;
	}

	public int getMinutesInt() {
		return (int) getMinutes();
	}

	public long getDays() {
		return mills / DAY;
	}

	public int getDaysInt() {
		return (int) getDays();
	}

	public long getTimeUnitQuantity() {
		TimeUnit unit = getTimeUnit();
		switch (unit) {
			case MILLISECONDS:
				return getMills();
			case SECONDS:
				return getSeconds();
			default:
				// getTimeUnit yields only milliseconds or seconds, so this branch is not reached.
				throw new RuntimeException("Unknown timeunit:" + unit);
		}
	}

	public TimeUnit getTimeUnit() {
		return getUnit() == 0 ? TimeUnit.MILLISECONDS : TimeUnit.SECONDS;
	}

	/**
	 * 0 means the length is shorter than one second
	 */
	public long getUnit() {
		// Returns the largest unit that fits at least once. 90_000 gives 60_000, and 999 gives 0.
		if ((mills / SECOND) == 0) {
			return 0;
		} else if ((mills / MINUTE) == 0) {
			return SECOND;
		} else if ((mills / HOUR) == 0) {
			return MINUTE;
		} else if ((mills / DAY) == 0) {
			return HOUR;
		} else {
			return DAY;
		}
	}

	@NotNull
	public TimeDelta multiply(double factor) {
		// Rounds to the nearest millisecond. 1_001 * 0.5 = 500.5 gives 501.
		return new TimeDelta(Math.round((mills * factor)));
	}

	@NotNull
	public TimeDelta add(TimeDelta other) {
		if (other == null) {
			return this;
		}

		return new TimeDelta(this.mills + other.getMills());
	}

	public TimeDelta subtract(TimeDelta other) {
		if (other == null) {
			return this;
		}

		return new TimeDelta(this.mills - other.getMills());
	}

	@NotNull
	public TimeDelta minus(TimeDelta other) {
		if (other == null) {
			return this;
		}
		return new TimeDelta(this.mills - other.getMills());
	}

	public long addTo(Long time) {
		return mills + time;
	}

	@NotNull
	public Date addTo(Date start) {
		return new Date(addTo(start.getTime()));
	}

	@NotNull
	public Date addToNow() {
		return addTo(new Date());
	}

	@NotNull
	public Date subtractFrom(Date date) {
		return new Date(date.getTime() - mills);
	}

	@NotNull
	public Date subtractFromNow() {
		return subtractFrom(new Date());
	}

	@Override
	public String toString() {
		return toString(StringFormatOption.COMPACT);
	}

	@NotNull
	public String toStringFull() {
		return toString(StringFormatOption.FULL);
	}

	@NotNull
	public String toStringMedium() {
		return toString(StringFormatOption.MEDIUM);
	}

	@NotNull
	public String toStringShort() {
		return toString(StringFormatOption.SHORT);
	}

	private enum StringFormatOption {
		FULL,
		MEDIUM,
		SHORT,
		COMPACT
	}

	public String toString(StringFormatOption option) {
		// Java's % keeps the dividend's sign, so for negative lengths every part is zero or
		// negative until flipped below. -90_500 gives 1 min, 30 s and 500 ms.
		long days = mills / DAY;
		long hours = (mills % DAY) / HOUR;
		long minutes = (mills % HOUR) / MINUTE;
		long seconds = (mills % MINUTE) / SECOND;
		// This local shadows the field. Sign checks further down must use this.mills.
		long mills = this.mills % SECOND;

		if (this.mills < 0) {
			days *= -1;
			hours *= -1;
			minutes *= -1;
			seconds *= -1;
			mills *= -1;
		}

		StringBuilder builder = new StringBuilder();
		boolean columnAdded = false;

		// FULL marks negatives with a leading "-", and the other formats append " ago" instead.
		// FULL of -90_500 is "-00h 01m 30s.500".
		if (this.mills < 0 && option == StringFormatOption.FULL) {
			builder.append("-");
		}

		// Days are never padded and have no MEDIUM label. FULL omits zero days but always shows
		// hours, minutes, seconds and milliseconds.
		if (days > 0) {
			String label = "d";
			builder.append(String.format("%d" + label, days));
			columnAdded = true;
		}

		if (option == StringFormatOption.FULL || hours > 0) {
			if (columnAdded) {
				builder.append(" ");
			}

			String label = "h";
			if (option == StringFormatOption.MEDIUM) {
				label = "hr";
				builder.append(String.format("%d" + label, hours));
			} else {
				builder.append(String.format("%02d" + label, hours));
			}
			columnAdded = true;
		}

		if (option == StringFormatOption.FULL || minutes > 0) {
			if (columnAdded) {
				builder.append(" ");
			}

			String label = "m";
			if (option == StringFormatOption.MEDIUM) {
				label = "min";
				builder.append(String.format("%d" + label, minutes));
			} else {
				builder.append(String.format("%02d" + label, minutes));
			}
			columnAdded = true;
		}

		// always add seconds on full
		if (option == StringFormatOption.FULL || seconds > 0) {
			if (columnAdded) {
				builder.append(" ");
			}

			String label = "s";
			if (option == StringFormatOption.MEDIUM) {
				label = "sec";
				builder.append(String.format("%d" + label, seconds));
			} else {
				builder.append(String.format("%02d" + label, seconds));
			}
			columnAdded = true;
		}

		// add mills always on full, and on compact when non-zero
		if (option == StringFormatOption.FULL || (option == StringFormatOption.COMPACT && mills > 0)) {
			builder.append(String.format(".%03d", mills));
		}

		if (this.mills < 0) {
			if (option != StringFormatOption.FULL) {
				builder.append(PAST_LABEL);
			}
		}
		return builder.toString();
	}

	@NotNull
	public String toRelativeString() {
		// Uses the largest unit that fits, truncating: 90_000 gives "1 min" and 7_200_000 gives "2
		// hours". Negative lengths give negative counts without " ago".
		if ((mills / MINUTE) == 0) {
			return getRelativeTimeMessage(mills / SECOND, "sec");
		} else if ((mills / HOUR) == 0) {
			return getRelativeTimeMessage(mills / MINUTE, "min");
		} else if ((mills / DAY) == 0) {
			return getRelativeTimeMessage(mills / HOUR, "hour");
		} else {
			return getRelativeTimeMessage(mills / DAY, "day");
		}
	}

	@NotNull
	private String getRelativeTimeMessage(long value, String unit) {
		String label = unit;

		if (value != 1) {
			label += "s";
		}
		return String.format("%d %s", value, label);
	}

	@NotNull
	public String toStringTimecode() {
		// Hours do not wrap into days, so 26 hours gives "26:00:00".
		long hours = mills / HOUR;
		long mins = (mills % HOUR) / MINUTE;
		long seconds = (mills % MINUTE) / SECOND;

		return String.format("%02d:%02d:%02d", hours, mins, seconds);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TimeDelta)) {
			return false;
		}

		TimeDelta timeDelta = (TimeDelta) o;

		if (mills != timeDelta.mills) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Same mixing as Long.hashCode, consistent with equals comparing only mills.
		return (int) (mills ^ (mills >>> 32));
	}
}
