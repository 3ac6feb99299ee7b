/*
 * Formats dates like the editing format but writes nothing for null and "*" for Util's minimum
 * date. That output parses back to the same value through the inherited parse.
 */
package sk.galsato.esocrm.text;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.galsato.esocrm.util.Util;

public class ExtendedDateFormat extends ExtendedDateEditFormat {

    public ExtendedDateFormat(SimpleDateFormat format) {
        super(format);
    }

    public ExtendedDateFormat(SimpleDateFormat format, DatePatterns patterns) {
        super(format, patterns);
    }

    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        if (date == null) {
            return toAppendTo;
        }
        if (date.getTime() == Util.getMinTimeInMillis()) {
            toAppendTo.append("*");
            return toAppendTo;
        }

        return super.format(date, toAppendTo, pos);
    }
}
