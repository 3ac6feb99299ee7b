/*
 * A single shared instance maps type names to fully qualified class names. Built-in number, date
 * and string types map to themselves, and the adt types are reachable by full or short name.
 * Unknown names pass through unchanged and null gives null.
 */
package sk.galsato.esocrm.util;

import java.util.HashMap;
import java.util.Map;

public class ClassNames {
    public static ClassNames INSTANCE = new ClassNames();

    private Map classes = new HashMap();

    private ClassNames() {
        add("java.lang.Boolean");
        add("java.lang.Byte");
        add("java.lang.Short");
        add("java.lang.Integer");
        add("java.lang.Long");
        add("java.math.BigDecimal");
        add("java.math.BigInteger");
        add("java.lang.Float");
        add("java.lang.Double");
        add("java.util.Date");
        add("java.sql.Date");
        add("java.sql.Time");
        add("java.sql.Timestamp");
        add("java.lang.String");

        add("sk.galsato.eso.adt.Currency");
        add("sk.galsato.eso.adt.UnitPrice");
        add("sk.galsato.eso.adt.Amount");
        add("sk.galsato.eso.adt.ChangeRate");
        add("sk.galsato.eso.adt.Percent");
        // Short aliases let callers write "Amount" instead of the full package name.
        add("Currency", "sk.galsato.eso.adt.Currency");
        add("UnitPrice", "sk.galsato.eso.adt.UnitPrice");
        add("Amount", "sk.galsato.eso.adt.Amount");
        add("ChangeRate", "sk.galsato.eso.adt.ChangeRate");
        add("Percent", "sk.galsato.eso.adt.Percent");
    }

    public String get(String aName) {
        if (aName == null) {
            return null;
        }
        String className = (String)classes.get(aName);
        // Falls back to the argument itself, so get("Foo") returns "Foo" while get("Amount")
        // returns "sk.galsato.eso.adt.Amount".
        return className != null ? className : aName;
    }

    private void add(String className) {
        add(className, className);
    }

    /**
     * A later put with the same id replaces the earlier mapping.
     */
    private void add(String id, String className) {
        classes.put(id, className);
    }
}
