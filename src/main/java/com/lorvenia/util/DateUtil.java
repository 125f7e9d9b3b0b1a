/*
 * Turns server timestamps in yyyy-MM-dd HH:mm:ss form into display text: the day of month, a
 * year/month pair, or a relative phrase for how long ago it was. Each call parses with a new
 * SimpleDateFormat in the default time zone. Text that fails to parse yields a fixed placeholder
 * instead of an exception. The relative form measures the gap to the current clock and picks the
 * first Mode whose threshold the gap does not exceed.
 */
package com.lorvenia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns the day of month unpadded, so a day field of 05 gives "5". Unparsable input gives
	 * "xx".
	 */
	public static String getDay(final String publish_time) {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.CHINA);
        String day = "xx";

        try {
            final Date date = sdf.parse(publish_time);
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            day = getDay(cal);
        } catch (final ParseException e) {

        }
        return day;
	}

	/**
	 * The month comes out 1-based and unpadded, so a month field of 03 gives ".../3". Unparsable
	 * input returns the placeholder.
	 */
	public static String getYearMonth(final String publish_time) {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.CHINA);
        String yearMonth = "xxxx/oo";
        try {
            final Date date = sdf.parse(publish_time);
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            yearMonth = String.format("%s/%s", getYear(cal), getMonth(cal));
        } catch (final ParseException e) {

        }

        return yearMonth;
	}

	/**
	 * Each compareValue is the upper bound in elapsed milliseconds for that unit, and getDesc
	 * divides by the unit's own length. minute covers up to 1 hour, hour up to 24 hours, day up to
	 * 10 days, week up to 70 days and month up to 360 days. year takes anything longer, and its
	 * own compareValue is never consulted.
	 */
	private static enum Mode {
		minute(3600000L, "分钟前") {
			@Override
			public String getDesc(final long value) {
				return Math.round(value / 60000.0F)
						+ desc;
			}
		},
		hour(86400000L, "小时前") {
			@Override
			public String getDesc(final long value) {
				return Math.round(value / 3.6E06F)
						+ desc;
			}
		},
		day(864000000L, "天前") {
			@Override
			public String getDesc(final long value) {
				return Math.round(value / 8.64E07F)
						+ desc;
			}
		},
		week(6048000000L, "周前") {
			@Override
			public String getDesc(final long value) {
				return Math.round(value
						/ 6.048E08F) + desc;
			}
		},
		month(31104000000L, "月前") {
			@Override
			public String getDesc(final long value) {
				return Math
						.round(value
								/ 2.592E09F) + desc;
			}
		},
		year(31104000000L, "年前") {
			@Override
			public String getDesc(final long value) {
				return Math.round(value
						/ 3.1104E10F)
						+ desc;
			}
		};

		long compareValue;
		String desc;

		Mode(final long compareValue, final String desc) {
			this.compareValue = compareValue;
			this.desc = desc;
		}

		/**
		 * Default text only; every constant overrides this.
		 */
		public String getDesc(final long value) {
			return "某时某刻";
		}
	}


	public static String formatDate(String publish_time) {
		String result = "某时某刻";

		// A null or empty time is shown as the just-now text without parsing.
		if (null == publish_time || publish_time.length() == 0) {
			result = "就在刚才";
			return result;
		}
		final Date now = new Date();
		final long curTime = now.getTime();

		final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.CHINA);
		try {
			final Date date = sdf.parse(publish_time);
			final long milliTime = date.getTime();
			final long elapsed = (curTime - milliTime);

			// For 90 minutes elapsed (5,400,000 ms), minute is skipped because the gap exceeds
			// 3,600,000. hour is chosen, and 5,400,000 / 3,600,000 = 1.5 rounds up to 2.
			final Mode mode = elapsed <= Mode.minute.compareValue ? Mode.minute
					: elapsed <= Mode.hour.compareValue ? Mode.hour
							: elapsed <= Mode.day.compareValue ? Mode.day
									: elapsed <= Mode.week.compareValue ? Mode.week
											: elapsed <= Mode.month.compareValue ? Mode.month
													: Mode.year;
			result = mode.getDesc(elapsed);
		} catch (final ParseException e) {
		}

		return result;
	}

	private static String getYear(Calendar cal) {
		return String.valueOf(cal.get(Calendar.YEAR));
	}

	private static String getMonth(Calendar cal) {
		return String.valueOf(cal.get(Calendar.MONTH) + 1);
	}

	private static String getDay(Calendar cal) {
		return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	}
}
