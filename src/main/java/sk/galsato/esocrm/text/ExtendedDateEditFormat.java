/*
 * Parses user-typed dates leniently, accepting shorthand input alongside the full pattern.
 * Digit-only input is read by length against a separator-free compressed pattern or relative to
 * today. A leading sign moves days from today, and "*" stands for the minimum date. A trailing
 * "+n" or "-n" shifts the parsed result by n days. After parsing, the date may be moved to the
 * first or last day of its month.
 */
package sk.galsato.esocrm.text;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;

/**
 * Four-digit input is delegated to the DatePatterns instance, so two formats can read the same
 * digits differently.
 */
public class ExtendedDateEditFormat extends SimpleDateFormat {
    private static final String SET_DAY_MAX = "max";
    private static final String SET_DAY_MIN = "min";

    private SimpleDateFormat compressedFormat;
    /**
     * Holds "max", "min" or null. Any other value leaves the parsed day alone.
     */
    private String setDay;
    private DatePatterns _patterns;

    public ExtendedDateEditFormat(SimpleDateFormat format) {
        // Copies the DatePatterns of another extended format; any other SimpleDateFormat gets
        // DatePatterns.DEFAULT.
        this(format, format instanceof ExtendedDateEditFormat ? ((ExtendedDateEditFormat) format)._patterns : DatePatterns.DEFAULT);
    }

    public ExtendedDateEditFormat(SimpleDateFormat format, DatePatterns patterns) {
        super(format.toPattern(), format.getDateFormatSymbols());
        // Lenient parsing lets out-of-range fields roll over, so day 32 of January becomes 1
        // February instead of failing.
        setLenient(true);
        _patterns = patterns;
    }

    private SimpleDateFormat getCompressedFormat() {
        // For this pattern a fixed two-digit day and month pattern is built, so "15032024" reads
        // as 15 March 2024. It is built anew on every call rather than cached.
        if ("d.M.yyyy".equals(toPattern())) {
            return new SimpleDateFormat("ddMMyyyy");
        } else {
            if (compressedFormat == null) {
                compressedFormat = new SimpleDateFormat(StringUtil.toLetterOrDigitString(toPattern()), getDateFormatSymbols());
            }
            return compressedFormat;
        }
    }

    public Date parse(String text, ParsePosition pos) {
        if (text == null) {
            return null;
        }
        Date dt;
        text = text.trim();
        int len = text.length();
        if (len == 0) {
            return null;
        }
        char firstChar = text.charAt(0);
        // Days added after parsing, taken from a "+n" or "-n" suffix such as "15+3".
        int relDay = 0;

        if (text != null) {
            int idx = text.indexOf('+');
            // The check requires a position above 0, so a leading sign is not treated as a suffix.
            // That input is handled below as an offset from today, using the first character read
            // before the split.
            if (idx > 0) {
                StringTokenizer st = new StringTokenizer(text, "+");
                text = st.nextToken();
                len = text.length();
                relDay = Integer.parseInt(st.nextToken());
            } else {
                idx = text.indexOf('-');
                if (idx > 0) {
                    StringTokenizer st = new StringTokenizer(text, "-");
                    text = st.nextToken();
                    len = text.length();
                    relDay = -Integer.parseInt(st.nextToken());
                }
            }
        }

        if ((text != null) && (text.equals("*"))) {
            pos.setIndex(1);
            dt = Util.getMinDateCopy();

        } else if ((firstChar == '+') || (firstChar == '-')) {
            // Offsets from today, e.g. "-2" gives the day before yesterday at midnight. A lone
            // sign yields null.
            if (len > 1) {
                int nr = Integer.parseInt(text.substring(1));
                prepareCalendar();
                if (firstChar == '-') {
                    nr = -nr;
                }
                calendar.add(Calendar.DAY_OF_MONTH, nr);
                dt = calendar.getTime();
                pos.setIndex(text.length() - 1);
            } else {
                return null;
            }
        } else if (StringUtil.isDigitString(text)) {
            SimpleDateFormat fm = getCompressedFormat();
            String pattern = fm.toPattern();
            // Input as long as the compressed pattern is read by that pattern. Shorter or longer
            // digit strings fall to the length rules below.
            if (pattern.length() == len) {
                // day "00" means the first and "99" the last day of the month
                if (pattern.equals("ddMMyyyy") && (text.startsWith("00") || text.startsWith("99"))) {
                    // The day is replaced by "01" so the month and year parse, then it is set to
                    // the month's bound. "99022024" gives 29 February 2024 and "00022024" gives 1
                    // February.
                    Calendar c = getCalendar(fm.parse("01" + text.substring(2), pos));
                    if (text.startsWith("00")) {
                        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                    } else {
                        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                    dt = c.getTime();
                } else {
                    dt = fm.parse(text, pos);
                }
            } else {
                prepareCalendar();
                if (len == 1) {
                    // One or two digits set the day in the current month and year, e.g. "7" gives
                    // the 7th of this month.
                    int day = parseFixedNumber(text);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    dt = calendar.getTime();
                    pos.setIndex(text.length());
                } else if (len == 2) {
                    int day = parseFixedNumber(text);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    dt = calendar.getTime();
                    pos.setIndex(text.length() - 1);
                } else if (len == 4) {
                    dt = _patterns.parse4(pos, text, calendar);
                } else if (len == 6) {
                    // Turning "yyyy" into "yy" makes six digits such as "150324" fit the
                    // compressed pattern. This changes the pattern of the format returned by
                    // getCompressedFormat.
                    if (pattern.indexOf("yyyy") >= 0) {
                        fm.applyPattern(StringUtil.replace(pattern, "yyyy", "yy"));
                        dt = fm.parse(text, pos);
                    } else {
                        int day = parseFixedNumber(text.substring(0, 2));
                        int month = parseFixedNumber(text.substring(2, 4));
                        int year = parseFixedNumber(text.substring(4, 6));
                        // Two-digit years pivot at 50: "150324" gives 2024 and "150399" gives
                        // 1999.
                        if (year < 50) {
                            year = year + 2000;
                        } else {
                            year = year + 1900;
                        }
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // Month "00" is clamped to January instead of rolling back into the
                        // previous year.
                        calendar.set(Calendar.MONTH, Math.max(month - 1, 0));
                        calendar.set(Calendar.YEAR, year);
                        dt = calendar.getTime();
                        pos.setIndex(text.length() - 1);
                    }
                } else if (len == 8) {
                    // Eight digits are always read as ddMMyyyy here, whatever order the pattern
                    // uses.
                    int day = parseFixedNumber(text.substring(0, 2));
                    int month = parseFixedNumber(text.substring(2, 4));
                    int year = parseFixedNumber(text.substring(4, 8));
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    calendar.set(Calendar.MONTH, Math.max(month - 1, 0));
                    calendar.set(Calendar.YEAR, year);
                    dt = calendar.getTime();
                    pos.setIndex(text.length() - 1);
                } else {
                    dt = null;
                }
            }
        } else {
            // When the pattern has no separators but the text does, the separators are stripped
            // before parsing.
            if (StringUtil.isLetterOrDigitString(toPattern()) && !StringUtil.isLetterOrDigitString(text)) {
                dt = super.parse(StringUtil.toLetterOrDigitString(text), pos);
            } else {
                dt = super.parse(text, pos);
            }
        }

        if (dt == null) {
            return null;
        }
        // The minimum date from "*" is exempt from month adjustment and day shifts.
        if (dt.getTime() != Util.getMinTimeInMillis()) {
            if (setDay != null) {
                Calendar c = getCalendar(dt);
                if (SET_DAY_MAX.equals(setDay)) {
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else if (SET_DAY_MIN.equals(setDay)) {
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                }
                dt = c.getTime();
            }
            // The day shift runs after setDay, so with "max" the input "15.2.2024+1" gives 1 March
            // 2024.
            if (relDay != 0) {
                Calendar c = getCalendar(dt);
                c.add(Calendar.DAY_OF_MONTH, relDay);
                dt = c.getTime();
            }
        }
        return dt;
    }

    private int parseFixedNumber(String value) {
        return DatePatterns.parseFixedNumber(value);
    }

    public void setSetDay(String setDay) {
        this.setDay = setDay;
    }

    /**
     * Mutates the inherited calendar, which the other parsing paths then read.
     */
    private void prepareCalendar() {
        // Starts from today at midnight; the hour fields and AM_PM are all cleared because any one
        // may be kept after setTime.
        calendar.setTime((new Date()));
        calendar.clear(Calendar.AM_PM);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
    }

    private Calendar getCalendar(Date dt) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(dt);
        return c;
    }

}
