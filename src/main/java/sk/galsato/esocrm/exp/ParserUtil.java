/*
 * Converts between the text stored in expression values and typed objects, chosen by a fully
 * qualified class name. parseValue turns text into numbers, dates, arrays, Codes or Booleans, and
 * formatValue writes dates and times with the same format instances. The four formats are shared
 * static fields, and each use locks on the instance it touches because DateFormat and NumberFormat
 * keep state while working.
 */
package sk.galsato.esocrm.exp;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.text.Code;
import sk.galsato.esocrm.text.ExtendedDateFormat;
import sk.galsato.esocrm.text.ExtendedTimeFormat;

public class ParserUtil {

  private static final NumberFormat DECIMAL_FORMAT = NumberFormat.getInstance(Locale.ENGLISH);
  private static final DateFormat DATE_FORMAT = new ExtendedDateFormat(new SimpleDateFormat("dd.MM.yyyy"));
  private static final DateFormat TIME_FORMAT = new ExtendedTimeFormat(new SimpleDateFormat("HH:mm:ss"));
  private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

  private ParserUtil() {
    super();
  }
  
  /**
   * A ParseException is logged and rethrown unchecked. Other failures, such as
   * NumberFormatException from Integer.valueOf on bad or null text, pass through as they are.
   */
  static Object parseValue(String value, String className) {
    try {
      return parseValueImpl(value, className);
    } catch (ParseException e) {
      Log.exception(ParserUtil.class, "Problem parsing value " + value + "|className=" + className, e);
      throw new RuntimeException("ParseException: " + e);
    }
  }
  
  private static Object parseValueImpl(String value, String className) throws ParseException {
    Object result = value;

    // A null class name or java.lang.String returns the text unchanged, and any other class name
    // not matched below throws RuntimeException.
    if ((className != null) && !"java.lang.String".equals(className)) {
      if ("java.lang.Integer".equals(className)) {
          result = Integer.valueOf(value);
      } else if ("java.lang.Long".equals(className)) {
          result = Long.valueOf(value);
      } else if ("java.lang.Float".equals(className)) {
        // Like the Double branch, this parse is synchronized on DECIMAL_FORMAT.
        synchronized (DECIMAL_FORMAT) {
          result = new Float(DECIMAL_FORMAT.parse(value).floatValue());
        }
      } else if ("java.lang.Double".equals(className) || 
                 className.equals("sk.galsato.esocrm.adt.Amount") || 
                 className.equals("sk.galsato.esocrm.adt.Currency") ||
                 className.equals("sk.galsato.esocrm.adt.ChangeRate") ||
                 className.equals("sk.galsato.eso.adt.Percent")||
                 className.equals("sk.galsato.esocrm.adt.UnitPrice")) {
        synchronized (DECIMAL_FORMAT) {
          // The English NumberFormat takes ',' as grouping and '.' as the decimal point, and it
          // stops at the first unusable character: '1,234.5' gives 1234.5 and '12abc' gives 12.
          result = new Double(DECIMAL_FORMAT.parse(value).doubleValue());
        }
      } else if ("java.math.BigDecimal".equals(className) || "java.math.BigInteger".equals(className)) {
        // BigInteger class names also get a BigDecimal.
        result = new BigDecimal(value);
      } else if ("java.util.Date".equals(className) || "java.sql.Date".equals(className)) {
        synchronized (DATE_FORMAT) {
          result = DATE_FORMAT.parse(value);
        }
      } else if ("java.sql.Time".equals(className)) {
        synchronized (TIME_FORMAT) {
          result = TIME_FORMAT.parse(value);
        }
      } else if ("java.sql.Timestamp".equals(className)) {
        synchronized (TIMESTAMP_FORMAT) {
          result = TIMESTAMP_FORMAT.parse(value);
        }
      } else if ("[Ljava.lang.Object;".equals(className) || "[Ljava.lang.String;".equals(className)) {
        // Empty pieces are skipped, so 'a,,b' gives a two-element Object array, even for the
        // String array class name.
        StringTokenizer st = new StringTokenizer(value, ",");
        Object[] tmp = new Object[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
          tmp[i] = st.nextToken();
        }
        result = tmp;
      } else if ("sk.galsato.esocrm.text.Code".equals(className)) {
        // 'A:text' gives a Code built from 'A' and 'text'. Text without ':' stays a String, and an
        // empty value makes nextToken throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(value, ":");
        String code = st.nextToken();
        if (st.hasMoreTokens()) {
          result = new Code(code, st.nextToken());
        } else {
          result = code;
        }
      } else if ("java.lang.Boolean".equals(className)) {
        // Only 'Y' and 'true' in any letter case give TRUE; anything else, null included, gives
        // FALSE.
        if ("Y".equals(value) || "true".equalsIgnoreCase(value)) {
          result = Boolean.TRUE;
        } else {
          result = Boolean.FALSE;
        }
      } else if ("java.lang.Byte".equals(className)) {
        result = Byte.valueOf(value);
      } else if ("java.lang.Short".equals(className)) {
        result = Short.valueOf(value);
      } else if ("java.lang.Object".equals(className)) {
        result = value;
      } else {
        throw new RuntimeException("Unknown value type: " + className);
      }
    }
    
    return result;
  }

  public static String formatValue(Object o, String className) { 
    // Null gives null. Only the date and time class names use the shared formats, and others use
    // toString.
    if (o == null) {
      return null;
    }
    if ("java.util.Date".equals(className) || "java.sql.Date".equals(className)) {
      synchronized (DATE_FORMAT) {
        return DATE_FORMAT.format(o);
      }
    }
    if ("java.sql.Time".equals(className)) {
      synchronized (TIME_FORMAT) {
        return TIME_FORMAT.format(o);
      }
    }
    if ("java.sql.Timestamp".equals(className)) {
      synchronized (TIMESTAMP_FORMAT) {
        return TIMESTAMP_FORMAT.format(o);
      }
    }
    return o.toString();
  }

}
