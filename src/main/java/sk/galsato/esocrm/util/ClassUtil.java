package sk.galsato.esocrm.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import sk.galsato.esocrm.logging.Log;

/**
 * Contains some utility methods for manipulating with objects, 
 * intended for situations, when we can't use the polymorphism.
 */
public final class ClassUtil {
    /** The object category contains all the boolean fields (Boolean, ...). */
    public static final int CATEGORY_BOOLEAN = 1;
    
    /** 
     * The object category contains the integer fields 
     * (Byte, Short, Integer, Long, BigInteger).
     */
    public static final int CATEGORY_NUMERIC = 2;
    
    /** The object category contains the floating point and decimal classes (Float, Double, BigDecimal, Currency, ...). */
    public static final int CATEGORY_FLOAT = 3;
    
     /** The object category contains Date fields (Date, SQL-Date). */
    public static final int CATEGORY_DATE = 4;
    
    public static final int CATEGORY_TIME = 5;

    public static final int CATEGORY_DATETIME = 6;
    
     /** The object category contains String fields (String). */
    public static final int CATEGORY_STRING = 7;
    
    /** The object category contains code type string fields (Country code). */
    public static final int CATEGORY_CODE = 8;
    
     /** The object category contains the types not listed here (others). */
    public static final int CATEGORY_UNKNOWN = 1000;

  
    /** An array of possible categories. */
    public static int[] CATEGORIES = {
        CATEGORY_BOOLEAN,
        CATEGORY_NUMERIC,
        CATEGORY_FLOAT,
        CATEGORY_DATE,
        CATEGORY_TIME,
        CATEGORY_DATETIME,
        CATEGORY_STRING,
        CATEGORY_CODE,
        CATEGORY_UNKNOWN
    };

    public static final String CLASSNAME_BOOLEAN = "java.lang.Boolean";
    public static final String CLASSNAME_BYTE = "java.lang.Byte";
    public static final String CLASSNAME_SHORT = "java.lang.Short";
    public static final String CLASSNAME_INTEGER = "java.lang.Integer";
    public static final String CLASSNAME_LONG = "java.lang.Long";
    public static final String CLASSNAME_FLOAT = "java.lang.Float";
    public static final String CLASSNAME_DOUBLE = "java.lang.Double";
    public static final String CLASSNAME_BIG_DECIMAL = "java.math.BigDecimal";
    public static final String CLASSNAME_STRING = "java.lang.String";
    public static final String CLASSNAME_OBJECT = "java.lang.Object";
    public static final String CLASSNAME_STRING_ARRAY = "[Ljava.lang.String;";
    public static final String CLASSNAME_OBJECT_ARRAY = "[Ljava.lang.Object;";
    public static final String CLASSNAME_SQL_DATE = "java.sql.Date";
    public static final String CLASSNAME_SQL_TIME = "java.sql.Time";
    public static final String CLASSNAME_SQL_TIMESTAMP = "java.sql.Timestamp";
    public static final String CLASSNAME_UTIL_DATE = "java.util.Date";
    public static final String CLASSNAME_HASHMAP = "java.util.HashMap";
    public static final String CLASSNAME_COLOR = "java.awt.Color";
    public static final String CLASSNAME_AMOUNT = "sk.galsato.esocrm.adt.Amount";
    public static final String CLASSNAME_UNIT_PRICE = "sk.galsato.esocrm.adt.UnitPrice";
    public static final String CLASSNAME_PERCENT = "sk.galsato.eso.adt.Percent";
    public static final String CLASSNAME_CHANGE_RATE = "sk.galsato.esocrm.adt.ChangeRate";
    public static final String CLASSNAME_CODE = "sk.galsato.esocrm.text.Code";
    public static final String CLASSNAME_CURRENCY = "sk.galsato.esocrm.adt.Currency";
    public static final String CLASSNAME_EMPTY = "";
    
    private static final String GET_STRING = "get";
    private static final String SET_STRING = "set";
    
    
    /**
     * Returned by getCategoryAsInteger for unmapped names; it holds CATEGORY_UNKNOWN, so
     * it matches the int that getCategory returns for the same name.
     */
    private static final Integer CATEGORY_UNKNOWN_I = new Integer(CATEGORY_UNKNOWN);
    
    /** A map containing connection between class names and object categories. */
    private static Map<String, Integer> categoriesMap = new HashMap<String, Integer>();
    private static Map<Integer, Integer> inputTypesMap = new HashMap<Integer, Integer>();
    static {
        Integer FLOAT = new Integer(CATEGORY_FLOAT);
        Integer NUMERIC = new Integer(CATEGORY_NUMERIC);
        Integer DATE = new Integer(CATEGORY_DATE);

        Integer STRING = new Integer(CATEGORY_STRING);
        
        categoriesMap.put(CLASSNAME_BOOLEAN, new Integer(CATEGORY_BOOLEAN));
        categoriesMap.put(CLASSNAME_BYTE, NUMERIC);
        categoriesMap.put(CLASSNAME_SHORT, NUMERIC);
        categoriesMap.put(CLASSNAME_INTEGER, NUMERIC);
        categoriesMap.put(CLASSNAME_LONG, NUMERIC);
        categoriesMap.put(CLASSNAME_BIG_DECIMAL, FLOAT);
        categoriesMap.put("java.math.BigInteger", NUMERIC);
        categoriesMap.put(CLASSNAME_FLOAT, FLOAT);
        categoriesMap.put(CLASSNAME_DOUBLE, FLOAT);
        // The adt and text entries below are keyed under sk.galsato.eso, while the CLASSNAME_
        // constants for Amount, UnitPrice, ChangeRate, Code and Currency use sk.galsato.esocrm; a
        // lookup by those constants finds no category here.
        categoriesMap.put("sk.galsato.eso.adt.Currency", FLOAT);
        categoriesMap.put("sk.galsato.eso.adt.Dimension", FLOAT);
        categoriesMap.put("sk.galsato.eso.adt.UnitPrice", FLOAT);
        categoriesMap.put("sk.galsato.eso.adt.Amount", FLOAT);
        categoriesMap.put("sk.galsato.eso.adt.ChangeRate", FLOAT);
        categoriesMap.put("sk.galsato.eso.adt.Percent", FLOAT);
        categoriesMap.put(CLASSNAME_UTIL_DATE, DATE);
        categoriesMap.put(CLASSNAME_SQL_DATE, DATE);
        categoriesMap.put(CLASSNAME_SQL_TIME, new Integer(CATEGORY_TIME));
        categoriesMap.put(CLASSNAME_SQL_TIMESTAMP, new Integer(CATEGORY_DATETIME));
        categoriesMap.put(CLASSNAME_STRING, STRING);
        categoriesMap.put("sk.galsato.eso.text.Code", new Integer(CATEGORY_CODE));
        
        // These are Android InputType bit values stored per category and returned by getInputType.
        Integer DECIMAL_DIGITS = new Integer(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Integer NUMBER = new Integer(android.text.InputType.TYPE_CLASS_NUMBER);
        Integer TEXT = new Integer(android.text.InputType.TYPE_CLASS_TEXT);
        Integer DATETIME = new Integer(android.text.InputType.TYPE_CLASS_DATETIME | android.text.InputType.TYPE_DATETIME_VARIATION_DATE);
        
        // Only the FLOAT, NUMERIC, DATE and STRING categories have an input type; for any other
        // mapped category getInputType returns null.
        inputTypesMap.put(FLOAT, DECIMAL_DIGITS);
        inputTypesMap.put(NUMERIC, NUMBER);
        inputTypesMap.put(DATE, DATETIME);
        inputTypesMap.put(STRING, TEXT);
    }
    
    
    /**
     * No objects of this class should be created.
     */
    private ClassUtil() {
        super();
    }

    
    /**
     * Clone the given object using a serialization trick. 
     */
    public static Object cloneBySerialization(Object source) throws IllegalArgumentException, IOException {
        // Only the top-level type is checked here; a non-serializable field inside the graph still
        // fails later in writeObject with an IOException.
        if (!(source instanceof Serializable)) {
            throw new IllegalArgumentException("Object not serializable");
        }

        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        Object dest = null;
        
        try {
            // The initial size of 200 bytes is only a starting capacity; the buffer grows as
            // needed.
            bos = new ByteArrayOutputStream(200);
            oos = new ObjectOutputStream(bos);
            oos.writeObject(source);
            // The copy is read back from the bytes written above, so the result shares no
            // serialized state with the source; transient fields come back at their defaults.
            ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            dest = ois.readObject();
        } catch (ClassNotFoundException cnfe) {
            // Only the message is kept, so the original ClassNotFoundException is not attached as
            // the cause.
            throw new IOException(cnfe.getMessage());
        } finally {
            // The streams are closed in the finally block even when writing or reading fails; a
            // close failure there replaces any earlier exception.
            if (oos != null) {
                oos.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (ois != null) {
                ois.close();
            }
        }
        
        return dest;
    }
    
    
    /**
     * Builds a bean accessor name, for example "get" and "name" give "getName". The suffix must be
     * non-empty, since charAt(0) throws on "" and a null suffix throws NullPointerException.
     */
    public static String getAccessorName(String prefix, String suffix) {
         return prefix + Character.toUpperCase(suffix.charAt(0)) + suffix.substring(1);
    }

    
    /**
     * Get value u atribut objektu.
     * 
     * @param object objekt
     * @param key atribut
     */
    public static Object getByReflection(Object object, String key) {
        try {
            String method = getAccessorName(GET_STRING, key);
            // Only public methods, including inherited ones, are found by getMethod; the null
            // argument array means a method with no parameters.
            Method m = object.getClass().getMethod(method, null);
            Object result = m.invoke(object, null);
            return result;
            
        } catch (java.lang.NoSuchMethodException e) {
            // All reflective failures are rethrown as unchecked RuntimeException with the cause
            // text in the message but not as the cause.
            throw new RuntimeException("GetByReflexion failed: " + e);
        
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("GetByReflexion failed: " + e);
        
        } catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException("GetByReflexion failed: " + e);
        }
    }
    
    
    
    /**
     * Return a number telling to which category the class parameter belongs.
     *
     * @param clazz the class to find the category for
     * @return the number of the category
     */
    public static int getCategory(Class clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Argument class is null");
        }

        return getCategory(clazz.getName());
    }
    
    
    /**
     * Return a number telling to which category the class parameter belongs.
     *
     * @param className the class name to find the category for
     * @return the number of the category
     */
    public static int getCategory(String className) {
        // A null or unknown name yields CATEGORY_UNKNOWN; HashMap accepts a null key lookup.
        Integer category = categoriesMap.get(className);
        return (category != null) ? category.intValue() : CATEGORY_UNKNOWN;
    }

    /**
     * Return a categoryObject telling to which category the class parameter belongs.
     *
     * @param className the class name to find the category for
     * @return the categoryObject or <code>null</code> if no category found
     */
    public static Integer getCategoryObject(String className) {
        Integer category = categoriesMap.get(className);
        return (category != null) ? category : null;
    }
    
    
    /**
     * Return a category data number telling to which category the clazz parameter belongs.
     *
     * @param clazz the class to find the category for
     * @return the category data number inside an <code>Integer</code> object
     */
    public static Integer getCategoryAsInteger(Class clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Argument class is null");
        }

        return getCategoryAsInteger(clazz.getName());
    }
    
    
    /**
     * Return a category data number telling to which category the class parameter belongs.
     *
     * @param className the class name to find the category for
     * @return the category data number inside an <code>Integer</code> object
     */
    public static Integer getCategoryAsInteger(String className) {
        Integer category = categoriesMap.get(className);
        return (category != null) ? category : CATEGORY_UNKNOWN_I;
    }
    
    
    /**
     * A null argument is matched as Object.class, so a constructor looked up from this array needs
     * an Object parameter at that position; a null array stays null and selects the no-argument
     * constructor.
     */
    private static Class[] getClassArray(Object[] args)
    {
        Class[] clazzes;
        
        if (args != null)
        {
            clazzes = new Class[args.length];
            for (int i = 0; i < args.length; i++)
            {
                Object arg = args[i];
                if (arg != null)
                {
                    clazzes[i] = arg.getClass();
                }
                else
                {
                    clazzes[i] = Object.class;
                }
            }
        }
        else
        {
            clazzes = null;
        }
        
        
        return clazzes;
    }
    
    
    /**
     * Return the short class name for the given class.<pre><ul>
     * <li>Ex: java.util.Vector -> Vector
     * </pre></ul>
     *
     * @param pClass the input class
     * @return the short class name for <i>pClass</i>
     * @throws NullPointerException if the class is <code>null</code>
     */
    public static String getShortClassName(Class pClass) {
        Objects.requireNonNull(pClass, "Class is null");

        String className = pClass.getName();
        int dotIndex = className.lastIndexOf(".");

        // For nested classes the name keeps the "$" part, for example a.b.Outer$Inner gives
        // Outer$Inner.
        return (dotIndex > -1) ? className.substring(dotIndex+1) : className;
    }
    
    
    /**
     * Return the full stack trace for the current thread.
     *
     * @return the stack trace string
     */
    public static String getStackTrace() {
        // The trace includes this method's own frame, because the exception is created here.
        return getStackTrace(new Exception("Stack trace"));
    }
    
    
    /**
     * Return the full stack trace for the throwable.
     *
     * @param t the exception to print 
     * @return the stack trace string
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.getBuffer().toString();
    }
    
    
    /**
     * Vrati hodnotu z mapy pre danu triedu; ak pre nu hodnota nie je,
     * hlada postupne pre jej nadtriedy az po Object.
     */
    public static Object getValueByClassName(String className, Map map) {
        if (map == null) 
            return null;

        String s = null;
        Class clazz = null;
        // Walks up the superclass chain until a value is found. An unloadable name is treated as
        // Object, whose superclass is null, so the final lookup is by "java.lang.Object".
        while (s == null) {
            s = (String) map.get(className);

            if (s == null) {
                if (clazz == null) {
                    try {
                        clazz = Class.forName(className);
                    } catch (Exception e) {
                        clazz = Object.class;
                    }
                }

                clazz = clazz.getSuperclass();
                // Reaching the top without a match for Object leaves s null, so the loop ends
                // and null is returned.
                if (clazz == null) {
                    clazz = Object.class;
                    s = (String)map.get(Object.class.getName());
                    if (s == null) {
                        break;
                    }
                }

                className = clazz.getName();
            }
        }

        return s;
    }
    
    
    /**
     * Initialize the static properties of the given class.
     * By calling this method, the private static field values of the class might be initialized.
     *
     * @return small integer representing the result:
     * <ul><li>0 - OK
     * <li>1 - static init method not found in class
     * <li>2 - call denied
     * <li>3 - an exception occured while executing the method
     *
     * @throws IllegalArgumentException if the class argument is <code>null</code>    
     */
    public static int initStaticProperties(Class pClass) {
        if (pClass == null) {
            throw new IllegalArgumentException("Class is null");
        }
        
        try {
            // The method must be public, static and without parameters; invoking with a null
            // target only works for a static method.
            Method method = pClass.getMethod("initStaticProperties", null);
            method.invoke(null, null);
            
        } catch (NoSuchMethodException nsme) {
            return 1;
            
        } catch (IllegalAccessException iae) {
            return 2;
        
        } catch (InvocationTargetException ite) {
            // The exception thrown by the method itself is not reported, only the code 3.
            return 3;
        }

        return 0;
    }
    
    
    /**
     * Initialize the static properties of the class identified by name.
     * 
     * @param pClassName the class name to initialize the static properties for 
     * @return small integer representing the result:
     * <ul><li>0 - class found, initialization attempted
     * <li>1 - class not found
     *
     * @throws IllegalArgumentException if the class name argument is <code>null</code>
     */
    public static int initStaticProperties(String pClassName) {
        if (pClassName == null) {
            throw new IllegalArgumentException("Class name is null");
        }
        
        try {
            Class clazz = Class.forName(pClassName);
            // The result code of the class-based call is ignored; 0 only means the class was
            // found.
            initStaticProperties(clazz);
            return 0;
            
        } catch (ClassNotFoundException cnfe) {
            return 1;
        }
    }
    
    
    /**
     * Zavola danu bezparametricku metodu na objekte.
     */
    public static Object invokeByReflexion(Object object, String method) {
        try {
            Method m = object.getClass().getMethod(method, null);
            Object result = m.invoke(object, null);
            return result;
            
        } catch (java.lang.NoSuchMethodException e) {
            throw  new RuntimeException("InvokeByReflexion failed: " + e);

        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("InvokeByReflexion failed: " + e);
        
        } catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException("InvokeByReflexion failed: " + e);
        }
    }
    
    
    /**
     * Spusti get/put/add/remove danej metody na objekte.
     */
    public static Object invokeByReflexion(Object object, String method, Class[] classes, Object[] objects)
    {
        try {
            // Parameter types must match the declared ones exactly; getMethod does not widen or
            // box, so a method taking int is not found with Integer.class.
            Method m = object.getClass().getMethod(method, classes);
            Object result = m.invoke(object, objects);
            return result;
            
        } catch (java.lang.NoSuchMethodException e) {
            throw  new RuntimeException("InvokeByReflexion failed: " + e);

        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("InvokeByReflexion failed: " + e);
        
        } catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException("InvokeByReflexion failed: " + e);
        }
    }
    
    
    /**
     * Spusti get/put/add/remove danej metody na objekte.
     */
    public static Object invokeByReflexion(Object object, String method, Class pClass, Object pValue)
    {
        try {
            Class[] classes = new Class[] { pClass };
            Object[] objects = new Object[] { pValue };
            Method m = object.getClass().getMethod(method, classes);
            Object result = m.invoke(object, objects);
            return result;
            
        } catch (java.lang.NoSuchMethodException e) {
            throw  new RuntimeException("InvokeByReflexion failed: " + e);

        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("InvokeByReflexion failed: " + e);
        
        } catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException("InvokeByReflexion failed: " + e);
        }
    }
    
    
    /**
     * Return if the given class name parameter represents the same
     * class or class that is a descendant of the given clazz argument. 
     * 
     * @param clazz the class to be compared with the class name 
     * @param className the class name from which the class is created
     * @return <code>true</code> if the given class name represents the same
     * class or it is a subclass of the given class, else <code>false</code>
     */
    public static boolean isSubclass(Class clazz, String className) {
        Class pClazz;
        try  {
            pClazz = Class.forName(className);
        } catch (Exception e) {
            return false;
        }
        // Returns true when the named class equals or extends, or implements, clazz; any load
        // failure gives false.
        return clazz.isAssignableFrom(pClazz);
    }
    

    /**
     * Create a new object via reflexion. 
     * 
     * @param className the class from which create the new object
     */
    public static Object newByReflexion(String className) {
        return newByReflexion(className, (Class[])null, (Object[])null);
    }
    
    
    public static Object newByReflexion(String className, Class[] paramClass, Object[] initArgs) {
        return newByReflexion(className, paramClass, initArgs, null);
    }
    
    /**
     * Create a new object via reflexion. 
     * 
     * @param className the class from which create the new object
     * @param paramClass the constructor parameters
     * @param initArgs the constructor arguments
     */
    public static Object newByReflexion(String className, Class[] paramClass, Object[] initArgs, Locale l) {
        try  {
            Class clazz = Class.forName(className);
            // A null paramClass selects the public no-argument constructor.
            Constructor c = clazz.getConstructor(paramClass);
            Object result = c.newInstance(initArgs);
            return result;
            
        } catch (ClassNotFoundException cnfe) {    
            throw new RuntimeException("NewByReflexion failed: " + cnfe);
            
        } catch (NoSuchMethodException nsme) {
            throw new RuntimeException("NewByReflexion failed: " + nsme);
            
        } catch (InvocationTargetException ite) {
        	// The constructor's own exception is logged before wrapping, since the
        	// RuntimeException message carries only the wrapper text.
        	Throwable nested = ite.getTargetException();
        	if (nested != null){
        		Util.logException(null, ite.getTargetException());
        	}
            throw new RuntimeException("NewByReflexion failed: " + ite);

        } catch (InstantiationException ie) {
            throw new RuntimeException("NewByReflexion failed: " + ie);
                
        } catch (IllegalAccessException iae) {
            throw new RuntimeException("NewByReflexion failed: " + iae);
        }
    }
    
    
    /**
     * Create a new object via reflexion. 
     * 
     * @param className the class from which the new object will be created
     * @param initArgs the constructor arguments
     */
    public static Object newByReflexion(String className, Object[] initArgs) {
        return newByReflexion(className, getClassArray(initArgs), initArgs);
    }
    
    
    public static Object newByReflexion(String className, Locale l) {
        return newByReflexion(className, (Class[])null, (Object[])null, l);
    }

    
    /**
     * Create a new object via reflexion. 
     * 
     * @param className the class from which the new object will be created
     * @param initArg the constructor argument
     */
    public static Object newByReflexion(String className, Object initArg) {
        return newByReflexion(className, new Object[] { initArg });
    }
    
    
    /**
     * Nastavi danu hodnotu pre dany objekt (volanim settera) podla key-u.
     * Ako typ parametra settera pouzije danu triedu.
     * 
     * @param key atributu, ktory sa ma nastavit
     */
    public static void setByReflection(Object object, String key, Class pClass, Object value) {
        try {
            String method = getAccessorName(SET_STRING, key);
            // The setter must declare exactly pClass as its parameter type; a subclass or boxed
            // type of the declared one is not matched.
            Class[] classes = { pClass };
            Method m = object.getClass().getMethod(method, classes);
            m.invoke(object, new Object[] { value });
            return;
            
        } catch (java.lang.NoSuchMethodException e) {
            throw new RuntimeException("SetByReflexion failed: " + e);
        
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("SetByReflexion failed: " + e);
        
        } catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException("SetByReflexion failed: " + e);
        }
    }
    
    
    /**
     * Nastavi danu hodnotu pre dany objekt (volanim settera) podla key-u.
     * Ako typ parametra settera pouzije triedu s danym menom.
     * 
     * @param key atributu, ktory sa ma nastavit
     */
    public static void setByReflection(Object object, String key, String type, Object value) {
        try {
            Class c = Class.forName(type);
            setByReflection(object, key, c, value);
            return;
            
        } catch (java.lang.ClassNotFoundException e) {
          throw new RuntimeException("SetByReflexion failed: " + e);
        }
    }
    
    
    public static Runnable getReflectiveRunnable(Object object, String methodName) {
        return new ReflexiveRunnable(object, methodName, (Class[])null, (Object[])null);
    }

    
    public static Runnable getReflectiveRunnable(Object object, String methodName, Class parameter, Object arg) {
        Class[] params = {parameter};
        Object[] args = {arg};
        return new ReflexiveRunnable(object, methodName, params, args);
    }
    
    
    public static Runnable getReflectiveRunnable(Object object, String methodName, Class[] parameters, Object[] args) {
        return new ReflexiveRunnable(object, methodName, parameters, args);
    }
    

    /**
     * Kopiruje public fieldy zo zdrojoveho objektu do public setterov ciel. objektu.
     * 
     * @param source zdrojovy objekt
     * @param target ciel. objekt
     * @param ignoreFields string pole fieldov, ktore by sa nemali kopirovat
     */
    public static void copyFromPublicFieldsToPublicSetters(Object source, Object target, String[] ignoreFields) {
        // getFields returns only public fields, including inherited ones; static fields are
        // dropped by isValidField.
        Field[] fields = source.getClass().getFields();
        StringBuffer method = new StringBuffer(30);
        
        HashSet ignoreFieldsSet = null;
        if (ignoreFields != null && ignoreFields.length > 0) {
            ignoreFieldsSet = new HashSet(ignoreFields.length);
            for (int i = 0; i < ignoreFields.length; ++i) {
                ignoreFieldsSet.add(ignoreFields[i]);
            }
        }
        
        // These one-element arrays are reused for every field, so each setter call overwrites the
        // previous type and value.
        Class[] paramClazz = new Class[1];
        Object[] paramValue = new Object[1];
        
        for (int i = 0; i < fields.length; ++i) {
            String fieldName = fields[i].getName();
            if (isValidField(fields[i], ignoreFieldsSet, fieldName)) {
                method.append(SET_STRING);
                // The setter name is "set" plus the field name with its first letter upper-cased,
                // for example field count gives setCount.
                method.append(fieldName.substring(0, 1).toUpperCase());
                method.append(fieldName.substring(1));
                paramClazz[0] = fields[i].getType();
                
                try {
                    paramValue[0] = fields[i].get(source);
                    Method m = target.getClass().getMethod(method.toString(), paramClazz);
                    m.invoke(target, paramValue);
                    
                } catch (NoSuchMethodException nsme) {
                    throw new RuntimeException("Method " + method.toString() +" " +
                            "not found for " + target.getClass(), nsme);
                    
                } catch (InvocationTargetException ite) {
                    throw new RuntimeException("Invocation problem for " +
                            "method " +method.toString() + " on " + target.getClass(), ite);
                    
                } catch (IllegalAccessException iae) {
                    throw new RuntimeException("Illegal access for " +
                            "field "  + fields[i] + " on " + source.getClass(), iae);
                }
                
                // The name buffer is cleared only after a successful copy; any failure throws
                // before this, so no stale name leaks into the next field.
                method.delete(0, method.length());
            }
        }
    }
    
    
    /**
     * Kopiruje hodnoty z public getterov zdrojoveho objektu do public fieldov cieloveho objektu. 
     * 
     * @param target ciel. objekt
     * @param source zdrojovy objekt
     * @param ignoreFields string pole fieldov, ktore by sa nemali kopirovat
     */
    public static Object copyToPublicFieldsFromPublicGetters(Object target, Object source, String[] ignoreFields) {
        Field[] fields = target.getClass().getFields();
        StringBuffer method = new StringBuffer(30);
        
        HashSet ignoreFieldsSet = null;
        if (ignoreFields != null && ignoreFields.length > 0) {
            ignoreFieldsSet = new HashSet(ignoreFields.length);
            for (int i = 0; i < ignoreFields.length; ++i) {
                ignoreFieldsSet.add(ignoreFields[i]);
            }
        }
        
        Class clazz = source.getClass();
        
        for (int i = 0; i < fields.length; ++i) {
            String fieldName = fields[i].getName();
            if (isValidField(fields[i], ignoreFieldsSet, fieldName)) {
                method.append("get");
                method.append(fieldName.substring(0, 1).toUpperCase());
                method.append(fieldName.substring(1));
                
                try {
                    Method m = clazz.getMethod(method.toString(), null);
                    Object result = m.invoke(source, null);
                    // The getter result must be assignable to the field type, otherwise Field.set
                    // throws IllegalArgumentException, which is not caught here.
                    fields[i].set(target, result);
                    
                } catch (NoSuchMethodException nsme) {
                    throw new RuntimeException("Method " + method.toString() +" " +
                            "not found for " + source.getClass(), nsme);
    
                } catch (InvocationTargetException ite) {
                    throw new RuntimeException("Invocation problem for " +
                            "method " +method.toString() + " on " + source.getClass(), ite);
    
                } catch (IllegalAccessException iae) {
                    throw new RuntimeException("Illegal access for " +
                            "field "  + fields[i] + " on " + target.getClass(), iae);
                }
                
                method.delete(0, method.length());
            }
        }
        
        return target;
    }
    
    
    /**
     * Copies only public, non-static fields whose names are not in the ignore set; a null set
     * ignores nothing.
     */
    private static boolean isValidField(Field field, HashSet ignoreFieldsSet, String fieldName) {
        int modifiers = field.getModifiers();
        return (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && 
                (ignoreFieldsSet == null || !ignoreFieldsSet.contains(fieldName)));    
    }
    
    /**
     * Skusi predzhrievat triedy z Jar suborov v classpath loadera.
     * @param winJarFiles casti mien suborov, ktore ma zmysel predzhrievat.
     * @param loader class loader, ktoreho classpath sa prechadza.
     */
    public static void preloadJARFilesInClassPath(
            String[] winJarFiles, 
            ClassLoader loader) {
        try {
            Log.info("ClassUtil", "Preloading jar files");
            // Only URLClassLoader exposes its classpath; any other loader is skipped without
            // preloading.
            if (loader instanceof URLClassLoader) {
                URLClassLoader urlLoader = (URLClassLoader)loader;
                URL[] urls = urlLoader.getURLs();
                if (urls == null) {
                    try {
                        // When getURLs gives null, a method named "_getURLs" is tried
                        // reflectively; errors from that attempt are swallowed so preloading does
                        // not abort.
                        urls = (URL[]) invokeByReflexion(loader,"_getURLs");
                    } catch (Exception ex){
                        Log.exception("", ex);
                    } catch (Error err) {
                        
                    };                    
                }
                if (urls != null) {
                    for (int i = 0; i < urls.length; i++) {
                        String urlFile = urls[i].getFile();
                        // A URL is preloaded when its file part contains any of the given name
                        // fragments.
                        if (containsOneOrMore(urlFile, winJarFiles)) 
                            preloadJARFiles(urlFile);
                    }
                }
            }
        } catch (Exception e) {
            Log.exception("ClassUtil", e);
        }
        Log.info("ClassUtil", "Preloading jar files finished");
    }
    
    /**
     * This instance method is unreachable from outside since the constructor is private.
     */
    public InputStream getResourceInputStream(String resourceName) {
        InputStream resourceStream = null;
        ClassLoader cl = null;
        // Lookup order is the thread context loader, then this class's loader, then a path
        // relative to the classpath root.
        if ((cl = Thread.currentThread().getContextClassLoader()) != null) {
            resourceStream = cl.getResourceAsStream(resourceName);
        }
        
        if(resourceStream == null) {
            cl = getClass().getClassLoader();
            if(cl != null ) {
                resourceStream = cl.getResourceAsStream(resourceName);
            }

            if(resourceStream == null) {
                resourceStream = getClass().getResourceAsStream("/" + resourceName);
            }
        }
        return resourceStream;
    }
    
    public static void preloadJARFiles(String jarFile) throws java.io.IOException{
        File jarFileO = new File(jarFile);
        if (! jarFileO.exists()) 
            return;
        Log.fine("ClassUtil", "Preloading jar file " + jarFile);
        // The JarFile opened here is never closed by this method.
        Enumeration<JarEntry> entries = new JarFile(jarFileO).entries();
        while (entries.hasMoreElements()) {
            String name = "";
            try {
                JarEntry je = entries.nextElement();
                if(je.getName().endsWith(".class")) {
                    // Entry names are turned into class names, for example a/b/C.class becomes
                    // a.b.C.
                    name = je.getName().substring(0,je.getName().indexOf(".class"));
                    name = StringUtil.replace(name, "/", ".");
                    name = StringUtil.replace(name, "\\", ".");
                    try {
                        // Classes are loaded and initialized through the system class loader, not
                        // the loader whose classpath was scanned, so classes reachable only from
                        // that loader fail and are skipped.
                        Class.forName(name, true, ClassLoader.getSystemClassLoader());
                    } catch(Exception ex) {
                        // a class that cannot be loaded is skipped
                    } catch (Error err) {
                        // a class that cannot be linked is skipped
                    }
                }
            } catch(Exception ex) {
                // a broken entry is skipped
            }
        }
    }
    /**
     * A null string or null fragment array gives false; an empty fragment matches every string.
     */
    private static boolean containsOneOrMore(String whatStr, String[] withWhat) {
        if(withWhat != null && whatStr != null) {
            for(int i = 0; i < withWhat.length; i++) {
                if(whatStr.indexOf(withWhat[i]) > -1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Pripravi inputType pre danu triedu
     */
    
    public static Integer getInputType(String className){
        Integer category = getCategoryObject(className);
        // Unknown class names default to plain text input.
        if (category == null) return android.text.InputType.TYPE_CLASS_TEXT;
        return (Integer) inputTypesMap.get(category);    
    }

}
