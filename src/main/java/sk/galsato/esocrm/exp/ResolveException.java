/*
 * Unchecked exception for failures while resolving expressions. The factories build coded
 * messages, so getInvalidArgumentCount("SUM", 2, 3) gives 'R0001: Invalid argument count,
 * location=SUM, expected=2, actual=3'.
 */
package sk.galsato.esocrm.exp;

/**
 * This class represents a general exception for resolving expressions.
 */
public class ResolveException extends RuntimeException {

  private Throwable _cause;

  /* *Class methods */

  public static ResolveException getInvalidArgumentCount(String function, int expected, int real) {
    return new ResolveException("R0001: Invalid argument count, location=" + function +
                                ", expected=" + expected + ", actual=" + real);
  }
  
  public static ResolveException getInvalidType(String function, Class expected, Class real) {
    return new ResolveException("R0002: Invalid type, location=" + function +
                                ", expected=" + expected.getName() + ", actual=" + real.getName());
  }
  
  /* *Constructors */
  
  public ResolveException() {
    super();
  }
  
  public ResolveException(String message) {
    super(message);
  }

  /**
   * The cause goes into its own field rather than to the superclass, and the overridden getCause
   * returns it; the other constructors leave it null.
   */
  public ResolveException(String message, Throwable cause) {
    super(message);
    _cause = cause;
  }
  
  /* *Public methods */
  
  public Throwable getCause() {
    return _cause;
  }

}
