/*
 * Checked exception thrown by Tokenizer and Parser for malformed expression text.
 */
package sk.galsato.esocrm.exp;

public class ParsingException extends Exception {

  public ParsingException(String message) {
    super(message);
  }
  
}
