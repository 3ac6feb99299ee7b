package sk.galsato.esocrm.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

public class StringUtil
{
	public static final int LEFT_FILL = 0;
	public static final int RIGHT_FILL = 1;
	public static final String CRLF = "\r\n";
	public static final String FALSE = "false";
	public static final String TRUE = "true";
	private StringUtil()
	{
	}
	public static String append(String basicString, int requiredLength, char filler, int alignment)
	{
		if (alignment != LEFT_FILL && alignment != RIGHT_FILL)
		{
			throw new IllegalArgumentException("Illegal alignment:" + alignment);
		}
		if (requiredLength < 0)
		{
			throw new IllegalArgumentException("Illegal required length: " + requiredLength);
		}
		final int numberOfFillableChars = requiredLength - (basicString != null ? basicString.length() : 0);
		if (numberOfFillableChars > 0)
		{
			final StringBuffer fillString = new StringBuffer(numberOfFillableChars);
			for (int i = 1; i <= numberOfFillableChars; i++)
			{
				fillString.append(filler);
			}
			if (alignment == LEFT_FILL)
			{
				if (basicString != null)
				{
					fillString.append(basicString);
				}
				return fillString.toString();
			}
			if (basicString != null)
			{
				fillString.insert(0, basicString);
			}
			return fillString.toString();
		}
		return basicString == null ? "" : basicString;
	}
	/**
	 * Compacts given array.
	 * For example: adds several strings together.
	 */
	public static void compactStrings(final String[] strings)
	{
		Objects.requireNonNull(strings, "String array is null");
		synchronized (strings)
		{
			final int stringCount = strings.length;
			int lengthNeeded = 0;
			for (int i = 0; i < stringCount; i++)
			{
				final String string = strings[i];
				if (string != null)
				{
					lengthNeeded += string.length();
				}
			}
			final char[] chars = new char[lengthNeeded];
			int offset = 0;
			for (int i = 0; i < stringCount; i++)
			{
				final String string = strings[i];
				if (string != null)
				{
					string.getChars(0, string.length(), chars, offset);
					offset += string.length();
				}
			}
			final String longString = String.valueOf(chars);
			offset = 0;
			for (int i = 0; i < stringCount; i++)
			{
				final String string = strings[i];
				if (string != null)
				{
					offset += string.length();
					strings[i] = longString.substring(offset - string.length(), offset);
				}
			}
		}
	}
	public static String decapitalize(String s)
	{
		if (s != null && s.length() != 0 && !Character.isLowerCase(s.charAt(0)))
		{
			final char[] chars = s.toCharArray();
			chars[0] = Character.toLowerCase(chars[0]);
			s = String.valueOf(chars);
		}
		return s;
	}
	public static int getEqualCharsCount(final String s1, final String s2)
	{
		int count = 0;
		if (s1 != null && s2 != null)
		{
			final int max = Math.min(s1.length(), s2.length());
			for (int i = 0; i < max; i++)
			{
				if (s1.charAt(i) != s2.charAt(i))
				{
					break;
				}
				count++;
			}
		}
		return count;
	}
	static public String getList(final Object[] arr)
	{
		return getList(arrayToList(arr));
	}
	private static List arrayToList(Object[] arr)
	{
		return (arr != null && arr.length != 0) ? Arrays.asList(arr) : Collections.EMPTY_LIST;
	}
	static public String getList(final Object[] arr, final String delim, final boolean removeNull)
	{
		return getList(arrayToList(arr), delim, removeNull);
	}
	static public String getList(final Object[] arr, final boolean removeNull)
	{
		return getList(arrayToList(arr), ", ", removeNull);
	}
	static public String getList(final List arr)
	{
		return getList(arr, ", ", false);
	}
	static public String getList(List arr, final String delim, final boolean removeNull)
	{
		if (arr == null || arr.size() == 0)
		{
			return "";
		}
		if (removeNull && arr.contains(null))
		{
			final int n = arr.size();
			final List tmp = new ArrayList(n);
			{
				for (int i = 0; i < n; i++)
				{
					final Object obj = arr.get(i);
					if (obj != null)
					{
						tmp.add(obj);
					}
				}
			}
			arr = tmp;
		}
		final StringBuffer list = new StringBuffer();
		final int size = arr.size();
		for (int i = 0; i < size; i++)
		{
			list.append(arr.get(i));
			if (i < size - 1)
			{
				list.append(delim);
			}
		}
		return list.toString();
	}
	static public String getList(final List arr, final boolean removeNull)
	{
		return getList(arr, ", ", removeNull);
	}
	static public String getPaddedStringLeft(final String input, final int length)
	{
		return getPaddedStringLeft(input, length, ' ');
	}
	static public String getPaddedString(final String input, final int length)
	{
		return getPaddedString(input, length, ' ');
	}
	static public String getPaddedString(final String input, final int length, final char pad)
	{
		if (length < 0)
		{
			throw new IllegalArgumentException("Invalid length: " + length);
		}
		final StringBuffer paddedString = new StringBuffer();
		final int inputLength = input != null ? input.length() : 0;
		if (inputLength == length)
		{
			return input;
		}
		if (inputLength > length)
		{
			return input.substring(0, length);
		}
		{
			for (int i = 0; i < inputLength; i++)
			{
				paddedString.append(input.charAt(i));
			}
		}
		{
			for (int i = inputLength; i < length; i++)
			{
				paddedString.append(pad);
			}
		}
		return paddedString.toString();
	}
	static public String getPaddedStringLeft(final String input, final int length, final char pad)
	{
		if (length < 0)
		{
			throw new IllegalArgumentException("Invalid length: " + length);
		}
		final StringBuffer paddedString = new StringBuffer();
		final int inputLength = input != null ? input.length() : 0;
		if (inputLength == length)
		{
			return input;
		}
		if (inputLength > length)
		{
			return input.substring(0, length);
		}
		{
			for (int i = inputLength; i < length; i++)
			{
				paddedString.append(pad);
			}
		}
		{
			for (int i = 0; i < inputLength; i++)
			{
				paddedString.append(input.charAt(i));
			}
		}
		return paddedString.toString();
	}
	static public String getPadding(final int num, final char pad)
	{
		if (num < 0)
		{
			throw new IllegalArgumentException("Invalid length: " + num);
		}
		if (num == 0)
		{
			return "";
		}
		final char[] padding = new char[num];
		for (int i = 0; i < num; i++)
		{
			padding[i] = pad;
		}
		return String.valueOf(padding);
	}
	static public String getPadding(final int num)
	{
		return getPadding(num, ' ');
	}
	static public String getPlainString(final String input, int maxLength)
	{
		if (maxLength < 0)
		{
			throw new IllegalArgumentException("Invalid maximum length: " + maxLength);
		}
		if (input == null)
		{
			return null;
		}
		if (input.length() == 0)
		{
			return input;
		}
		final StringBuffer plain = new StringBuffer(maxLength);
		boolean longString = false;
		int i;
		final int inputLength = input.length();
		if (inputLength > maxLength)
		{
			longString = true;
		}
		else
		{
			i = maxLength = inputLength; // repair maxLength
		}
		for (i = 0; i < maxLength; i++)
		{
			char character = input.charAt(i);
			if (character < 20)
			{
				character = ' ';
			}
			plain.append(character);
		}
		if (longString)
		{
			final int limForReplance = maxLength - (maxLength <= 3 ? 2 : 3);
			for (i = maxLength - 1; i >= Math.max(limForReplance, 0); i--)
			{
				plain.setCharAt(i, '.');
			}
		}
		return plain.toString();
	}
	static public boolean isDigitString(final String input)
	{
		if (input == null)
		{
			return true;
		}
		final int length = input.length();
		for (int i = 0; i < length; i++)
		{
			if (!Character.isDigit(input.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}
	static public boolean isLetterOrDigitString(final String input)
	{
		if (input == null)
		{
			return true;
		}
		final int length = input.length();
		for (int i = 0; i < length; i++)
		{
			if (!Character.isLetterOrDigit(input.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}
	static public boolean isLetterString(final String input)
	{
		if (input == null)
		{
			return true;
		}
		final int length = input.length();
		for (int i = 0; i < length; i++)
		{
			if (!Character.isLetter(input.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}
	static public boolean isNullOrEmpty(final String str)
	{
		return str == null || str.length() == 0;
	}
	static public boolean isNullOrBlank(final String str)
	{
		return str == null || str.trim().length() == 0;
	}
	static public String remove(final String input, final char charToRemove)
	{
		if (input == null)
		{
			return input;
		}
		if (input.indexOf(charToRemove) < 0)
		{
			// nothing to do
			return input;
		}
		final int length = input.length();
		final StringBuffer buff = new StringBuffer(length);
		for (int i = 0; i < length; i++)
		{
			final char currChar = input.charAt(i);
			if (currChar != charToRemove)
			{
				buff.append(currChar);
			}
		}
		return buff.toString();
	}
	static public String replaceFirst(final String source, final String what, final String with)
	{
		if (source == null || what == null || with == null)
		{
			return source;
		}
		int index = source.indexOf(what);
		if (index < 0)
		{
			return source;
		}
		final StringBuffer sb = new StringBuffer(source);
		sb.replace(index, what.length() + index, with);
		return sb.toString();
	}
	private static int replaceFirst(final StringBuffer source, final String what, final String with, final int offset)
	{
		if (source == null || what == null || with == null)
		{
			return -1;
		}
		final int index = source.indexOf(what, offset);
		if (index >= 0)
		{
			source.replace(index, what.length() + index, with);
			return index + with.length();
		}
		return index;
	}
	static public String replace(final String source, final String what, final String with)
	{
		if (source == null)
		{
			return null;
		}
		if (Util.equalObjects(what, with))
		{
			return source;
		}
		final StringBuffer sb = new StringBuffer(source);
		int index = 0;
		do
		{
			index = replaceFirst(sb, what, with, index);
		}
		// an empty search string is replaced only once
		while (index >= 0 && index < sb.length() && what.length() > 0);
		return sb.toString();
	}
	static public String replaceFirst(String source, final String what, final String[] withValues)
	{
		if (source == null || what == null || withValues == null)
		{
			return source;
		}
		for (int i = 0; i < withValues.length; i++)
		{
			source = replaceFirst(source, what, withValues[i]);
		}
		return source;
	}
	/**
	 * Remove leading characters from a string.
	 */
	static public String removeLeading(final String source, final char leadingChar)
	{
		return removeLeading(source, leadingChar, null);
	}
	/**
	 * Remove leading characters from a string and return a default value
	 * if nothing is left or the souce was null
	 */
	static public String removeLeading(final String source, final char leadingChar, final String defaultValue)
	{
		if (source == null)
		{
			return defaultValue;
		}
		int index = 0;
		final int length = source.length();
		for (; index < length; index++)
		{
			final char c = source.charAt(index);
			if (c != leadingChar)
			{
				break;
			}
		}
		if (index == 0)
		{
			return source;
		}
		if (index == length)
		{
			return defaultValue;
		}
		return source.substring(index);
	}
	/**
	 * Remove leading zeroes from a string
	 */
	static public String removeLeadingZeroes(final String source)
	{
		return removeLeading(source, '0');
	}
	private final static String conversionData =
			// Slovak characters first
			"\u00e1=a" + "," +
			"\u00c1=A" + "," + "\u00e4=a" + "," +
			"\u010d=c" + "," +
			"\u010c=C" + "," +
			"\u010f=d" + "," + "\u010e=D" + "," + "\u00e9=e" + "," + "\u00ed=i" + "," + "\u00cd=I" + "," + "\u013a=l" + "," + "\u013e=l" + "," + "\u0139=L" + "," + "\u013d=L" + "," + "\u0148=n" + "," + "\u0147=N" + "," + "\u00f3=o" + "," + "\u00d3=O" + "," + "\u00f4=o" + "," + "\u0161=s" + "," + "\u0160=S" + "," + "\u0165=t" + "," + "\u0164=T" + "," + "\u00fa=u" + "," + "\u00da=U" + "," + "\u00fd=y" + "," + "\u00dd=Y" + "," + "\u017e=z" + "," + "\u017d=Z" +
			"," + "\u00c9=E" + "," + "\u00c4=A" + "," + "\u00eb=e" + "," + "\u00cb=E" + "," + "\u00d4=O" + "," + "\u00f6=o" + "," + "\u00d6=O" + "," + "\u00fc=u" + "," + "\u00dc=U" + "," + "\u0159=r" + "," + "\u0158=R" + "," + "\u011b=e" + "," + "\u011a=E" + "," + "\u0155=r" + "," + "\u0154=R" + "," + "\u016f=u" + "," + "\u016e=U" + "";
	private final static int LIMIT = 383;
	private static char[] conversionTable = new char[LIMIT];
	static
	{
		for (int i = 0; i < LIMIT; i++)
		{
			conversionTable[i] = (char)i;
		}
		final StringTokenizer st = new StringTokenizer(conversionData, ",");
		while (st.hasMoreTokens())
		{
			final String token = st.nextToken();
			if (token.length() == 3)
			{
				final char key = token.charAt(0);
				final char value = token.charAt(2);
				if (key < LIMIT && value < LIMIT)
				{
					conversionTable[key] = value;
				}
			}
		}
	}
	static public char toASCIIChar(final char c)
	{
		if (c < LIMIT)
		{
			return conversionTable[c];
		}
		return c;
	}
	static public String toASCIIString(final String str)
	{
		if (str == null)
		{
			return null;
		}
		final char[] chars = str.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			final char c = chars[i];
			if (c < LIMIT)
			{
				chars[i] = conversionTable[c];
			}
		}
		return String.valueOf(chars);
	}
	static public String toDigitString(final String input)
	{
		if (input == null)
		{
			return null;
		}
		final int length = input.length();
		final StringBuffer result = new StringBuffer(length);
		for (int i = 0; i < length; i++)
		{
			final char c = input.charAt(i);
			if (Character.isDigit(c))
			{
				result.append(c);
			}
		}
		return result.toString();
	}
	static public String toLetterOrDigitString(final String input)
	{
		if (input == null)
		{
			return null;
		}
		final int length = input.length();
		final StringBuffer result = new StringBuffer(length);
		for (int i = 0; i < length; i++)
		{
			final char c = input.charAt(i);
			if (Character.isLetterOrDigit(c))
			{
				result.append(c);
			}
		}
		return result.toString();
	}
	static public String toLetterString(final String input)
	{
		if (input == null)
		{
			return null;
		}
		final int length = input.length();
		final StringBuffer result = new StringBuffer(length);
		for (int i = 0; i < length; i++)
		{
			final char c = input.charAt(i);
			if (Character.isLetter(c))
			{
				result.append(c);
			}
		}
		return result.toString();
	}
	/**
	 * Finds a valueObject according to the specified "key" in the map.
	 * If the key is in wildcard form and no such key exits in the map
	 * the first value found for this wildcard key is returned.
	 * If the key (or wildcard key) doesn't exist null is returned.
	 */
	static public Object getMapValueByString(final String key, final Map map)
	{
		if (map == null || map.size() == 0)
		{
			return null;
		}
		if (map.containsKey(key)) // Try simple approach
		{
			return map.get(key);
		}
		if (key == null)
		{
			return null;
		}
		if (key.equals("*"))
		{
			// Since we don't know key we return first value found in the map
			return map.values().iterator().next();
		}
		// Try wildcards
		for (final Iterator iterator = map.keySet().iterator(); iterator.hasNext();)
		{
			final Object smallKey = iterator.next();
			if ((smallKey instanceof String) && equalWithWildcards(key, (String)smallKey))
			{
				return map.get(smallKey);
			}
		}
		return null;
	}
	/**
	 * Compares two strings; null equals only null.
	 * When the values differ tries to find a single wildcard char
	 * at the string end in any of passed strings and if found
	 * returns TRUE. i.e:
	 * 1. ("ab", "ab") returns TRUE
	 * 2. ("ab*", "ab") returns TRUE
	 * 3. ("ab*", "abcd*") returns TRUE
	 * 4. ("ab", "abcd") returns FALSE
	 */
	static public boolean equalWithWildcards(final String what, final String with)
	{
		if (what == null)
		{
			return with == null;
		}
		if (with == null)
		{
			return false;
		}
		if (what.equals(with))
		{
			return true;
		}
		final int whatLen = what.length() - 1;
		final int withLen = with.length() - 1;
		for (int i = 0; i <= whatLen; i++)
		{
			if (i == whatLen && what.charAt(i) == '*')
			{
				return true;
			}
			if (i > withLen)
			{
				return false;
			}
			if (i == withLen && with.charAt(i) == '*')
			{
				return true;
			}
			if (what.charAt(i) != with.charAt(i))
			{
				return false;
			}
		}
		return (whatLen == withLen || (withLen == whatLen + 1 && with.charAt(withLen) == '*'));
	}
	public static String breakToLines(final String input, final int length)
	{
		return breakToLines(input, length, null, "\n");
	}
	public static String breakToLines(final String input, final int length, final String delimiters)
	{
		return breakToLines(input, length, delimiters, "\n");
	}
	public static String breakToLines(final String input, final int length, final String delimiters, final String separator)
	{
		if (input == null)
		{
			return null;
		}
		if (length <= 0)
		{
			throw new IllegalArgumentException("Length must be >= 0");
		}
		final StringBuffer result = new StringBuffer();
		int start = 0;
		final int stringLength = input.length();
		while (start < stringLength)
		{
			int until = start + length;
			boolean endReached = false;
			if (until > stringLength)
			{
				until = stringLength;
				endReached = true;
			}
			boolean newLineFound = false;
			for (int i = start; i < until; i++)
			{
				if (input.charAt(i) == '\n')
				{
					newLineFound = true;
					until = i;
					break;
				}
			}
			if (!endReached && !newLineFound)
			{
				if (delimiters != null)
				{
					for (int i = until - 1; i > start; i--)
					{
						if (delimiters.indexOf(input.charAt(i)) >= 0)
						{
							until = i + 1; // we need exclusive
							break;
						}
					}
				}
			}
			for (int i = start; i < until; i++)
			{
				result.append(input.charAt(i));
			}
			if (until < stringLength)
			{
				result.append(separator);
			}
			start = newLineFound ? until + 1 : until;
		}
		return result.toString();
	}
	/**
	 * Expands tabs
	 * Does not handle chars which occupy more positions than one in text. Such as Ctrl chars etc.
	 */
	public static String expandTabs(final String text, final int positionsPerTab)
	{
		if (isNullOrEmpty(text))
		{
			return text;
		}
		if (text.indexOf('\t') < 0)
		{
			return text;
		}
		final StringBuffer finalResult = new StringBuffer(text.length());
		final StringTokenizer st = new StringTokenizer(text, "\n", true);
		while (st.hasMoreTokens())
		{
			final String currLine = st.nextToken();
			finalResult.append(expandTabsForLine(currLine, positionsPerTab));
		}
		return finalResult.toString();
	}
	private static String expandTabsForLine(final String line, final int positionsPerTab)
	{
		if (isNullOrEmpty(line))
		{
			return line;
		}
		if (line.indexOf('\t') < 0)
		{
			return line;
		}
		final StringBuffer result = new StringBuffer(line.length());
		for (int i = 0, n = line.length(); i < n; i++)
		{
			final char currChar = line.charAt(i);
			if (currChar == '\t')
			{
				final int SS = result.length();
				final int nextTab = (SS / positionsPerTab) * positionsPerTab + positionsPerTab;
				final int spaces = nextTab - SS;
				for (int j = 0; j < spaces; j++)
				{
					result.append(' ');
				}
			}
			else
			{
				result.append(currChar);
			}
		}
		return result.toString();
	}
	static public int length(final String str)
	{
		return str == null ? 0 : str.length();
	}
	public static String concatIgnoreNull(final Object obj1, final Object obj2, final String concatChars)
	{
		if (obj1 == null && obj2 == null)
		{
			return null;
		}
		final String str1 = obj1 != null ? obj1.toString() : null;
		final String str2 = obj2 != null ? obj2.toString() : null;
		final StringBuffer result = new StringBuffer();
		if (str1 != null)
		{
			result.append(str1);
		}
		if (concatChars != null)
		{
			result.append(concatChars);
		}
		if (str2 != null)
		{
			result.append(str2);
		}
		return result.toString();
	}
	public static String concat(Object object1, Object object2)
	{
		String left = String.valueOf(object1);
		String right = String.valueOf(object2);
		return new StringBuffer(left.length() + right.length()).append(left).append(right).toString();
	}
	public static String concat(Object s1, Object s2, Object s3)
	{
		String left = String.valueOf(s1);
		String middle = String.valueOf(s2);
		String right = String.valueOf(s3);
		return new StringBuffer(left.length() + middle.length() + right.length()).append(left).append(middle).append(right).toString();
	}
	public static String concat(Object s1, Object s2, Object s3, Object s4)
	{
		String one = String.valueOf(s1);
		String two = String.valueOf(s2);
		String three = String.valueOf(s3);
		String four = String.valueOf(s4);
		return new StringBuffer(one.length() + two.length() + three.length() + four.length()).append(one).append(two).append(three).append(four).toString();
	}
	public static String[] split(String text, String delims)
	{
		if (text == null)
		{
			return null;
		}
		StringTokenizer st = new StringTokenizer(text, delims);
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++)
		{
			if (st.hasMoreTokens())
			{
				result[i] = st.nextToken();
			}
		}
		return result;
	}
	public static List quoteValues(final List oneDimensionalList)
	{
		if (oneDimensionalList == null)
		{
			return null;
		}
		if (oneDimensionalList.isEmpty())
		{
			return Collections.EMPTY_LIST;
		}
		final List result = new ArrayList(oneDimensionalList.size());
		for (Iterator it = oneDimensionalList.iterator(); it.hasNext();)
		{
			String item = (String)it.next();
			if (item != null)
			{
				item = new StringBuffer(item.length() + 2).append('\'').append(item).append('\'').toString();
			}
			result.add(item);
		}
		return result;
	}
	/**
	 * Surrounds the value, if not already surrounded, by quotes.
	 */
	public static String quoteValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
		{
			return value;
		}
		else
		{
			return "'" + value + "'";
		}
	}
	public static boolean containsOnly(String str, char ch)
	{
		int n = length(str);
		for (int i = 0; i < n; i++)
		{
			if (str.charAt(i) != ch)
			{
				return false;
			}
		}
		return true;
	}
	public static boolean containsOnly(String str, String allowedChars)
	{
		if (allowedChars == null)
			return false;
		int n = length(str);
		for (int i = 0; i < n; i++)
		{
			if (allowedChars.indexOf(str.charAt(i)) == -1)
			{
				return false;
			}
		}
		return true;
	}
	public static boolean equalsIgnoreCase(String str1, String str2)
	{
		return (str1 == null && str2 == null) || (str1 != null && str1.equalsIgnoreCase(str2));
	}
	public static List split2(String text, String delim)
	{
		List result = new ArrayList();
		StringTokenizer st = new StringTokenizer(text, delim, true);
		boolean prevWasDelim = true;
		while (st.hasMoreTokens())
		{
			String s = st.nextToken();
			if (s.equals(delim))
			{
				if (prevWasDelim)
				{
					s = "";
				}
				else
				{
					s = null;
				}
				prevWasDelim = true;
			}
			else
			{
				prevWasDelim = false;
			}
			if (s != null)
				result.add(s);
		}
		return result;
	}
	public static String translate(String value, String fromCharset, String toCharset)
			throws UnsupportedEncodingException
	{
		if (value == null)
			return null;
		byte[] bytes = value.getBytes(fromCharset);
		String result = new String(bytes, toCharset);
		return result;
	}
	public static String arrayToSeparatedString(String[] array, char separator)
	{
		StringBuffer sb = new StringBuffer("");
		if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				if (i > 0)
					sb.append(separator);
				sb.append(array[i] == null ? "" : array[i].trim());
			}
		}
		return sb.toString();
	}
	public static String arrayToSeparatedString(Object[] array, char separator)
	{
		StringBuffer sb = new StringBuffer("");
		if (array != null)
		{
			for (int i = 0; i < array.length; i++)
			{
				if (i > 0)
					sb.append(separator);
				sb.append(array[i] == null ? "" : array[i].toString().trim());
			}
		}
		return sb.toString();
	}
	public static String trim(String text, boolean returnNullIfEmpty)
	{
		if (text == null)
			return null;
		String trimmed = text.trim();
		return (returnNullIfEmpty && (trimmed.length() == 0)) ? null : trimmed;
	}
	public static String truncateIfNeeded(String text, int maxLen, boolean log)
	{
		if (text != null && text.length() > maxLen)
		{
			if (log)
				Util.log("String truncated to " + maxLen + " chars: " + text);
			text = text.substring(0, maxLen);
		}
		return text;
	}
	/**
	 * Remove trailing characters from a string.
	 */
	static public String removeTrailing(final String source, final char trailingChar, final String defaultValue)
	{
		return removeTrailing(source, new char[] { trailingChar }, defaultValue);
	}
	private static final char[] RTRIM_BLANK_CHARS = { ' ', '\t' };
	static public String removeTrailing(final String source, final char[] trailingChars, final String defaultValue)
	{
		if (source == null)
		{
			return defaultValue;
		}
		int index = source.length() - 1;
		for (; index >= 0; index--)
		{
			final char c = source.charAt(index);
			if (!contains(trailingChars, c))
			{
				break;
			}
		}
		index++;
		final int length = source.length();
		if (index == length)
		{
			return source;
		}
		if (index == 0)
		{
			return defaultValue;
		}
		return source.substring(0, index);
	}
	private static boolean contains(char[] chars, char ch)
	{
		for (int i = 0; i < chars.length; i++)
		{
			if (ch == chars[i])
				return true;
		}
		return false;
	}
	/**
	 * Remove trailing characters from a string.
	 */
	static public String removeTrailing(final String source, final char trailingChar)
	{
		return removeTrailing(source, trailingChar, null);
	}
	/**
	 * Rtrim string "bliank chars" only, rather than all whitespace chars
	 */
	static public String rtrim(String source)
	{
		if (source == null)
			return null;
		return removeTrailing(source, RTRIM_BLANK_CHARS, "");
	}
	static public String normalize(String source)
	{
		if (isNullOrBlank(source))
		{
			return source;
		}
		StringBuffer sb = new StringBuffer("");
		char aktChar;
		String hexUnicode;
		for (int i = 0; i < source.length(); i++)
		{
			aktChar = source.charAt(i);
			if (aktChar >= 128)
			{
				hexUnicode = Integer.toHexString(aktChar);
				sb.append("\\u0000".substring(0, 6 - hexUnicode.length()) + hexUnicode);
				continue;
			}
			if (aktChar == '\\' || aktChar == '$' || aktChar == '\"' || aktChar == '\'' || aktChar == '#')
			{
				sb.append("\\").append(aktChar);
				continue;
			}
			sb.append(aktChar);
		}
		return sb.toString();
	}
	public static boolean containsAtLeastOneOf(String source, String chars)
	{
		if ((chars == null) || (source == null))
		{
			return false;
		}
		char aktChar;
		for (int i = 0; i < chars.length(); i++)
		{
			aktChar = chars.charAt(i);
			if (source.indexOf(aktChar) >= 0)
			{
				return true;
			}
		}
		return false;
	}
	public static String convertBarCode(String source)
	{
		if (isNullOrBlank(source))
		{
			return source;
		}
		return source.toLowerCase().replace('+', '1').replace('\u013e', '2').replace('\u0161', '3').replace(
				'\u010d', '4').replace('\u0165', '5').replace('\u017e', '6').replace('\u00fd', '7').replace(
						'\u00e1', '8').replace('\u00ed', '9').replace('\u00e9', '0');
	}
	static public String getNotNullString(String str)
	{
		if(str== null )
		{
			return "";
		}
		return str;
	}
}
