/*
 * Static facade that forwards each level to the LogUtil singleton; the two exception methods also
 * write the throwable to Android's log at error level.
 */
package sk.galsato.esocrm.logging;

public class Log {

  private Log() {
  }

  public static void info(Object classObject, String msg) {
    LogUtil.getInstance().info(classObject, msg);
  }

  public static void fine(Object classObject, String msg) {
    LogUtil.getInstance().fine(classObject, msg);
  }

  public static void finer(Object classObject, String msg) {
    LogUtil.getInstance().finer(classObject, msg); 
  }

  public static void finest(Object classObject, String msg) {
    LogUtil.getInstance().finest(classObject, msg);
  }

  public static void exception(Object classObject, Throwable throwable) {
    LogUtil.getInstance().exception(classObject, throwable);
    // The Android tag is classObject's toString, or the throwable's message when classObject is
    // null, or "" when both are null.
    String sourceClassName = classObject != null?classObject.toString():(throwable != null?throwable.getMessage():"");
    String msg = throwable != null?throwable.getMessage():"";
    android.util.Log.e(sourceClassName, msg, throwable);
  }

  public static void exception(Object classObject, String msg, Throwable throwable) {
    LogUtil.getInstance().exception(classObject, msg, throwable);
    String sourceClassName = classObject != null?classObject.toString():(throwable != null?throwable.getMessage():"");
    android.util.Log.e(sourceClassName, msg, throwable);
  }
  
}
