/*
 * Round-trips filter expression trees through ExpUtil's XML text, Java serialization and Parser's
 * expression syntax. After each round trip, operators must come back as the same singleton
 * instances and values as objects of their declared class. Malformed XML must fail with fixed
 * messages. userFilter builds the shared six-argument AND. value picks the right operand of one
 * argument, xmlValue wraps a text in a single value element, and serialize writes an object to
 * bytes.
 */
package sk.galsato.esocrm.exp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import sk.galsato.esocrm.text.Code;
import sk.galsato.esocrm.util.FilterExpressionGenerator;
import sk.galsato.esocrm.util.FilterRow;
import sk.galsato.esocrm.util.storage.StorableItem;

/**
 * Filter expressions as the lists build them (FilterUtil, Sub*.java): their XML form in the stored
 * list settings, their Java serialization in Intent extras, and the expression-string parser.
 */
public class ExpressionTest {

	/** A user filter of the shape FilterUtil builds: typed text values, IN list, IS NULL. */
	private static NnExpression userFilter() {
		// The argument order matters, because value() reads indexes 1, 2, 4 and 5. Index 3 is the
		// IS NULL test, which has no right operand.
		NnExpression filter = new NnExpression(Operator.AND);
		filter.addArgument(new BinExpression(new Function(Function.UPPER, new Expression[] { new Reference("naz") }),
				new Value("AB", "java.lang.String"), Operator.CONTAINS));
		filter.addArgument(new BinExpression(new Reference("cena"), new Value("10.5", "java.math.BigDecimal"), Operator.LESS_EQUAL));
		filter.addArgument(new BinExpression(new Reference("stav"), new Value(new Object[] { "A", "B" }, "java.lang.String"), Operator.IN));
		filter.addArgument(new UnExpression(new Reference("kpo"), Operator.IS_NULL));
		filter.addArgument(new BinExpression(new Reference("datum"), new Value("05.03.2024", "java.util.Date"), Operator.GREATER_EQUAL));
		filter.addArgument(new BinExpression(new Reference("pnovinka"), new Value(Boolean.TRUE), Operator.EQUAL));
		return filter;
	}

	@Test
	public void storedFilterReadsBackWithTypedValuesAndSameOperators() throws Exception {
		NnExpression filter = userFilter();
		String xml = ExpUtil.getStringFromExpression(filter);
		// relations are written by their letter names, so the XML stays well-formed
		assertTrue(xml, xml.contains("operator=\"LE\"") && xml.contains("operator=\"GE\"") && !xml.contains("\"<"));

		// The key "kpo.userFilter" with the separator "." gives the expression the name after the
		// separator.
		Expression restored = ExpUtil.restoreExpression(new StorableItem("kpo.userFilter", xml), ".");
		assertEquals("userFilter", restored.getName());
		OpExpression back = (OpExpression) restored;
		assertEquals(filter.getArgumentCount(), back.getArgumentCount());
		for (int i = 0; i < filter.getArgumentCount(); i++) {
			// assertSame rather than equals: a restored operator must be the shared constant
			// itself.
			assertSame(((OpExpression) filter.getArgument(i)).getOperator(), ((OpExpression) back.getArgument(i)).getOperator());
		}
		// The first argument, UPPER(naz) CONTAINS "AB", is compared whole through BinExpression's
		// equals.
		assertEquals(filter.getArgument(0), back.getArgument(0));
		assertEquals(new BigDecimal("10.5"), value(back, 1).getValue());
		// the IN list comes back as an array, split at the commas it was written with
		assertArrayEquals(new Object[] { "A", "B" }, (Object[]) value(back, 2).getValue());
		Date day = (Date) value(back, 4).getValue();
		// A date text without a time reads back as midnight.
		assertEquals("05.03.2024 00:00", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(day));
		// a Boolean is read back as the Y/N flag the tables store
		assertEquals("Y", value(back, 5).getValue());

		// On the way in, a null expression writes an empty string. On the way out, a null string
		// reads as null.
		assertEquals("", ExpUtil.getStringFromExpression(null));
		assertNull(ExpUtil.getExpressionFromString(null));
	}

	@Test
	public void storedFilterTextWithAnAmpersandReadsBack() throws Exception {
		BinExpression name = new BinExpression(new Reference("naz"), new Value("Novak & syn \"A\"", "java.lang.String"), Operator.CONTAINS);
		// The ampersand and the double quotes inside the value must be escaped when written, so
		// that the parsed expression equals the original.
		assertEquals(name, ExpUtil.getExpressionFromString(ExpUtil.getStringFromExpression(name)));
	}

	@Test
	public void filterRowsWithARunOfAndsBeforeAnOrGroupTheWholeRun() {
		// each row's operator joins it to the next row, as FilterView's rows of a stored filter
		Operator[] ops = { Operator.AND, Operator.AND, Operator.OR, Operator.OR };
		FilterRow[] rows = new FilterRow[ops.length];
		for (int i = 0; i < ops.length; i++) {
			rows[i] = new FilterRow(new Reference("c" + i), ops[i], 0, 0);
		}
		assertEquals("(($c0 and $c1 and $c2) or $c3)", new FilterExpressionGenerator(rows).getExpression().toString());
	}

	private static Value value(OpExpression e, int i) {
		// The cast to OpExpression and the index 1 assume a binary argument, so a unary argument
		// must not be passed here.
		return (Value) ((OpExpression) e.getArgument(i)).getArgument(1);
	}

	@Test
	public void xmlValueClassesAndInList() throws Exception {
		// Amount reads the comma as a thousands separator and yields a Double.
		assertEquals(Double.valueOf(1234.5), xmlValue("sk.galsato.esocrm.adt.Amount", "1,234.5"));
		assertEquals(Integer.valueOf(7), xmlValue("java.lang.Integer", "7"));
		// A time without seconds reads with seconds set to 00.
		assertEquals("08:30:00", new SimpleDateFormat("HH:mm:ss").format((Date) xmlValue("java.sql.Time", "08:30")));
		// An array class name makes the text split at commas. The empty item between the two
		// commas is dropped, leaving two items.
		assertArrayEquals(new Object[] { "a", "b" }, (Object[]) xmlValue("[Ljava.lang.String;", "a,,b"));
		// A Code text is split at the colon into its two parts.
		assertEquals(new Code("KMJ", "ks"), xmlValue("sk.galsato.esocrm.text.Code", "KMJ:ks"));
		// A Boolean written as "no" reads back as the N flag.
		assertEquals("N", xmlValue("java.lang.Boolean", "no"));
		// Without a class attribute, the text stays a plain String.
		assertEquals("x", xmlValue(null, "x"));

		// one IN item stays a plain value; a list is split
		String in = "<expression operator=\"notin\"><reference id=\"stav\"/><value value=\"%s\"/></expression>";
		// With notin, a single item stays a String and only a text containing a comma becomes an
		// array.
		Value one = (Value) ((OpExpression) ExpUtil.getExpressionFromString(String.format(in, "A"))).getArgument(1);
		assertEquals("A", one.getValue());
		Value two = (Value) ((OpExpression) ExpUtil.getExpressionFromString(String.format(in, "A,B"))).getArgument(1);
		assertArrayEquals(new Object[] { "A", "B" }, (Object[]) two.getValue());
	}

	private static Object xmlValue(String className, String text) throws Exception {
		String cls = className == null ? "" : " class=\"" + className + "\"";
		return ((Value) ExpUtil.getExpressionFromString("<value" + cls + " value=\"" + text + "\"/>")).getValue();
	}

	@Test
	public void malformedXmlExpressionsAreRejected() throws Exception {
		// Each input is paired with its exact message by index: an unknown operator name, an
		// operator with no arguments, a function with no arguments, an unknown element, and an
		// unsupported value class.
		String[] bad = { "<expression operator=\"xx\"><reference id=\"a\"/></expression>",
				"<expression operator=\"and\"/>", "<function name=\"upper\"/>", "<column id=\"a\"/>",
				"<value class=\"java.util.List\" value=\"a\"/>" };
		String[] messages = { "Unknown operator", "No arguments", "No arguments", "Unknown expression type",
				"Unknown value type: java.util.List" };
		for (int i = 0; i < bad.length; i++) {
			try {
				ExpUtil.getExpressionFromString(bad[i]);
				fail(bad[i]);
			} catch (RuntimeException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
	}

	@Test
	public void serializedFilterKeepsOperatorSingletons() throws Exception {
		// Desktop and DetailView hand the user filter on as a Serializable extra; the SQL generator
		// then compares operators with ==.
		NnExpression filter = userFilter();
		// The toString comparison checks the structure. The loop that follows checks that
		// deserialized operators are the same constants and not copies.
		OpExpression back = (OpExpression) new ObjectInputStream(new ByteArrayInputStream(serialize(filter))).readObject();
		assertEquals(filter.toString(), back.toString());
		for (int i = 0; i < filter.getArgumentCount(); i++) {
			assertSame(((OpExpression) filter.getArgument(i)).getOperator(), ((OpExpression) back.getArgument(i)).getOperator());
		}

		// getInstance resolves the letter names to the constants. An unknown name returns null,
		// while an empty name throws IllegalArgumentException.
		assertSame(Operator.LESS_EQUAL, Operator.getInstance("LE"));
		assertTrue(Operator.EQUAL.equals(Operator.getInstance("E")));
		assertNull(Operator.getInstance("between"));
		try {
			Operator.getInstance("");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static byte[] serialize(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void expressionStringPriorityFunctionsAndBadTokens() throws Exception {
		// Multiplication binds tighter than addition, and each binary node prints in parentheses.
		// A run of + builds one NnExpression rather than nested pairs.
		assertEquals("(1 + (2 * 3))", new Parser("1+2*3").parseExpression().toString());
		assertEquals("((1 * 2) + 3)", new Parser("1 * 2 + 3").parseExpression().toString());
		assertTrue(new Parser("1+2+3").parseExpression() instanceof NnExpression);
		assertEquals("(($a - 1) * 2)", new Parser("($a - 1) * 2").parseExpression().toString());
		// $ marks a reference, single quotes mark a string, and a bare number becomes a BigDecimal
		// Value.
		Function f = (Function) new Parser("concat($naz, 'a b', 1)").parseExpression();
		assertEquals("concat", f.getName());
		assertEquals(new Value("a b"), f.getArgument(1));
		assertEquals(new Value(new BigDecimal("1")), f.getArgument(2));
		// Each text must throw ParsingException: a $ followed by a digit, an unterminated quote,
		// and a number followed directly by letters.
		for (String bad : new String[] { "$1", "'ab", "1x" }) {
			try {
				new Parser(bad).parseExpression();
				fail(bad);
			} catch (ParsingException expected) {
			}
		}
	}
}
