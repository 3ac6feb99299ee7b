/*
 * Static helpers that convert among java.util.Date, java.sql.Date, Calendar, formatted strings and
 * packed integers, and that compute period boundaries (week, ten-day "decade" of a month, month,
 * quarter, year), differences and interval overlaps. Calendars built through getCalendar take
 * their week numbering from the static fields first_date_of_week and min_days_in_first_week. These
 * default to Monday and 4, and initWeekProperties reloads them from system properties for
 * calendars created afterwards. The number-based period methods (year, month, quarter and so on)
 * start from the current system calendar, set the requested fields and delegate to their
 * Calendar-based twins. getFirstDayOfPeriod, getLastDayOfPeriod and initDateInterval choose among
 * those twins. Most boundary methods work on clones, while clearTime, setMaxTime, getWeekOfYear
 * and clearing overlap checks modify the calendar they are given.
 */
package sk.galsato.esocrm.util;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import sk.galsato.esocrm.logging.Log;

/**
 * Util methods for date and time, this class provides the conversions between
 * java.sql.Date, java.util.Date and java.util.Calendar types, methods for
 * return the actual date or current date (today), etc...
 * 
 *  
 */
public class DateTimeUtil {

	/**
	 * Constant added at the end of getJulian. With it, 1 January 1900 gets day number 0 and 1
	 * March 1900 gets day number 59.
	 */
	private static final int FIRST_TWO_MONTHS = 58;

	public static final String YYMMDD = "yyMMdd";
	public static final String DDMMYY = "ddMMyy";
	public static final String MMDDYY = "MMddyy";
	public static final String HHMM = "HH:mm";
	public static final String HHMMSS = "HH:mm:ss";
	public static final String DD_MM_YYYY = "dd.MM.yyyy";
	public static final String DD_MM_YYYY_HH_MM = DD_MM_YYYY + " HH:mm";

	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String YYYY_MM_DD_HH_MM_SS = YYYY_MM_DD + " HH:mm:ss";

	public static final String YYYYMMDD = "yyyyMMdd";
	/**
	 * Four-digit year, an underscore, then time down to milliseconds; SS in SimpleDateFormat means
	 * milliseconds, printed with at least two digits.
	 */
	public static final String YYMMDDHHMMSS = "yyyyMMdd_HHmmssSS";

	// international format for sql senteces
	public static final String SQL_DATE = YYYY_MM_DD;

	private static final String SK_LANGUAGE = "sk";
	private static final String CS_LANGUAGE = "cs";
	private static final String FIRST_DAY_OF_WEEK_PROPERTY_NAME = "eso.server.dateTimeUtil.firstDayOfWeek";
	private static final String MIN_DAYS_IN_FIRST_WEEK_PROPERTY_NAME = "eso.server.dateTimeUtil.minimalDaysInFirstWeek";

	/**
	 * First day of week forced onto every calendar by adjustWeekProperties; a value of -1 makes it
	 * keep the calendar's own setting. Reset by initWeekProperties.
	 */
	private static int first_date_of_week = Calendar.MONDAY;
	
	/**
	 * Minimal days in the first week of the year, forced by adjustWeekProperties in the same way;
	 * -1 leaves the calendar's own value.
	 */
	private static int min_days_in_first_week = 4;
	private static final int MIN_DAYS_IN_FIRST_WEEK_DEFAULT = 4;
	/**
	 * Year that getJulian counts its day numbers from.
	 */
	private static final int MIN_YEAR = 1900;

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private DateTimeUtil() {
	}

	/**
	 * Packs each calendar into a yyyyMMdd integer, so the time of day is ignored and only the sign
	 * of the result carries meaning. Two instants on the same day compare as 0.
	 */
	public static int compareAsDates(Calendar cal1, Calendar cal2) {
// 		Returns the value 0 if the argument Calendar is equal to this Calendar; 
		// a value less than 0 if this Calendar is before the Calendar argument; 
		// and a value greater than 0 if this Calendar is after the Calendar argument.
		return getIntDate(cal1) - getIntDate(cal2);
	}

	/**
	 * Same date-only comparison for Date values, using a default Calendar for each; both arguments
	 * must be non-null.
	 */
	public static int compareAsDates(Date date1, Date date2) {
		return getIntDate(date1) - getIntDate(date2);
	}
	
	public static Calendar getCalendar(Date date) {
		return getCalendar(date, Locale.getDefault());
	}
	/**
	 * A null date gives null. For Slovak or Czech locales, Monday and 4 are set first, but
	 * adjustWeekProperties then applies the static week fields unless they hold -1, so those
	 * fields normally decide. The time is set last, after the week rules are in place.
	 */
	public static Calendar getCalendar(Date date, Locale locale) {
		if (date == null) {
			return null;
		} else {
			Calendar cal = Calendar.getInstance(locale); 
			if (	locale.getLanguage().equals(SK_LANGUAGE) || 
					locale.getLanguage().equals(CS_LANGUAGE)) {
				cal.setFirstDayOfWeek(Calendar.MONDAY);
				cal.setMinimalDaysInFirstWeek(MIN_DAYS_IN_FIRST_WEEK_DEFAULT);
			}
			adjustWeekProperties(cal);
			cal.setTime(date);
			return cal;
		}
	}

	/**
	 * Start of time used by isActualCalendarInterval for an open start. It is a default-locale
	 * calendar set to Util.getMinDateCopy, without the week adjustments that getCalendar applies.
	 */
	public static Calendar getMinCalendar() {
		Calendar minDate = Calendar.getInstance();
		minDate.setTime(Util.getMinDateCopy());
		return minDate;
	}
	
	/**
	 * Applies the static week settings, skipping either one whose value is -1.
	 */
	private static void adjustWeekProperties(Calendar cal) {
		if (first_date_of_week != -1) {
			cal.setFirstDayOfWeek(first_date_of_week);
		}	
		if (min_days_in_first_week != -1) {
			cal.setMinimalDaysInFirstWeek(min_days_in_first_week);
		}
	}
	
	/**
	 *  get YYYMMDD format
	 */
	public static String getCalendarToString(Calendar cal) {
		// Builds yyyyMMdd by hand, zero-padding month and day but not the year. A year below 1000
		// therefore yields fewer than eight characters. The result is read from the calendar's own
		// fields and time zone.
		if (cal == null) {
			return null;
		}
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		StringBuffer str = new StringBuffer(8);
		str.append(year);
		if (month < 10) {
			str.append("0");
		}
		str.append(month);
		if (day < 10) {
			str.append("0");
		}
		str.append(day);
		return str.toString();
	}
	
	/**
	 * Formats date and time with yyyy-MM-dd HH:mm:ss in the default locale.
	 */
	public static String getCalendarToStringTime(Calendar cal) {
		return getCalendarToString(cal, YYYY_MM_DD_HH_MM_SS);
	}

	public static String getCalendarToString(Calendar calendar, String format) {
		return getCalendarToString(calendar, format, null);
	}

	/**
	 * Use to get date or time using pattern and locale
	 * @param calendar
	 * @param pattern
	 * @param locale
	 * @return
	 */
	public static String getCalendarToString(Calendar calendar, String pattern, Locale locale) {
		// A null calendar or pattern gives null instead of throwing.
		if (calendar == null || pattern == null) {
			return null;
		} else {
			// SimpleDateFormat throws IllegalArgumentException for an invalid pattern; that is
			// logged and null is returned. The formatter uses the default time zone, not the
			// calendar's.
			try {
				SimpleDateFormat sdf = null;
				// Without a locale, the formatter falls back to the default locale.
				if (locale != null) {
					sdf = new SimpleDateFormat(pattern, locale);		
				} else {
					sdf = new SimpleDateFormat(pattern);		
				}
				return sdf.format(calendar.getTime());
			} catch (IllegalArgumentException e) {
				Util.log(DateTimeUtil.class, "invalid format:" + pattern);
				return null;
			}
		}
	}

	/**
	 * Hand-built dd.MM.yyyy, the same shape as DD_MM_YYYY for four-digit years, taken from the
	 * calendar's own fields.
	 */
	public static String getCalendarToStringWithDots(Calendar cal) {
		if (cal == null) {
			return null;
		} else {
			int day = cal.get(Calendar.DATE);
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			String dot = ".";
			StringBuffer str = new StringBuffer(10);
			if (day < 10) {
				str.append("0");
			}
			str.append(day);
			str.append(dot);
			if (month < 10) {
				str.append("0");
			}
			str.append(month);
			str.append(dot);
			str.append(year);
			return str.toString();
		}
	}

	
	/**
	 *  get YYYY-MM-DD format (SQL date)
	 */
	public static String getCalendarToStringWithDash(Calendar cal) {
		// Hand-built yyyy-MM-dd from the calendar's own fields and time zone.
		if (cal == null) {
			return null;
		} else {
			int day = cal.get(Calendar.DATE);
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			String dash = "-";
			StringBuffer str = new StringBuffer(10);
			str.append(year);
			str.append(dash);
			if (month < 10) {
				str.append("0");
			}
			str.append(month);
			str.append(dash);
			if (day < 10) {
				str.append("0");
			}
			str.append(day);
			return str.toString();
		}
	}

	/**
	 * Same text shape as getCalendarToStringWithDash, but formatted through SimpleDateFormat in
	 * the default time zone. The two can differ by a day for a calendar set to another zone.
	 */
	public static String getCalendarToSQLString(Calendar cal) {
		return getCalendarToString(cal, SQL_DATE);
	}
	
	/**
	 * Locale-dependent short date style in the default locale and default time zone.
	 */
	public static String getCalendarToSHORTString(Calendar cal) {
		if (cal == null) {
			return null;
		} else
			return DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());
	}

	/**
	 * Like the one-argument form, but uses the given locale when one is supplied.
	 */
	public static String getCalendarToSHORTString(Calendar cal, Locale locale) {
		if (cal == null) {
			return null;
		} else if (locale == null) {
			return DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());
		} else
			return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(cal.getTime());
	}

	public static Date getDate(Calendar cal) {
		return (cal == null ? null : cal.getTime());
	}

	/**
	 * Creates a new java.sql.Date holding the same millisecond instant.
	 */
	public static java.sql.Date getSqlDate(Calendar cal) {
		return (cal == null ? null : new java.sql.Date(cal.getTime().getTime()));
	}

	public static java.sql.Date getSqlDate(Date date) {
		return (date == null ? null : new java.sql.Date(date.getTime()));
	}

	/**
	 * Packs the date as year*10000 + month*100 + day with a 1-based month. For example, year 2021,
	 * MONTH index 0, day 5 gives 20210105. The calendar must be non-null.
	 */
	public static int getIntDate(Calendar cal) {
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
	}

	/**
	 * Uses a plain default Calendar, so the result depends on the default time zone.
	 */
	public static int getIntDate(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return getIntDate(cal);
	}

	/**
	 * Seconds since midnight of the default-zone day; the extra getTime call's result is
	 * discarded.
	 */
	public static int getRealIntTime(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.getTime();
		return getRealIntTime(cal);
	}
	
	/**
	 * For example, 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
	 */
	public static int getRealIntTime(Calendar cal) {
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	}

	/**
	 * Packed HHmmss of the default-zone time; the getTime call's result is unused.
	 */
	public static int getIntTime(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.getTime();
		return getIntTime(cal);
	}
	/**
	 * For example, 13:05:30 gives 130530. This is a packed value, not a duration, so the
	 * difference of two results is only meaningful as a sign (see compareAsTimes).
	 */
	public static int getIntTime(Calendar cal) {
		return cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);
	}

	/**
	 * Day number counted from MIN_YEAR, used for subtracting dates.
	 * @param day
	 * @param month 1 based
	 * @param year
	 */
	private static int getJulian(int day, int month, int year) {
		// For years before 1900, January and February skip the formula. January day d gives d-1
		// and February day d gives d+30, the same numbers the formula yields for 1900.
		if (year < MIN_YEAR && month < 3) {
			if (month == 1) {
				return day - 1;  
			} else {				 
				return day + 30; 
			}
		}
		int m;
		// Counts months from March (March=0 … December=9). January and February become months 10
		// and 11 of the previous year, so a leap day falls at the end of the counting year.
		if (month > 2) {
			m = month - 3;
		} 
		else {
			m = month + 9;
			year--;
		}
		// Years from 1900 are split into centuries (y) and years within the century (x). Java
		// integer division truncates toward zero, so -1 for January 1900 gives y=0, x=-1.
		year = year - MIN_YEAR;
		int y = year / 100;
		int x = year - (y * 100);
		// 146097 is the number of days in 400 Gregorian years, divided by 4 per century; 1461 is
		// the number of days in four years, divided by 4 per year.
		y = (y * 146097) / 4;
		y = y + (x * 1461) / 4;
		// (m*153+2)/5 gives the days before month m in the March-based year; April (m=1) gives
		// 155/5=31. Trace for 1 January 1900: -365 + 306 + 1 + 58 = 0. For 1 March 1900: 0 + 0 + 1
		// + 58 = 59.
		int result = y + (m * 153 + 2) / 5 + day + FIRST_TWO_MONTHS;
		return result;
	}

	/**
	 * Current instant in the default locale, with the static week settings applied.
	 */
	public static Calendar getSystemCalendar() {
		return getCalendar(getSystemDate());
	}
	

	/**
	 * Today at 00:00:00.000; clearTime modifies the fresh calendar, never a shared one.
	 */
	public static Calendar getSystemCalendarClearTime() {
		return clearTime(getSystemCalendar());
	}
	
    /**
     * Forces the calendar to recompute its internal fields by re-setting its time and,
     * for a GregorianCalendar, its Gregorian change date.
     *
     * @param cal the calendar to fix
     */
    public static final void fixJava13DeserializationBug(Calendar cal) {
    	cal.setTime(cal.getTime());
        // Only a GregorianCalendar has a change date to re-apply; other Calendar kinds just get
        // their time reset.
        if(cal instanceof GregorianCalendar){
        	GregorianCalendar gc = (GregorianCalendar)cal;
            gc.setGregorianChange(gc.getGregorianChange());
        }
	}
    
    
	/**
	 * Modifies and returns the same calendar, so callers that must keep the original should pass a
	 * clone. The hour is set to 0, and the cleared minute, second and millisecond fields read back
	 * as 0.
	 */
	public static Calendar clearTime(Calendar date) {
		fixJava13DeserializationBug(date);
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.clear(Calendar.MINUTE);
		date.clear(Calendar.SECOND);
		date.clear(Calendar.MILLISECOND);
		return date;
	}
	
	/**
	 * Also modifies the given calendar. Each field is set to its actual maximum for the current
	 * state, giving 23:59:59.999.
	 */
	public static Calendar setMaxTime(Calendar date) {
		fixJava13DeserializationBug(date);
		setMinOrMaxForField(date, Calendar.HOUR_OF_DAY, false);
		setMinOrMaxForField(date, Calendar.MINUTE, false);
		setMinOrMaxForField(date, Calendar.SECOND, false);
		setMinOrMaxForField(date, Calendar.MILLISECOND, false);
		return date;
	}
	
	/**
	 * java.sql.Time extends Date, so the calendar's instant and the time are combined through the
	 * Date overload.
	 */
	public static Calendar getCalendarFromCalendarAndTime(Calendar cal, Time time) {
		if (cal == null) {
			return null;
		} else {
			return getCalendarFromDateAndTime(cal.getTime(), time);
		}
	}
	
	/**
	 * Takes the day from date and hour, minute and second from time, both read through getCalendar
	 * in the default time zone. Milliseconds are cleared, and either argument being null gives
	 * null.
	 */
	public static Calendar getCalendarFromDateAndTime(Date date, Date time) {
		if (date == null || time == null) {
			return null;
		} else {
			Calendar calDate = getCalendar(date);			
			Calendar calTime = getCalendar(time);
			calDate.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
			calDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
			calDate.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
			calDate.clear(Calendar.MILLISECOND);
			return calDate;
		}
	}
	
	public static Date getSystemDate() {
		return new Date();
	}

	public static java.sql.Date getSystemSqlDate() {
		return new java.sql.Date(getSystemDate().getTime());
	}

	/**
	 * yyyyMMdd integer for the current day.
	 */
	public static int getSystemIntDate() {
		return getIntDate(getSystemCalendar());
	}

	/**
	 * HHmmss integer for the current time.
	 */
	public static int getSystemIntTime() {
		return getIntTime(getSystemCalendar());
	}

	/**
	 * True when now lies within [start, end], including both ends. Both arguments must be
	 * non-null.
	 */
	public static boolean isActualInterval(Date start, Date end) {
		Date actual = getSystemDate();
		return !start.after(actual) && (!end.before(actual));
	}
	
	/**
	 * A null start means the minimum date and a null end means no upper bound; both ends are
	 * inclusive.
	 */
	public static boolean isActualCalendarInterval(Calendar start, Calendar end) {
		Date actual = getSystemDate();
		Date startDate = (start == null ? getMinCalendar() : start).getTime();
		Date endDate = (end == null ? (Date) null : end.getTime());
		return !startDate.after(actual) && (endDate == null || !endDate.before(actual));
	}

    /**
     * 
     * @param date
     * @param date2
     * @return date - date2 in days
     */
    public static int subtractDate(Date date, Date date2) {
        // Both dates must be non-null. They are read in the default time zone before day numbers
        // are subtracted.
        Calendar cal1 = DateTimeUtil.getCalendar(date);
        Calendar cal2 = DateTimeUtil.getCalendar(date2);
        return subtractCalendar(cal1, cal2);
    }
	
	/**
	 * @param cal1
	 * @param cal2
	 * @return cal1 - cal2 in days
	 */
	public static int subtractCalendar(Calendar cal1, Calendar cal2) {
		// Day numbers come from each calendar's date fields, so the time of day does not matter.
		// For example, 1 March 1900 minus 28 February 1900 is 59 - 58 = 1.
		return (getJulian(cal1.get(Calendar.DATE), cal1.get(Calendar.MONTH) + 1, cal1.get(Calendar.YEAR))
				- getJulian(cal2.get(Calendar.DATE), cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.YEAR)));
	}
    
    /*
     * @param cal1
     * @param cal2
     * @return difference between cal1 and cal2 in milisecs
     */
   public static long getDifferenceInMs(Calendar cal1, Calendar cal2) {
        // Absolute millisecond distance, regardless of argument order.
        return Math.abs(getDeltaInMs(cal1, cal2));
    }

   /**
    * Signed: positive when cal1 is later.
    */
   public static long getDeltaInMs(Calendar cal1, Calendar cal2) {
       return cal1.getTimeInMillis() - cal2.getTimeInMillis();
   }
    
    /**
     * Divides the absolute millisecond distance by 3,600,000 ms per hour; scale and rounding are
     * whatever MathUtil.divide applies.
     */
    public static BigDecimal getDifferenceInHours(Calendar cal1, Calendar cal2) {
    	return MathUtil.divide(new BigDecimal(getDifferenceInMs(cal1, cal2)), new BigDecimal(1000*60*60));
    }

    /**
     * Signed difference divided by 1000 ms per second; positive when cal1 is later.
     */
    public static BigDecimal getDeltaInSeconds(Calendar cal1, Calendar cal2) {
       	return MathUtil.divide(new BigDecimal(getDeltaInMs(cal1, cal2)), new BigDecimal(1000));
       }

    /**
     * Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7. Sunday gives 1-1=0, which is
     * turned into 7.
     */
    public static int getDayOfWeek(Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return (day == 0 ? 7 : day);
	}

	public static int getDayOfYear(Calendar cal) {
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	public static int getDayOfMonth(Calendar cal) {
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Works on a clone, so the caller's calendar keeps its value.
	 */
	private static Calendar cloneAndSetMinOrMaxForField(Calendar cal, int field, boolean min) {
		Calendar year = (Calendar) cal.clone();
		setMinOrMaxForField(year, field, min);
		return year;
	}
	
	/**
	 * Modifies cal. The bound is the actual one for the calendar's current state, so DATE's
	 * maximum in February of a leap year is 29.
	 */
	private static void setMinOrMaxForField(Calendar cal, int field, boolean min) {
		fixJava13DeserializationBug(cal);
		cal.set(field,min ? cal.getActualMinimum(field) : cal.getActualMaximum(field));
	}
	
	/**
	 * Ten-day parts of a month: days 1–10, 11–20, and 21 to the month's end. The result is a new
	 * calendar read in the default zone, keeping cal's time of day.
	 */
	public static Calendar getFirstDayOfDecade(Calendar cal) {
		int day = getDayOfMonth(cal);
		Calendar result = getCalendar(cal.getTime());
		result.set(Calendar.DATE, day <= 10 ? 1 : day <= 20 ? 11 : 21);
		return result;
	}
	
	/**
	 * Day idecade*10-3 gives 7, 17 or 27 for decades 1–3. Each lies inside its ten-day part and
	 * within even February, so setting the month afterwards keeps the day. The time of day stays
	 * at the current time.
	 */
	public static Calendar getFirstDayOfDecade(Integer year, Integer month, Integer decade) {
		if (year == null || month == null || decade == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			int imonth = month.intValue();
			int idecade = decade.intValue();
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			// I neet to set real value in range of DAY_OF_MONTH. 
			// DANGER: what whould happens if value 29 is setted 
			// and month changed to February ??? !!!
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.DATE, idecade * 10 - 3);
			cal.set(Calendar.MONTH, imonth - 1);			
			return getFirstDayOfDecade(cal);
		}
	}

    /**
     * Setting WEEK_OF_YEAR keeps the current weekday. getFirstDayOfWeek then walks back to the
     * start of that week, using the numbering rules getCalendar applied.
     */
    public static Calendar getFirstDayOfWeek(Integer year, Integer week) {
        if (year == null || week == null) {
            throw new IllegalArgumentException();
        } else {
            int iyear = year.intValue();
            int iweek = week.intValue();
            Calendar cal = DateTimeUtil.getSystemCalendar();
            cal.set(Calendar.YEAR, iyear);
            // I need to set real value in range of DAY_OF_MONTH. 
            // DANGER: what whould happens if value 29 is setted 
            // and month changed to February ??? !!!
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.WEEK_OF_YEAR, iweek);         
            return getFirstDayOfWeek(cal);
        }

    }
    
    /**
     * diff is firstDayOfWeek minus today's weekday. A positive diff means the week start is
     * numerically later, so 7 is subtracted. For example, with Monday(2) first and Sunday(1)
     * current, diff=1 moves back 6 days; with Thursday(5) current, diff=-3 moves back 3 days. The
     * clone keeps the time of day.
     */
    public static Calendar getFirstDayOfWeek(Calendar cal) {
        Calendar result = (Calendar)cal.clone();
        int diff = result.getFirstDayOfWeek() - result.get(Calendar.DAY_OF_WEEK);
        if (diff != 0)
            result.add(Calendar.DATE, diff > 0? diff - 7: diff);
        return result;
    }

	/**
	 * Sets DATE to its minimum (1) on a clone; the time of day is kept.
	 */
	public static Calendar getFirstDayOfMonth(Calendar cal) {
		return cloneAndSetMinOrMaxForField(cal, Calendar.DATE, true);
	}
	
	/**
	 * The month is 1-based and checked against the calendar's month count before use; an
	 * out-of-range month throws IllegalArgumentException.
	 */
	public static Calendar getFirstDayOfMonth(Integer year, Integer month) {
		if (year == null || month == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			int imonth = month.intValue();
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			// I neet to set real value in range of DAY_OF_MONTH. 
			// DANGER: what whould happens if value 29 is setted 
			// and month changed to February ??? !!!
			cal.set(Calendar.DATE, 1);
			int calitemmax = cal.getActualMaximum(Calendar.MONTH) + 1;
			if (imonth < 1 || imonth > calitemmax) throw new IllegalArgumentException("Month " + imonth +" is out of range of year " + iyear + " !!!");
			cal.set(Calendar.MONTH, imonth-1);			
			return getFirstDayOfMonth(cal);
		}
	}
	
	/**
	 * Starts at 1 January of cal's year and adds 0, 3, 6 or 9 months for quarters 1–4.
	 */
	public static Calendar getFirstDayOfQuarter(Calendar cal) {
		int quarter = getQuarterOfYear(cal);
		Calendar start = getFirstDayOfYear(cal);
		start.add(Calendar.MONTH,(quarter-1)*3);
		return start;
	}
	
	/**
	 * Rejects quarters outside 1–4, then moves to the quarter's first month before delegating.
	 */
	public static Calendar getFirstDayOfQuarter(Integer year, Integer quarter) {
		if (year == null || quarter == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			int iquarter = quarter.intValue();
			if (iquarter < 1 || iquarter > 4) {
				throw new IllegalArgumentException("Quarter " + iquarter +" is out of range of year " + iyear + " !!!");
			}
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			// I neet to set real value in range of DAY_OF_MONTH. 
			// DANGER: what whould happens if value 29 is setted 
			// and month changed to February ??? !!!
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, (iquarter-1)*3);			
			return getFirstDayOfQuarter(cal);
		}
	}
	
	/**
	 * The month is set to January before the day, so the day's bounds are taken from January.
	 */
	public static Calendar getFirstDayOfYear(Calendar cal) {
		Calendar result = cloneAndSetMinOrMaxForField(cal, Calendar.MONTH, true);
		setMinOrMaxForField(result, Calendar.DATE, true);
		return result;
	}
	
	/**
	 * The month set here is overwritten by getFirstDayOfYear, so only the year and time of day
	 * carry through.
	 */
	public static Calendar getFirstDayOfYear(Integer year) {
		if (year == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			// I neet to set real value in range of DAY_OF_MONTH. 
			// DANGER: what whould happens if value 29 is setted 
			// and month changed to February ??? !!!
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, 1);			
			return getFirstDayOfYear(cal);
		}
	}
	
	/**
	 * First day of the quarter plus three months, minus one day. For quarter 1, 1 April minus one
	 * day gives 31 March.
	 */
	public static Calendar getLastDayOfQuarter(Calendar cal) {
		Calendar end = getFirstDayOfQuarter(cal);
		end.add(Calendar.MONTH, 3);
		end.add(Calendar.DAY_OF_YEAR,-1);
		return end;
	}
	
	/**
	 * Quarter must be 1–4, as in getFirstDayOfQuarter.
	 */
	public static Calendar getLastDayOfQuarter(Integer year, Integer quarter) {
		if (year == null || quarter == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			int iquarter = quarter.intValue();
			if (iquarter < 1 || iquarter > 4) {
				throw new IllegalArgumentException("Quarter " + iquarter +" is out of range of year " + iyear + " !!!");
			}
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			// I neet to set real value in range of DAY_OF_MONTH. 
			// DANGER: what whould happens if value 29 is setted 
			// and month changed to February ??? !!!
			cal.set(Calendar.DATE, 1);
			// zero based
			cal.set(Calendar.MONTH, (iquarter-1)*3); // January is 0 			
			return getLastDayOfQuarter(cal);
		}
	}

	/**
	 * The month must become December before the day is maximised, so DATE's actual maximum is 31.
	 */
	public static Calendar getLastDayOfYear(Calendar cal) {
		Calendar result = cloneAndSetMinOrMaxForField(cal, Calendar.MONTH, false);
		setMinOrMaxForField(result, Calendar.DATE, false);
		return result;
	}

	/**
	 * As with getFirstDayOfYear, only the year and time of day matter; the month is reset by the
	 * delegate.
	 */
	public static Calendar getLastDayOfYear(Integer year) {
		if (year == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			// I neet to set real value in range of DAY_OF_MONTH. 
			// DANGER: what whould happens if value 29 is setted 
			// and month changed to February ??? !!!
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, 1);			
			return getLastDayOfYear(cal);
		}
	}

    /**
     * The target weekday is the one before the first day of the week: (2+6)%7=1 gives Sunday when
     * Monday is first. A negative diff gets 7 added, so Wednesday(4) moves 1-4+7=4 days ahead.
     * When Sunday is first, the target is 0, and every weekday still ends on Saturday.
     */
    public static Calendar getLastDayOfWeek(Calendar cal) {
        Calendar result = (Calendar)cal.clone();
        int diff = ((result.getFirstDayOfWeek() +6)%7) - result.get(Calendar.DAY_OF_WEEK);
        if (diff != 0)
            result.add(Calendar.DATE, diff < 0 ? diff + 7 : diff);
        return result;
    }
    
    /**
     * Same construction as getFirstDayOfWeek(Integer, Integer), ending at the last day of the week
     * instead.
     */
    public static Calendar getLastDayOfWeek(Integer year, Integer week) {
        if (year == null || week == null) {
            throw new IllegalArgumentException();
        } else {
            int iyear = year.intValue();
            int iweek = week.intValue();
            Calendar cal = DateTimeUtil.getSystemCalendar();
            cal.set(Calendar.YEAR, iyear);
            // I need to set real value in range of DAY_OF_MONTH. 
            // DANGER: what whould happens if value 29 is setted 
            // and month changed to February ??? !!!
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.WEEK_OF_YEAR, iweek);         
            return getLastDayOfWeek(cal);
        }
    }

    /**
     * The first two ten-day parts end nine days after their start, on day 10 or 20. The third part
     * runs to the month's last day, taken from a clone of cal.
     */
    public static Calendar getLastDayOfDecade(Calendar cal) {
		Calendar result = getFirstDayOfDecade(cal);
		int iday = result.get(Calendar.DATE);
		result.add(Calendar.DATE , 9);
		return (iday >= 21 ? getLastDayOfMonth(cal) : result);		
	}
	/**
	 * The day is set before the month here, without first setting day 1. Day idecade*10-3 stays at
	 * or below 27 for decades 1–3.
	 */
	public static Calendar getLastDayOfDecade(Integer year, Integer month, Integer decade) {
		if (year == null || month == null || decade == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			int imonth = month.intValue();
			int idecade = decade.intValue();
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			cal.set(Calendar.DATE, idecade * 10 - 3);
			cal.set(Calendar.MONTH, imonth - 1);			
			return getLastDayOfDecade(cal);
		}
	}
	
	/**
	 * Sets DATE to its actual maximum on a clone, giving 28 to 31 depending on month and year.
	 */
	public static Calendar getLastDayOfMonth(Calendar cal) {
		return cloneAndSetMinOrMaxForField(cal, Calendar.DATE, false);			
	}

	/**
	 * The month is checked before the day is reset to 1, then the month is set and the last day
	 * taken.
	 */
	public static Calendar getLastDayOfMonth(Integer year, Integer month) {
		if (year == null || month == null) {
			throw new IllegalArgumentException();
		} else {
			int iyear = year.intValue();
			int imonth = month.intValue();
			Calendar cal = DateTimeUtil.getSystemCalendar();
			cal.set(Calendar.YEAR, iyear);
			int calitemmax = cal.getActualMaximum(Calendar.MONTH) + 1;
			if (imonth < 1 || imonth > calitemmax) throw new IllegalArgumentException("Month " + imonth +" is out of range of year " + iyear + " !!!");
			// I neet to set real value in range of DAY_OF_MONTH. 
			// DANGER: what whould happens if value 29 is setted 
			// and month changed to February ??? !!!
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, imonth-1);			
			return getLastDayOfMonth(cal);
		}
	}

	public static int getMonthOfYear(Calendar cal) {
		return 1 + cal.get(Calendar.MONTH);
	}
	
	/**
	 * Changes the caller's calendar: minimal days are set to 4, then the static week settings
	 * override them unless they hold -1, before the week is read.
	 */
	public static int getWeekOfYear(Calendar cal) {
		cal.setMinimalDaysInFirstWeek(MIN_DAYS_IN_FIRST_WEEK_DEFAULT);
		adjustWeekProperties(cal);
		return cal.get(Calendar.WEEK_OF_YEAR); 
	}
	
	/**
	 * The year must be non-null. Returns how many weeks the year has under the current week rules,
	 * 52 or 53.
	 */
	public static int getMaxWeekofYear(Integer year) {
		Calendar cal = getFirstDayOfYear(year);
		cal.setMinimalDaysInFirstWeek(MIN_DAYS_IN_FIRST_WEEK_DEFAULT);
		adjustWeekProperties(cal);		
		return cal.getActualMaximum(Calendar.WEEK_OF_YEAR); 
	}

	/**
	 * Uses the calendar's own week rules. Late-year days that Calendar counts as week 1 of the
	 * next year are reported as this year's last week. Early-January days counted in week 51 or
	 * later of the previous year are reported as week 1.
	 */
	public static int getWeekOfYearSplittedLastWeek(Calendar cal) {
		int intWeek = cal.get(Calendar.WEEK_OF_YEAR);
		if ((intWeek == 1) && (getMonthOfYear(cal) > 2)) {
			return cal.getActualMaximum(Calendar.WEEK_OF_YEAR);
		}
		if ((intWeek > 50) && (getMonthOfYear(cal) < 3)) {
			return cal.getMinimum(Calendar.WEEK_OF_YEAR);
		}
		return intWeek; 
	}
	
	public static int getYear(Calendar cal) {
		return cal.get(Calendar.YEAR);
	}

	/**
	 * 1 for days 1–10, 2 for days 11–20, 3 for the rest.
	 */
	public static int getDecadeOfMonth(Calendar cal) {
		int iday = cal.get(Calendar.DATE);
		return (iday <= 10 ? 1 : iday <= 20 ? 2 : 3);
	}
	
	public static int getQuarterOfYear(Calendar cal) {
		int month = DateTimeUtil.getMonthOfYear(cal);
		if (month >= 1 && month <= 3) {
			return 1;
		} else if (month >= 4 && month <= 6) {
			return 2;
		} else if (month >= 7 && month <= 9) {
			return 3;
		} else if (month >= 10 && month <= 12) {
			return 4;
		} else {
			return 0;
		} 
	}
	
	/**
	 * Accepts 1–12; null is invalid.
	 */
	public static boolean isValidMonth(Number month) {
		return (month != null && month.intValue() < 13 && month.intValue() > 0);
	}
	
	/**
	 * Valid when the week lies between 1 and the year's week count, both inclusive; either
	 * argument being null gives false.
	 */
	public static boolean isValidWeek(Number week, Number year) {
		boolean result = false;
		if (year != null && week != null) {
			int max = getMaxWeekofYear(year.intValue());
			if (week.intValue() > 0 && week.intValue() <= max) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * getMaximum returns the largest value DATE can take in any month, so for a Gregorian calendar
	 * the bound is 31 whatever month is passed.
	 */
	public static boolean isValidDay(Number day, Number month) {
		boolean valid = false;
		if (day != null && month != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, month.intValue());
			int max = cal.getMaximum(Calendar.DATE);
			if (day.intValue() > 0 && day.intValue() <= max) {
				valid = true;
			}
		}
		return valid;
	}

	public static boolean isWeekend(Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_WEEK);
		return (day == Calendar.SATURDAY || day == Calendar.SUNDAY);
	}
	
	/**
	 * Compares by date only; when both fall on the same day, cal1 is returned.
	 */
	public static Calendar getMinAsDates(Calendar cal1, Calendar cal2) {
		return (DateTimeUtil.compareAsDates(cal1, cal2) > 0 ? cal2 : cal1);		
	}
	
	/**
	 * Compares full instants, including time of day.
	 */
	public static boolean isOverlappingIntervals(Calendar cal1Start, Calendar cal1End, Calendar cal2Start, Calendar cal2End) {
		return isOverlappingIntervals(cal1Start, cal1End, cal2Start, cal2End, false);
	}
		
	/**
	 * Overlap fails only when interval 1 lies entirely before cal2Start or entirely after cal2End,
	 * so touching endpoints count as overlapping. With clearTime, the four caller calendars are
	 * modified in place.
	 */
	public static boolean isOverlappingIntervals(Calendar cal1Start, Calendar cal1End, Calendar cal2Start, Calendar cal2End, boolean clearTime) {
		if (cal1Start == null || cal2Start == null || cal1End == null || cal2End == null) {
			throw new IllegalArgumentException("Null in input parms");
		} else {
			if (clearTime) {
				cal1Start = DateTimeUtil.clearTime(cal1Start);
				cal2Start = DateTimeUtil.clearTime(cal2Start);
				cal1End = DateTimeUtil.clearTime(cal1End);
				cal2End = DateTimeUtil.clearTime(cal2End);				
			}

			return !((cal1Start.before(cal2Start)	&& cal1End.before(cal2Start)))
				&&  ! (cal1Start.after(cal2End) && cal1End.after(cal2End));
		}
	}
	
	/**
	 * A missing start becomes Util's minimum date and a missing end its maximum, making the
	 * interval open on that side.
	 */
	public static boolean isOverlappingIntervalsConsiderNulls(Calendar cal1Start, Calendar cal1End, Calendar cal2Start, Calendar cal2End) {
		Calendar cl1S = (cal1Start == null ? getCalendar(Util.getMinDateCopy()) : cal1Start);
		Calendar cl1E = (cal1End == null ? getCalendar(Util.getMaxDateCopy()) : cal1End);
		Calendar cl2S = (cal2Start == null ? getCalendar(Util.getMinDateCopy()) : cal2Start);
		Calendar cl2E = (cal2End == null ? getCalendar(Util.getMaxDateCopy()) : cal2End);
		return isOverlappingIntervals(cl1S, cl1E, cl2S, cl2E);
	}
	
	/**
	 * Same open-ended rule and overlap test as the Calendar form, applied directly to Date values.
	 */
	public static boolean isOverlappingIntervalsConsiderNulls(Date date1Start, Date date1End, Date date2Start, Date date2End) {
		Date date1S = (date1Start == null ? Util.getMinDateCopy() : date1Start);
		Date date1E = (date1End == null ? Util.getMaxDateCopy() : date1End);
		Date date2S = (date2Start == null ? Util.getMinDateCopy() : date2Start);
		Date date2E = (date2End == null ? Util.getMaxDateCopy() : date2End);

		return !((date1S.before(date2S) && date1E.before(date2S)))
				&&  ! (date1S.after(date2E) && date1E.after(date2E));
	}

	/**
	 * Date-only comparison; on the same day, cal1 is returned.
	 */
	public static Calendar getMaxAsDates(Calendar cal1, Calendar cal2) {
		return (DateTimeUtil.compareAsDates(cal1, cal2) < 0 ? cal2 : cal1);
	}

	/**
	* Shift current date  using given field and amount.
	* @param field must be a constant of Calendar class
	* @param amount amount of shifting
	* @return Shifted date
	*/
	public static Date shiftCurrent(int field, int amount) {
	   return shift(new Date(), field, amount);
	}
	
	/**
	* Shift given date using given field and amount.
	* @param d date to be shifted
	* @param field must be a constant of Calendar class
	* @param amount amount of shifting
	* @return Shifted date
	*/
	public static Date shift(Date d, int field, int amount) {
	   // A new non-lenient calendar in the default zone; the input Date is left untouched and a
	   // new Date is returned.
	   GregorianCalendar gc = new GregorianCalendar();
	   gc.setLenient(false);
	   gc.setTime(d);
	   gc.add(field, amount);
	   return gc.getTime();
	}

	/**
	 * Calendar.add accepts only int, so amounts above Integer.MAX_VALUE are added in chunks of
	 * that size. For example, 3,000,000,000 is added as 2,147,483,647 then 852,516,353. Any
	 * fractional seconds are dropped by longValue, and the source calendar is cloned.
	 */
	public static Calendar addSecondsToCalendar(Calendar from, BigDecimal seconds) {
		Calendar cal = (Calendar) from.clone();
		long moreSeconds = seconds.longValue();
		long maxInt = Integer.MAX_VALUE;
		while (moreSeconds > maxInt) {
			moreSeconds -= maxInt;
			cal.add(Calendar.SECOND, Integer.MAX_VALUE);
		}
		cal.add(Calendar.SECOND, (int)moreSeconds);
		return cal;
	}

	public static Calendar addSecondsToCalendar(Calendar from, int seconds) {
		return addSecondsToCalendar(from, new BigDecimal(seconds));
	}
	
	/**
	 * Puts zeroTime's hour, minute and second on today's date, adds the seconds, and returns the
	 * full resulting instant as a Time.
	 */
	public static Time addSecondsToTime(Time zeroTime, BigDecimal seconds) {
		Calendar cal = addSecondsToCalendar(getCalendarFromCalendarAndTime(getSystemCalendarClearTime(), zeroTime), seconds);
		return new Time(cal.getTime().getTime());
	}
	
	/**
	 * Month is 1-based. The current time of day remains, as do any fields the arguments do not
	 * set.
	 */
	public static Calendar getCalendar(int day, int month, int year) {
		Calendar cal = getSystemCalendar();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}
	
	/**
	 * Counts calendar months between the two dates and ignores days. For example, the last day of
	 * one month and the first of the next give 1.
	 */
	public static Integer getMonthDiff(Date purchased, Date sold) {
		Calendar sell = DateTimeUtil.getCalendar(sold);
		Calendar purch = DateTimeUtil.getCalendar(purchased);
		int diff = 12 * (sell.get(Calendar.YEAR) - purch.get(Calendar.YEAR));
		diff += (sell.get(Calendar.MONTH) - purch.get(Calendar.MONTH));
		return new Integer(diff);
	}

	/**
	 * Orders the arguments and subtracts day-of-year values. It then adds the length of each year
	 * from the earlier year up to the later one. For example, day 365 of a 365-day year to day 1
	 * of the next gives 1-365+365 = 1. The result is never negative, and the earlier calendar is
	 * cloned before stepping.
	 */
	public static Integer getDayDiff(Calendar cal1, Calendar cal2) {
		Calendar cal3, cal4;
		if (cal1.after(cal2)) {
			cal3 = cal1;
			cal4 = cal2;
		} else {
			cal3 = cal2;
			cal4 = cal1;
		}
		int diff = cal3.get(Calendar.DAY_OF_YEAR) - cal4.get(Calendar.DAY_OF_YEAR);
		int counter;
		int years = cal3.get(Calendar.YEAR);
		if (cal4.get(Calendar.YEAR) != years) {
			cal4 = (Calendar) cal4.clone();
			do {
				counter = cal4.getActualMaximum(Calendar.DAY_OF_YEAR); // 365 or 366
				diff += counter;
				cal4.add(Calendar.YEAR, 1);
			} while (cal4.get(Calendar.YEAR) != years);
		}
		return new Integer(diff);
	}

	/**
	 * Returns true if cal1Start and cal1End is 
	 * null; true is returned
	 * cal1Start not null and cal1End is null; is returned true if cal2 is after or equals cal1Start
	 * cal1Start is null and cal1End not null; is returned true if cal2 is before or equals cal1End
	 * @param cal1Start
	 * @param cal1End
	 * @param cal2 
	 * @return
	 */
	public static boolean isValidForIntervalConsiderNulls(Calendar cal1Start, Calendar cal1End, Calendar cal2) {
		if (cal1Start == null) {
			if (cal1End == null) {
				return true;
			} else {
				return !cal1End.before(cal2);
			}
		} else {
			if (cal1End == null) {
				return !cal1Start.after(cal2);
			} else {
				// Both interval ends are inclusive.
				return (cal1Start.after(cal2) || cal1End.before(cal2)) ? false : true;
			}
		}
	}

	/** Get first day of decade/month/quarter/year for given date
	 * 
	 * @param year
	 * @param quarter
	 * @param month
	 * @param decade
	 * @param week
	 * @return
	 */
	public static Calendar getFirstDayOfPeriod(Integer year, Integer quarter, Integer month, Integer decade, Integer week) {
		// Priority runs week, then decade, then month, then quarter, then year; zero counts as
		// absent. Each branch needs a non-null year or its delegate throws
		// IllegalArgumentException.
		if (week != null && week.intValue() != 0) {
			return getFirstDayOfWeek(year, week);
		} else if (decade != null && decade.intValue() != 0) {
			return getFirstDayOfDecade(year, month, decade);
		} else if ((decade == null ||  decade.intValue() == 0) && month != null && month.intValue() != 0) {
			return getFirstDayOfMonth(year, month);
		} else if (quarter != null && quarter.intValue() != 0) {
			return getFirstDayOfQuarter(year, quarter);
		} else if (year != null && year.intValue() != 0) {
			return getFirstDayOfYear(year);
		} else {
			return null;
		}
	}
	
	/* Get last day of decade/month/quarter/year for given date
	 * 
	 * @param year
	 * @param quarter
	 * @param month
	 * @param decade
	 * @param week
	 * @return
	 */
	public static Calendar getLastDayOfPeriod(Integer year, Integer quarter, Integer month, Integer decade, Integer week) {
		// Same priority and zero handling as getFirstDayOfPeriod.
		if (week != null && week.intValue() != 0) {
			return getLastDayOfWeek(year, week);
		} else if (decade != null && decade.intValue() != 0) {
			return getLastDayOfDecade(year, month, decade);
		} else if ((decade == null ||  decade.intValue() == 0) && month != null && month.intValue() != 0) {
			return getLastDayOfMonth(year, month);
		} else if (quarter != null && quarter.intValue() != 0) {
			return getLastDayOfQuarter(year, quarter);
		} else if (year != null && year.intValue() != 0) {
			return getLastDayOfYear(year);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Reads the fraction as minutes written after the point (hours.minutes) and returns decimal
	 * hours. For example, 1.30 gives 60+30 = 90 minutes, which is 1.5. Float arithmetic means the
	 * result carries float rounding.
	 */
	public static BigDecimal getDecimalTime100(BigDecimal time) {
		if (MathUtil.isZeroOrNull(time)) {
			return Util.ZERO_BIG_DECIMAL;
		} else {
			float minutes = time.intValue() * 60;
			minutes += (time.floatValue() - time.intValue()) * 100;
			float hours = minutes / 60;

			return new BigDecimal(hours);
		}
	}
	
	/**
	 * Inverse of getDecimalTime100: 1.5 gives 0.5*60/100 = 0.3 extra, so 1.3. Float rounding
	 * applies here too.
	 */
	public static BigDecimal getDecimalTime60(BigDecimal time) {
		if (MathUtil.isZeroOrNull(time)) {
			return Util.ZERO_BIG_DECIMAL;
		} else {
			float minutes = (time.floatValue() - time.intValue()) * 60 / 100;
			float hours = time.intValue() + minutes;

			return new BigDecimal(hours);
		}
	}

	 public static String getTimeDifferenceStringWithColon (Date start, Date end, boolean seconds) { 
		  // Whole seconds, truncated; a negative span is printed with a leading minus and then
		  // handled as positive.
		  int diff = (int) ((end.getTime() - start.getTime()) / 1000); 
		  String temp = "" ; 
		  if (diff < 0) {
			 temp += "-" ; 
			 diff = Math.abs(diff);
		  } 
		  int hour = diff / 3600 ; 
		  int min = (diff % 3600) / 60 ; 
		  int sec = (diff % 3600) % 60 ; 
		  // Without seconds, leftover seconds round the minutes up. For example, 3601 s prints
		  // 01:01, or 01:00:01 with seconds, and a carry past 59 minutes moves into the hour.
		  if (!seconds && sec != 0) { 
			  min++; 
			  if (min >= 60) { 
				  min-=60;  
				  hour++; 
			  } 
		  } 
		  // Hours are not wrapped at 24 and can take more than two digits.
		  String value = temp + (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min; 
		  return seconds ? value + ":" + (sec < 10 ? "0" : "") + sec : value; 
	}
	 
	public static String getDifferenceString(Date start, Date end){
		// Only positive parts are appended. For example, 90061 s gives "1 days,1 hours,1 minutes,1
		// seconds"; zero or negative spans give an empty string.
		int diff = (int) ((end.getTime() - start.getTime()) / 1000);
		int days = diff / (3600*24);
		int hours = (diff % (3600*24)) / 3600;
		int mins = (diff % 3600) / 60;
		int secs = diff % 60;
		String temp = "";
		if (days > 0) temp = days + " days,";
		if (hours > 0) temp += hours + " hours,";
		if (mins > 0) temp += mins + " minutes,";
		if (secs > 0) temp += secs + " seconds";
		return temp;
	}

	/**
	 * Null counts as midnight; milliseconds are not checked.
	 */
	public static boolean isZeroTime(Calendar dateTimeFrom) {
		boolean result = true;
		if (dateTimeFrom == null) {
			result = true;
		} else if (dateTimeFrom.get(Calendar.HOUR_OF_DAY) == 0 && dateTimeFrom.get(Calendar.MINUTE) == 0 && dateTimeFrom.get(Calendar.SECOND) == 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public static boolean isLeapYear(Calendar cal) {
		return isLeapYear(cal.get(Calendar.YEAR));
	}

	/**
	 * Gregorian rule from 1582, every fourth year before. For example, 1900 gives false, 2000 true
	 * and 1500 true.
	 */
	public static boolean isLeapYear(int year) {
		if (year >= 1582) {
			return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
		} else {
			return year % 4 == 0;
		}
	}


	/**
	 * Parse failures and bad patterns are logged and give null. DateFormat.parse reads from the
	 * start of the string, so trailing text is ignored.
	 */
	public static Calendar getCalendarFromString(String date, String format) {
		Calendar result = null;
		if (date == null || format == null) {
			result = null;
		} else {
			SimpleDateFormat sdf = null;
			try {
				sdf = new SimpleDateFormat(format);		
				result = getCalendar(sdf.parse(date));
			} catch (IllegalArgumentException | ParseException e) {
				Util.log(DateTimeUtil.class, "invalid format:" + format);
			}
		}
		return result;
	}
	
	/**
	 * Expects yyyy-MM-dd and gives null when that fails.
	 */
	public static Date getDateFromString(String date) {
		return getDate(getCalendarFromString(date, YYYY_MM_DD));
	}
	
	/**
	 * Must run before calendars are created for the new settings to reach them, since existing
	 * calendars keep theirs. The first-day value is upper-cased and looked up as a public static
	 * field of Calendar, so "sunday" becomes Calendar.SUNDAY. A failed lookup is logged and
	 * rethrown as RuntimeException, and a missing property restores Monday.
	 */
	public static void initWeekProperties() {
		String dateTimeUtil_firstDayOfWeek = System.getProperty(FIRST_DAY_OF_WEEK_PROPERTY_NAME);
		if (dateTimeUtil_firstDayOfWeek != null) {
			dateTimeUtil_firstDayOfWeek = dateTimeUtil_firstDayOfWeek.toUpperCase();
			try {
				first_date_of_week = Calendar.class.getField(dateTimeUtil_firstDayOfWeek).getInt(Calendar.class);
				Log.info(DateTimeUtil.class, "First day of week set to " + dateTimeUtil_firstDayOfWeek);
			} catch (Exception e) {
				String msg = "Invalid value for server property " + FIRST_DAY_OF_WEEK_PROPERTY_NAME + " = " + dateTimeUtil_firstDayOfWeek;
				Log.exception(DateTimeUtil.class, msg, e);
				throw new RuntimeException(msg, e);
			}
		} else {
			first_date_of_week = Calendar.MONDAY;
		}
		
		String dateTimeUtil_minimalDaysInFirstWeek = System.getProperty(MIN_DAYS_IN_FIRST_WEEK_PROPERTY_NAME);
		
		if (dateTimeUtil_minimalDaysInFirstWeek != null) {
			// A non-numeric value throws NumberFormatException out of this method; a missing
			// property restores 4.
			min_days_in_first_week = Integer.parseInt(dateTimeUtil_minimalDaysInFirstWeek);
			Log.info(DateTimeUtil.class, "Min.days in 1.week set to " + dateTimeUtil_minimalDaysInFirstWeek);
		} else {
			min_days_in_first_week = MIN_DAYS_IN_FIRST_WEEK_DEFAULT;
		}
	}
	
	/**
	 * Hides the -1 setting behind the default of 4.
	 */
	public static int getMinDaysInFirstWeek() {
		return (min_days_in_first_week != -1 ? min_days_in_first_week : 
					MIN_DAYS_IN_FIRST_WEEK_DEFAULT);
	}
	
	/**
	 * Nulls sort first and two nulls are equal. Otherwise the packed HHmmss values are subtracted,
	 * so 10:00:00 against 09:59:59 gives 100000-95959 = 4041; only the sign is meaningful.
	 */
	public static int compareAsTimes(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			if (cal1 == null && cal2 == null) {
				return 0;
			} else {
				if (cal1 == null) {
					return -1;
				} else {
					return +1;
				}
			}
		} else {
			return DateTimeUtil.getIntTime(cal1) - DateTimeUtil.getIntTime(cal2);
		}
	}

	/**
	 * A time of exactly 00:00:00 becomes 23:59:59 of the same day on a clone, with milliseconds
	 * left as they were.
	 */
	public static Calendar adjustMidnight(Calendar midnight) {
		Calendar c = (Calendar) midnight.clone();
		if (DateTimeUtil.isZeroTime(c)) {
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
		}
		return c;
	}
	
	/**
	 * Null-safe Date form, read in the default time zone.
	 */
	public static Date adjustMidnigth(Date date) {
		if (date == null) {
			return null;
		} else {
			Calendar cal = getCalendar(date);
			cal = DateTimeUtil.adjustMidnight(cal);
			return cal.getTime();
		}
	}
	
	public static Calendar parse(String format, String text) throws ParseException {
		Calendar cal = null;
		if (text == null) {
			return null;
		}
		text = text.trim();
		// Text longer than three characters is parsed with the format. Shorter text is read as a
		// day offset from today at midnight, so "-1" is yesterday and "7" a week ahead.
		if (text.length() > 3) {
			// parse as standard date element by format
			cal = getCalendar((new SimpleDateFormat(format)).parse(text));
		} else {
			// suppose text is relative number of day
			int i;
			try {
				// Non-numeric or empty short text is turned into a ParseException at offset 0.
				i = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				throw new ParseException(e.toString(), 0);
			}
			cal = DateTimeUtil.getSystemCalendarClearTime();
			cal.add(Calendar.DATE, i);
		}
		return cal;
	}
	
	public static Calendar createCalendar(Integer day, Integer month, Integer year) {
		if ((day == null) || (month == null) || (year == null) || (!DateTimeUtil.isValidDay(day, month))) {
			return null;
		} else {
			// Keeps the current time of day; the month argument is 1-based.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, day.intValue());
			cal.set(Calendar.MONTH, month.intValue()-1);
			cal.set(Calendar.YEAR, year.intValue());
			return cal;
		}
	}

	/**
	 * Assumes four weeks per month, so weeks 1–4 give 1 and weeks 5–8 give 2.
	 */
	public static int getMonthFromWeek(int Week) {
		return (Week - 1) / 4 + 1;
	}

	public static Calendar[] initDateInterval(Integer year, Integer month, Integer week, Integer quarter, Integer decade, Integer dayOfYear) {
		Calendar calFrom;
		Calendar calTo;
		calFrom = null;
		calTo = null;
		// Each later block overwrites the earlier ones, so the last present value wins in the
		// order year, month, quarter, decade, week, day of year. Missing values leave both ends
		// null.
		if (!MathUtil.isZeroOrNull(year)) {
			calFrom = DateTimeUtil.getFirstDayOfYear(year);
			calTo = DateTimeUtil.getLastDayOfYear(year);
		}
		if (!MathUtil.isZeroOrNull(month)) {
			// The month block does not test year; a null year makes getFirstDayOfMonth throw
			// IllegalArgumentException.
			calFrom = DateTimeUtil.getFirstDayOfMonth(year, month);
			calTo = DateTimeUtil.getLastDayOfMonth(year, month);
		}
		if (!MathUtil.isZeroOrNull(quarter) && !MathUtil.isZeroOrNull(year)) {
			calFrom = DateTimeUtil.getFirstDayOfQuarter(year, quarter);
			calTo = DateTimeUtil.getLastDayOfQuarter(year, quarter);
		}
		if (!MathUtil.isZeroOrNull(decade) && !MathUtil.isZeroOrNull(year) && !MathUtil.isZeroOrNull(month)) {
			calFrom = DateTimeUtil.getFirstDayOfDecade(year, month, decade);
			calTo = DateTimeUtil.getLastDayOfDecade(year, month, decade);
		}
		if (!MathUtil.isZeroOrNull(week) && !MathUtil.isZeroOrNull(year)) {
			calFrom = DateTimeUtil.getFirstDayOfWeek(year, week);
			calTo = DateTimeUtil.getLastDayOfWeek(year, week);
		}
		if (!MathUtil.isZeroOrNull(dayOfYear)) {
			// A single-day interval: both ends are the same instant, the current time on that day
			// of the given year, and year must be non-null.
			calFrom = Calendar.getInstance();
			calFrom.set(Calendar.YEAR, year);
			calFrom.set(Calendar.DAY_OF_YEAR, dayOfYear);
			calTo = (Calendar) calFrom.clone();
		}
		return new Calendar[] { calFrom, calTo };
	}
	
	/**
	 * Today as zero-padded yyyy-MM-dd, built by hand from a default calendar.
	 */
	public static String getTodayAsString(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		String year = Integer.toString(cal.get(Calendar.YEAR));
		String month = Integer.toString(cal.get(Calendar.MONTH)+1);
		String day = Integer.toString(cal.get(Calendar.DATE));
		if (month.length() < 2) month = "0" + month;
		if (day.length() < 2) day = "0" + day;
		String s_cal = year + "-" + month + "-" + day;
		return s_cal;
	}
	/**
	 * Now as zero-padded yyyy-MM-dd HH:mm:ss.
	 */
	public static String getCrrentTimeStampAsString(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		String year =   Integer.toString(cal.get(Calendar.YEAR));
		String month =  Integer.toString(cal.get(Calendar.MONTH)+1);
		String day =    Integer.toString(cal.get(Calendar.DATE));
		String hour =   Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toString(cal.get(Calendar.MINUTE));
		String second = Integer.toString(cal.get(Calendar.SECOND));
		if (month.length() < 2) month = "0" + month;
		if (day.length() < 2) day = "0" + day;
		if (hour.length() < 2) hour = "0" + hour;
		if (minute.length() < 2) minute = "0" + minute;
		if (second.length() < 2) second = "0" + second;
		String s_cal = year + "-" + month + "-" + day + " " +
		  hour + ":" + minute + ":" + second;
		return s_cal;
	}
	
	public static Date getNajblPracDen() {
    	return getNajblPracDenCal().getTime();
    }
	
	/**
	 * Tomorrow, moved past the weekend: Saturday (7) adds two days and Sunday (1) adds one, both
	 * landing on Monday. The current time of day is kept.
	 */
	public static Calendar getNajblPracDenCal() {
    	Calendar najblPracDen = Calendar.getInstance();
    	najblPracDen.setTime(new Date());
    	najblPracDen.add(Calendar.DATE, 1);
		if (najblPracDen.get(Calendar.DAY_OF_WEEK) == 7)  najblPracDen.add(Calendar.DATE, 2);
		if (najblPracDen.get(Calendar.DAY_OF_WEEK) == 1)  najblPracDen.add(Calendar.DATE, 1);
		return najblPracDen;
	}

	public static Calendar getCalendarFromSQLString(String date) {
		return getCalendarFromString(date, SQL_DATE);
	}
	
	/**
	 * Months 1–12 map to quarters 1–4; anything else gives 0.
	 */
	public static int getQuarterFromMonth(int month) {
		if (month >= 1 && month <= 3) {
			return 1;
		} else if (month >= 4 && month <= 6) {
			return 2;
		} else if (month >= 7 && month <= 9) {
			return 3;
		} else if (month >= 10 && month <= 12) {
			return 4;
		} else {
			return 0;
		}
	}

}
