/*
 * Keeps one set of java.text formatters per locale for plain numbers, amounts, currency, unit
 * prices, change rates, percentages, dimensions, dates, times, timestamps and compact dates, and
 * picks one by the value's runtime type in format(Object) or by a class name in format(Object,
 * String), getNumberFormat(String) and parse. The constructor builds every formatter from a
 * Locale. store and restore write and read back their patterns and the two separators under keys
 * sharing the "formats." prefix. Setters ignore null, so the formatter fields stay non-null after
 * construction. Getters return the live instances, so changing a returned formatter changes what
 * format and parse produce.
 */
package sk.galsato.esocrm.util;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sk.galsato.esocrm.adt.Amount;
import sk.galsato.esocrm.adt.ChangeRate;
import sk.galsato.esocrm.adt.Percent;
import sk.galsato.esocrm.adt.UnitPrice;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.text.DatePatterns;
import sk.galsato.esocrm.text.ExtendedDateEditFormat;
import sk.galsato.esocrm.text.ExtendedTimeFormat;
import sk.galsato.esocrm.util.storage.Storable;
import sk.galsato.esocrm.util.storage.StorableItem;
import sk.galsato.esocrm.util.storage.Storage;
import sk.galsato.esocrm.util.storage.StorageException;

/**
 * Used for general manipulation with different parts of date, number and text based on formats
 */
public class Formats implements Storable, Cloneable, Serializable {
	private static final String			AMOUNT_FORMAT				= "amountFormat";
	private static final String			CHANGE_RATE_FORMAT			= "changeRateFormat";
	private static final String			CURRENCY_FORMAT				= "currencyFormat";
	private static final String			DATE_FORMAT					= "dateFormat";
	private static final String			DECIMAL_SEPARATOR			= "decimalSeparator";
	private static final String			GROUPING_SEPARATOR			= "groupingSeparator";
	private static final String			NUMBER_FORMAT				= "numberFormat";
	private static final String			PERCENT_FORMAT				= "percentFormat";
	private static final String			STORAGE_PREFIX				= "formats.";
	private static final String			TIMESTAMP_FORMAT			= "timestampFormat";
	private static final String			TIME_FORMAT					= "timeFormat";
	private static final String			UNIT_PRICE_FORMAT			= "unitPriceFormat";

	/**
	 * Keyed by ISO language code; a language with no entry gets the day-month-year pattern in
	 * getCompressedDateFormat.
	 */
	private static Map					compressedDatePatterns		= new HashMap();

	static {
		compressedDatePatterns.put("sk", "ddMMyyyy");
		compressedDatePatterns.put("en", "MMddyyyy");
	}

	private DecimalFormatSymbols		_decimalFormatSymbols;
	private DateFormatSymbols			_dateFormatSymbols;
	private DecimalFormat				_numberFormat;
	private SimpleDateFormat			_dateFormat;
	private SimpleDateFormat			_timeFormat;
	private SimpleDateFormat			_timestampFormat;
	private SimpleDateFormat			_compressedDateFormat;
	private DecimalFormat				_amountFormat;
	private DecimalFormat				_currencyFormat;
	private DecimalFormat				_unitPriceFormat;
	private DecimalFormat				_changeRateFormat;
	private DecimalFormat				_percentFormat;
	private DecimalFormat				_dimensionFormat;
	private DatePatterns				_datePatterns;

	/**
	 * @param locale
	 */
	public Formats(Locale locale) {
		this(locale, null);
	}

	/**
	 * The localizer may be null, in which case the date patterns keep their defaults.
	 */
	public Formats(Locale locale, StringLocalizer localizer) {
		// A null locale falls back to the JVM default, so every formatter below is always built
		// for some locale.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		_decimalFormatSymbols = new DecimalFormatSymbols(locale);
		_dateFormatSymbols = new DateFormatSymbols(locale);
		// The cast throws ClassCastException if the locale's provider returns a NumberFormat that
		// is not a DecimalFormat; the same holds for every cast below.
		_numberFormat = (DecimalFormat) NumberFormat.getInstance(locale);
		_dateFormat = getDefaultDateFormat(locale);
		_timeFormat = getDefaultTimeFormat(locale);
		_timestampFormat = getDefaultDateTimeFormat(locale);
		_compressedDateFormat = getCompressedDateFormat(locale);
		_amountFormat = (DecimalFormat) NumberFormat.getInstance(locale);
		// Equal minimum and maximum fix the decimal count, e.g. 1234.5 under an English locale
		// gives "1,234.50" here, "1,234.5000" as a unit price and "1,234.50000" as a change rate.
		_amountFormat.setMinimumFractionDigits(2);
		_amountFormat.setMaximumFractionDigits(2);
		_currencyFormat = (DecimalFormat) NumberFormat.getInstance(locale);
		_currencyFormat.setMinimumFractionDigits(2);
		_currencyFormat.setMaximumFractionDigits(2);
		_unitPriceFormat = (DecimalFormat) NumberFormat.getInstance(locale);
		_unitPriceFormat.setMinimumFractionDigits(4);
		_unitPriceFormat.setMaximumFractionDigits(4);
		_changeRateFormat = (DecimalFormat) NumberFormat.getInstance(locale);
		_changeRateFormat.setMinimumFractionDigits(5);
		_changeRateFormat.setMaximumFractionDigits(5);
		_percentFormat = (DecimalFormat) NumberFormat.getInstance(locale);
		// A literal percent suffix is added to a plain number format instead of using a percent
		// instance, so the value is not multiplied by 100: 12.5 gives "12.50%" and -3 gives
		// "-3.00%".
		_percentFormat.setPositiveSuffix(String.valueOf(_decimalFormatSymbols.getPercent()));
		_percentFormat.setNegativeSuffix(String.valueOf(_decimalFormatSymbols.getPercent()));
		_percentFormat.setMinimumFractionDigits(2);
		_percentFormat.setMaximumFractionDigits(2);
		_dimensionFormat = (DecimalFormat) NumberFormat.getInstance(locale);
		_dimensionFormat.setMinimumFractionDigits(3);
		_dimensionFormat.setMaximumFractionDigits(3);
		// Only the maximum is capped; the minimum stays at the locale default, so 2.5 gives "2.5"
		// and 1/3 gives "0.3333".
		_numberFormat.setMaximumFractionDigits(4);

		_datePatterns = new DatePatterns();
		if (localizer != null) {
			// The localized text for this key replaces DatePatterns' fourth format.
			_datePatterns.setFormat4(localizer.localize("common$formats.dateFormat.4"));
		}
	}

	public void delete(Storage storage) throws StorageException {
		// store writes all of its keys under this prefix, so this removes every entry store wrote.
		storage.deleteStartingWith(STORAGE_PREFIX);
	}

	/**
	 * Format object according to his data type. Null is formatted as an empty string.
	 * 
	 * @param value
	 * @return format
	 */
	public String format(Object value) {
		// Null gives an empty string here, whereas format(Object, String) gives "null".
		if (value == null) {
			return ("");
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Number) {
			// Matched by exact runtime class name, not instanceof, so a subclass of that class
			// skips this branch and goes on to the later checks; the first matching branch wins.
			if ("sk.galsato.esocrm.adt.Currency".equals(value.getClass().getName())) {
				return _currencyFormat.format(value);
			} else if (value instanceof Amount) {
				return _amountFormat.format(value);
			} else if (value instanceof ChangeRate) {
				return _changeRateFormat.format(value);
			} else if (value instanceof Percent) {
				return _percentFormat.format(value);
			} else if (value instanceof UnitPrice) {
				return _unitPriceFormat.format(value);
			} else if (value instanceof Long) {
				if (value != null) {
					return value.toString();
				} else {
					return null;
				}
			} else {
				return _numberFormat.format(value);
			}
		} else if (value instanceof Date) {
			// Timestamp must be tested before the plain Date branch because it extends Date;
			// java.sql.Time, also a Date, falls into the date branch.
			if (value instanceof Timestamp) {
				return _timestampFormat.format((Timestamp) value);
			} else {
				return _dateFormat.format(value);
			}
		} else if (value instanceof Calendar) {
			// A Calendar prints only its date part, through its getTime instant.
			return _dateFormat.format(((Calendar) value).getTime());
		} else {
			return value.toString();
		}
	}

	public String format(Object value, String valueClass) {
		// A null value or the String class name goes through String.valueOf, so null becomes the
		// text "null".
		if (value == null || String.class.getName().equals(valueClass)) {
			return String.valueOf(value);
		}
		if ("sk.galsato.esocrm.adt.Currency".equals(valueClass)) {
			// A String value is first turned into a Currency object so the decimal format receives
			// a Number.
			return getCurrencyFormat().format(checkAndUpdateCurrencyProperty(value));
		}
		if (Amount.class.getName().equals(valueClass)) {
			return getAmountFormat().format(value);
		}
		if (UnitPrice.class.getName().equals(valueClass)) {
			return getUnitPriceFormat().format(value);
		}
		// Any other class name, including change rate and percent, gets plain toString.
		return value.toString();
	}

	/**
	 * Only String input is converted, by calling the one-String constructor of the Currency class
	 * found by name. If any step throws, the exception is logged and the String is returned
	 * unchanged, which DecimalFormat.format then rejects with IllegalArgumentException.
	 */
	private Object checkAndUpdateCurrencyProperty(Object value) {
		if (value instanceof String) {
			try {
				Class clazz = Class.forName("sk.galsato.esocrm.adt.Currency");
				Constructor constructor = clazz.getConstructor(new Class[] { String.class });
				value = constructor.newInstance(new Object[] { value });
			} catch (Exception e) {
				Log.exception(this, e);
			}
		}
		return value;
	}
	
	/**
	 * Method returns formatted amount.
	 * @param number Amount
	 * @return Formatted amount in defined format.
	 */
	public String formatAmount(Number number) {
		// Null gives an empty string; otherwise the current amount formatter is used, two decimals
		// unless replaced by setAmountFormat or restore. The three methods below work the same
		// way.
		if (number == null) {
			return ("");
		}
		return getAmountFormat().format(number);
	}

	/**
	 * Method returns formatted currency.
	 * @param number Currency
	 * @return Formatted currency in defined format.
	 */
	public String formatCurrency(Number number) {
		if (number == null) {
			return ("");
		}
		return getCurrencyFormat().format(number);
	}

	/**
	 * Method returns formatted unit price.
	 * @param number Unit price
	 * @return Formatted unit price in defined format.
	 */
	public String formatUnitPrice(Number number) {
		if (number == null) {
			return ("");
		}
		return getUnitPriceFormat().format(number);
	}

	/**
	 * Method returns formatted percent.
	 * @param number Percent
	 * @return Formatted percent in defined format.
	 */
	public String formatPercent(Number number) {
		if (number == null) {
			return ("");
		}
		return getPercentFormat().format(number);
	}

	/**
	 * Returns null for any class name other than these four, including percent and plain numbers,
	 * so callers must check; the no-argument getNumberFormat returns the general format instead.
	 */
	public NumberFormat getNumberFormat(String valueClass) {
		if ("sk.galsato.esocrm.adt.Currency".equals(valueClass)) {
			return getCurrencyFormat();
		}
		if (Amount.class.getName().equals(valueClass)) {
			return getAmountFormat();
		}
		if (UnitPrice.class.getName().equals(valueClass)) {
			return getUnitPriceFormat();
		}
		if (ChangeRate.class.getName().equals(valueClass)) {
			return getChangeRateFormat();
		}
		return null;
	}

	/**
	 * Parse from string to object according to his data type. Return object.
	 * 
	 * @param value the string
	 * @param className the class
	 * @return dataObject
	 */
	public Object parse(String value, String className) throws ParseException {
		// Blank input is returned as given, not as null, even when a numeric or date class is
		// requested; a null class name also returns the string unchanged.
		if (StringUtil.isNullOrBlank(value) || String.class.getName().equals(className) || className == null) {
			return value;
		}
		// Timestamp and Time are tested before the general Date-subclass check because both extend
		// Date and need their own formats.
		if (Timestamp.class.getName().equals(className)) {
			// DateFormat.parse throws ParseException when the text does not start with a match and
			// ignores any text after the part it parsed.
			Date d = _timestampFormat.parse(value);
			return new Timestamp(d.getTime());
		} else if (Time.class.getName().equals(className)) {
			// Parsing goes through ExtendedTimeFormat built on the current time format, and in the
			// next branch through ExtendedDateEditFormat built on the current date format, so
			// their own parsing rules apply.
			return new ExtendedTimeFormat(_timeFormat).parse(value);
		} else if (ClassUtil.isSubclass(Date.class, className)) {
			return new ExtendedDateEditFormat(_dateFormat).parse(value);
		} else if ("sk.galsato.esocrm.adt.Currency".equals(className)) {
			return getBigDecimal(value, getCurrencyFormat());
		} else if (Amount.class.getName().equals(className)) {
			return getBigDecimal(value, getAmountFormat());
		} else if (UnitPrice.class.getName().equals(className)) {
			return getBigDecimal(value, getUnitPriceFormat());
		} else if (ClassUtil.isSubclass(Number.class, className)) {
			return getBigDecimal(value, getNumberFormat());
		}

		// Class names not matched above return the input string unchanged.
		return value;
	}

	/**
	 * DecimalFormat.parse returns a Long or a Double, which is turned into a BigDecimal through
	 * its string form: "1,234.50" under an English amount format gives Double 1234.5 and then
	 * BigDecimal 1234.5, while "12" gives Long 12 and then 12. Text after the parsed part is
	 * ignored, so "12abc" gives 12.
	 */
	public static BigDecimal getBigDecimal(String value, DecimalFormat format) throws ParseException {
		Number number;
		try {
			number = format.parse(value);
		} catch (ParseException ex) {
			// When the localized parse fails, plain decimal syntax such as "1234.56" is tried; if
			// that also fails, BigDecimal throws NumberFormatException, not ParseException.
			number = new BigDecimal(value);
		}

		if (number instanceof BigDecimal) {
			return (BigDecimal) number;
		} else {
			return new BigDecimal(number.toString());
		}
	}

	/**
	 * Return format for amount.
	 * 
	 * @return amountFormat
	 */
	public DecimalFormat getAmountFormat() {
		return _amountFormat;
	}

	/**
	 * Return format for change rate.
	 * 
	 * @return changeRateFormat
	 */
	public DecimalFormat getChangeRateFormat() {
		return _changeRateFormat;
	}

	public Formats getClone() {
		try {
			// Object.clone is shallow, so the copy shares each formatter and symbol object with
			// the original: mutating a formatter obtained from one changes both, but replacing one
			// through a setter does not. Any exception gives null.
			return (Formats) clone();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Return format for compressed date.
	 * 
	 * @return compressedDateFormat
	 */
	public SimpleDateFormat getCompressedDateFormat() {
		return _compressedDateFormat;
	}

	/**
	 * Return format for compressed date according to locale.
	 * 
	 * @param locale
	 * @return default compressedDateFormat
	 */
	private SimpleDateFormat getCompressedDateFormat(Locale locale) {
		// The pattern has eight digits and no separators; "en" puts the month first, while "sk"
		// and every language not in the map put the day first.
		String pattern = (String) compressedDatePatterns.get(locale.getLanguage());
		if (null == pattern) {
			pattern = "ddMMyyyy";
		}
		// Built with the locale's own symbols, not with _dateFormatSymbols, and never written by
		// store or read by restore.
		return new SimpleDateFormat(pattern, new DateFormatSymbols(locale));
	}

	/**
	 * Return format for currency.
	 * 
	 * @return aktualne formatovanie menz
	 */
	public DecimalFormat getCurrencyFormat() {
		return _currencyFormat;
	}

	/**
	 * Return format for date.
	 * 
	 * @return dateFormat
	 */
	public SimpleDateFormat getDateFormat() {
		return _dateFormat;
	}

	/**
	 * Return name symbols of days and months.
	 * 
	 * @return dateFormatSymbols
	 */
	public DateFormatSymbols getDateFormatSymbols() {
		return _dateFormatSymbols;
	}

	/**
	 * Return decimal symbols.
	 * 
	 * @return decimalFormatSymbols
	 */
	public DecimalFormatSymbols getDecimalFormatSymbols() {
		return _decimalFormatSymbols;
	}

	public static SimpleDateFormat getDefaultDateFormat(Locale locale) {
		// Despite its name, the variable holds the language code, not the country.
		String country = (locale != null ? locale.getLanguage() : null);
		SimpleDateFormat as;
		// Slovak gets a fixed numeric day.month.year pattern; every other locale uses its medium
		// date style.
		if ("sk".equals(country)) {
			as = new SimpleDateFormat("dd.MM.yyyy", new DateFormatSymbols(locale));
		} else {
			as = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		}
		return as;
	}

	private SimpleDateFormat getDefaultDateTimeFormat(Locale locale) {
		// Medium style for both date and time parts; the cast assumes the locale returns a
		// SimpleDateFormat, as does the time format below.
		SimpleDateFormat as = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		return as;
	}

	private SimpleDateFormat getDefaultTimeFormat(Locale locale) {
		SimpleDateFormat as = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
		return as;
	}

	/**
	 * Return format for dimension.
	 * 
	 * @return dimensionFormat
	 */
	public DecimalFormat getDimensionFormat() {
		return _dimensionFormat;
	}

	/**
	 * Return format for number.
	 * 
	 * @return numberFormat
	 */
	public DecimalFormat getNumberFormat() {
		return _numberFormat;
	}

	/**
	 * Return format for percent.
	 * 
	 * @return percentFormat
	 */
	public DecimalFormat getPercentFormat() {
		return _percentFormat;
	}

	/**
	 * Return format for time.
	 * 
	 * @return timeFormat
	 */
	public SimpleDateFormat getTimeFormat() {
		return _timeFormat;
	}

	/**
	 * Return format for timestamp.
	 * 
	 * @return timestampFormat
	 */
	public SimpleDateFormat getTimestampFormat() {
		return _timestampFormat;
	}

	/**
	 * Return format for unit price.
	 * 
	 * @return unitPriceFormat
	 */
	public DecimalFormat getUnitPriceFormat() {
		return _unitPriceFormat;
	}

	public void restore(Storage storage) throws StorageException {
		// The number-format key serves as the marker that anything was stored: without it nothing
		// is restored, even if other keys exist.
		if (!storage.contains(STORAGE_PREFIX + NUMBER_FORMAT, true)) {
			return;
		}
		List ids = new ArrayList(12);
		ids.add(STORAGE_PREFIX + NUMBER_FORMAT);
		ids.add(STORAGE_PREFIX + AMOUNT_FORMAT);
		ids.add(STORAGE_PREFIX + CURRENCY_FORMAT);
		ids.add(STORAGE_PREFIX + UNIT_PRICE_FORMAT);
		ids.add(STORAGE_PREFIX + CHANGE_RATE_FORMAT);
		ids.add(STORAGE_PREFIX + PERCENT_FORMAT);
		ids.add(STORAGE_PREFIX + DATE_FORMAT);
		ids.add(STORAGE_PREFIX + TIME_FORMAT);
		ids.add(STORAGE_PREFIX + TIMESTAMP_FORMAT);
		ids.add(STORAGE_PREFIX + DECIMAL_SEPARATOR);
		ids.add(STORAGE_PREFIX + GROUPING_SEPARATOR);
		// Items absent from storage are missing from the map, and each restore helper then keeps
		// the current value.
		Map items = restore(storage, ids);

		// Separators are restored before the decimal formats because restoreDecimalFormat builds
		// the new formats from _decimalFormatSymbols; a format kept because its key is missing
		// retains its old separators.
		_decimalFormatSymbols.setDecimalSeparator(restoreChar((StorableItem) items.get(STORAGE_PREFIX + DECIMAL_SEPARATOR), _decimalFormatSymbols.getDecimalSeparator()));
		_decimalFormatSymbols.setGroupingSeparator(restoreChar((StorableItem) items.get(STORAGE_PREFIX + GROUPING_SEPARATOR), _decimalFormatSymbols.getGroupingSeparator()));

		// Dimension and compact-date formats are neither stored nor restored, so they keep their
		// constructor values.
		_numberFormat = restoreDecimalFormat((StorableItem) items.get(STORAGE_PREFIX + NUMBER_FORMAT), _numberFormat);
		_amountFormat = restoreDecimalFormat((StorableItem) items.get(STORAGE_PREFIX + AMOUNT_FORMAT), _amountFormat);
		_currencyFormat = restoreDecimalFormat((StorableItem) items.get(STORAGE_PREFIX + CURRENCY_FORMAT), _currencyFormat);
		_unitPriceFormat = restoreDecimalFormat((StorableItem) items.get(STORAGE_PREFIX + UNIT_PRICE_FORMAT), _unitPriceFormat);
		_changeRateFormat = restoreDecimalFormat((StorableItem) items.get(STORAGE_PREFIX + CHANGE_RATE_FORMAT), _changeRateFormat);
		_percentFormat = restoreDecimalFormat((StorableItem) items.get(STORAGE_PREFIX + PERCENT_FORMAT), _percentFormat);
		_dateFormat = restoreDateFormat((StorableItem) items.get(STORAGE_PREFIX + DATE_FORMAT), _dateFormat);
		_timeFormat = restoreDateFormat((StorableItem) items.get(STORAGE_PREFIX + TIME_FORMAT), _timeFormat);
		_timestampFormat = restoreDateFormat((StorableItem) items.get(STORAGE_PREFIX + TIMESTAMP_FORMAT), _timestampFormat);
	}

	/**
	 * Takes the first character of the stored text; a missing item or empty text keeps the current
	 * separator.
	 */
	private static char restoreChar(StorableItem item, char defaultValue) {
		if (item == null) {
			return defaultValue;
		}
		String value = item.getValue();
		if (StringUtil.isNullOrEmpty(value)) {
			return defaultValue;
		}
		return value.charAt(0);
	}

	/**
	 * Indexes the returned items by their own id, so lookups do not depend on the order or number
	 * of items Storage returns; null entries are skipped and a null list gives an empty map, which
	 * leaves every format unchanged.
	 */
	private Map restore(Storage storage, List ids) throws StorageException {
		List items = storage.restore(ids);
		Map map = new HashMap();
		if (items == null) {
			return map;
		}
		int s = items.size();
		StorableItem item;
		for (int i = 0; i < s; i++) {
			item = (StorableItem) items.get(i);
			if (item != null) {
				map.put(item.getId(), item);
			}
		}
		return map;
	}

	/**
	 * A null item or pattern keeps the current format. The pattern is combined with the current
	 * _dateFormatSymbols, and an invalid pattern makes the SimpleDateFormat constructor throw
	 * IllegalArgumentException out of restore.
	 */
	private SimpleDateFormat restoreDateFormat(StorableItem item, SimpleDateFormat defaultFormat) {
		if (item == null) {
			return defaultFormat;
		}
		String pattern = item.getValue();
		if (pattern == null) {
			return defaultFormat;
		}
		return new SimpleDateFormat(pattern, _dateFormatSymbols);
	}

	/**
	 * Same rules as restoreDateFormat, using _decimalFormatSymbols; an invalid pattern makes the
	 * DecimalFormat constructor throw IllegalArgumentException.
	 */
	private DecimalFormat restoreDecimalFormat(StorableItem item, DecimalFormat defaultFormat) {
		if (item == null) {
			return defaultFormat;
		}
		String pattern = item.getValue();
		if (pattern == null) {
			return defaultFormat;
		}
		return new DecimalFormat(pattern, _decimalFormatSymbols);
	}

	/**
	 * Set amount format.
	 * 
	 * @param amountFormat
	 */
	public void setAmountFormat(DecimalFormat amountFormat) {
		// Null is ignored, so the field never becomes null; the given instance is kept by
		// reference, as in every setter below.
		if (amountFormat != null) {
			_amountFormat = amountFormat;
		}
	}

	/**
	 * Set change rate format.
	 * 
	 * @param changeRateFormat
	 */
	public void setChangeRateFormat(DecimalFormat changeRateFormat) {
		if (changeRateFormat != null) {
			_changeRateFormat = changeRateFormat;
		}
	}

	/**
	 * Set compressed date format.
	 * 
	 * @param compressedDateFormat
	 */
	public void setCompressedDateFormat(SimpleDateFormat compressedDateFormat) {
		if (compressedDateFormat != null) {
			_compressedDateFormat = compressedDateFormat;
		}
	}

	/**
	 * Set currency format.
	 * 
	 * @param currencyFormat
	 */
	public void setCurrencyFormat(DecimalFormat currencyFormat) {
		if (currencyFormat != null) {
			_currencyFormat = currencyFormat;
		}
	}

	/**
	 * Set date format.
	 * 
	 * @param dateFormat
	 */
	public void setDateFormat(SimpleDateFormat dateFormat) {
		if (dateFormat != null) {
			_dateFormat = dateFormat;
		}
	}

	/**
	 * Set name symbols of days and months.
	 * 
	 * @param dateFormatSymbols
	 */
	public void setDateFormatSymbols(DateFormatSymbols dateFormatSymbols) {
		if (dateFormatSymbols != null) {
			// Replacing the symbols does not touch the existing date formats; only formats rebuilt
			// later by restore use them.
			_dateFormatSymbols = dateFormatSymbols;
		}
	}

	/**
	 * Set decimal symbols.
	 * 
	 * @param decimalFormatSymbols
	 */
	public void setDecimalFormatSymbols(DecimalFormatSymbols decimalFormatSymbols) {
		if (decimalFormatSymbols != null) {
			// Existing decimal formats keep their own symbols; only formats rebuilt later by
			// restore, and the separators written by store, reflect this object.
			_decimalFormatSymbols = decimalFormatSymbols;
		}
	}

	/**
	 * Set dimension format.
	 * 
	 * @param dimensionFormat
	 */
	public void setDimensionFormat(DecimalFormat dimensionFormat) {
		if (dimensionFormat != null) {
			_dimensionFormat = dimensionFormat;
		}
	}

	/**
	 * Set number format.
	 * 
	 * @param numberFormat
	 */
	public void setNumberFormat(DecimalFormat numberFormat) {
		if (numberFormat != null) {
			_numberFormat = numberFormat;
		}
	}

	/**
	 * Set percent format.
	 * 
	 * @param percentFormat
	 */
	public void setPercentFormat(DecimalFormat percentFormat) {
		if (percentFormat != null) {
			_percentFormat = percentFormat;
		}
	}

	/**
	 * Set time format.
	 * 
	 * @param timeFormat
	 */
	public void setTimeFormat(SimpleDateFormat timeFormat) {
		if (timeFormat != null) {
			_timeFormat = timeFormat;
		}
	}

	/**
	 * Set timestamp format.
	 * 
	 * @param timestampFormat
	 */
	public void setTimestampFormat(SimpleDateFormat timestampFormat) {
		if (timestampFormat != null) {
			_timestampFormat = timestampFormat;
		}
	}

	/**
	 * Set unit price format.
	 * 
	 * @param unitPriceFormat
	 */
	public void setUnitPriceFormat(DecimalFormat unitPriceFormat) {
		if (unitPriceFormat != null) {
			_unitPriceFormat = unitPriceFormat;
		}
	}

	public DatePatterns getDatePatterns() {
		// Returns the instance created in the constructor, so changes made through it persist in
		// this object.
		return _datePatterns;
	}

	public void store(Storage storage) throws StorageException {
		// Only patterns are written, not locales or symbol sets; the separators are stored as
		// separate one-character strings so restore can rebuild the symbols before it rebuilds the
		// formats.
		storage.store(STORAGE_PREFIX + NUMBER_FORMAT, _numberFormat.toPattern());
		storage.store(STORAGE_PREFIX + AMOUNT_FORMAT, _amountFormat.toPattern());
		storage.store(STORAGE_PREFIX + CURRENCY_FORMAT, _currencyFormat.toPattern());
		storage.store(STORAGE_PREFIX + UNIT_PRICE_FORMAT, _unitPriceFormat.toPattern());
		storage.store(STORAGE_PREFIX + CHANGE_RATE_FORMAT, _changeRateFormat.toPattern());
		storage.store(STORAGE_PREFIX + PERCENT_FORMAT, _percentFormat.toPattern());
		storage.store(STORAGE_PREFIX + DATE_FORMAT, _dateFormat.toPattern());
		storage.store(STORAGE_PREFIX + TIME_FORMAT, _timeFormat.toPattern());
		storage.store(STORAGE_PREFIX + TIMESTAMP_FORMAT, _timestampFormat.toPattern());
		storage.store(STORAGE_PREFIX + DECIMAL_SEPARATOR, String.valueOf(_decimalFormatSymbols.getDecimalSeparator()));
		storage.store(STORAGE_PREFIX + GROUPING_SEPARATOR, String.valueOf(_decimalFormatSymbols.getGroupingSeparator()));
	}

	/**
	 * Print format string.
	 */
	public String toString() {
		// Lists only seven of the formats; unit price, percent, dimension and compact-date formats
		// are left out.
		StringBuffer strb = new StringBuffer();
		strb.append("NumberFormat: " + _numberFormat.toPattern());
		strb.append("\nAmountFormat: " + _amountFormat.toPattern());
		strb.append("\nCurrencyFormat: " + _currencyFormat.toPattern());
		strb.append("\nChangeRateFormat: " + _changeRateFormat.toPattern());
		strb.append("\nDateFormat: " + _dateFormat.toPattern());
		strb.append("\nTimeFormat: " + _timeFormat.toPattern());
		strb.append("\nTimestampFormat: " + _timestampFormat.toPattern());

		return strb.toString();
	}
}
