/*
 * Parses typed times, accepting bare digits and omitted seconds. Digit-only text is matched by
 * length against a separator-free compressed pattern, padding "00" seconds when only those are
 * missing. Other text is parsed with the full pattern, appending ":00" when the seconds are
 * absent.
 */
package sk.galsato.esocrm.text;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.galsato.esocrm.util.StringUtil;

public class ExtendedTimeFormat extends SimpleDateFormat {
    private SimpleDateFormat compressedFormat;


    public ExtendedTimeFormat(SimpleDateFormat format) {
        super(format.toPattern(), format.getDateFormatSymbols());
    }

    private SimpleDateFormat getCompressedFormat() {
        if (compressedFormat == null) {
            String compressed = StringUtil.toLetterOrDigitString(toPattern());
            // widen a single-letter hour so abutting digits are read as two-digit hours
            String widened = compressed.startsWith("Hm") ? "H" + compressed : compressed;
            compressedFormat = new SimpleDateFormat(widened, getDateFormatSymbols());
        }
        return compressedFormat;
    }

    public Date parse(String text, ParsePosition pos) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        int len = text.length();
        if (len == 0) {
            return null;
        }

        Date date;
        if (StringUtil.isDigitString(text)) {
            SimpleDateFormat fm = getCompressedFormat();
            String pattern = fm.toPattern();
            int compressedLen = pattern.length();
            if (compressedLen == len) {
                date = fm.parse(text, pos);
            } else if (compressedLen == (len + 2) && pattern.endsWith("ss")) {
                date = fm.parse(text + "00", pos);
            } else {
                date = null;
            }
        } else {

            String pattern = toPattern();
            if (StringUtil.isLetterOrDigitString(pattern) && !StringUtil.isLetterOrDigitString(text)) {
                date = super.parse(StringUtil.toLetterOrDigitString(text), pos);
            } else {
                // The expected gap is the length of ":ss" plus one when the hour is two letters
                // wide. "10:30" is 2 shorter than "H:mm:ss" and 3 shorter than "HH:mm:ss", so
                // either way ":00" is appended.
                int compensateSeconds = pattern.startsWith("H:") ? 2 : 3;
                date = super.parse(pattern.endsWith(":ss") && pattern.length() == text.length() + compensateSeconds ? text + ":00" : text, pos);
            }
        }
        return date;
    }
}
