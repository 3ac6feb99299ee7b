/*
 * Holds one token from Tokenizer as a type constant and its source text. Parser only compares
 * types for equality, so the constants must stay distinct, and their numeric values imply no
 * order.
 */
package sk.galsato.esocrm.exp;

/**
 * Class Token.
 */
class Token {

  static final int TYPE_WHITESPACE = 0;
  static final int TYPE_STRING_LITERAL = 10;
  static final int TYPE_NUMERIC_LITERAL = 11;
  static final int TYPE_OPERATOR = 100;
  static final int TYPE_REFERENCE = 20;
  static final int TYPE_FUNCTION= 200;
  static final int TYPE_LPAREN = 300;
  static final int TYPE_RPAREN = 301;
  static final int TYPE_COMMA = 401;
  
  private int _type;
  private String _string;
  
  /* *Constructors */
  
  Token(int type, String string) {
    super();
    _type = type;
    _string = string;
  }
  
  /* *Public methods */

  String getString() {
    return _string;
  }

  int getType() {
    return _type;
  }

  public String toString() {
    return "[" + _type + "] " + _string;
  }
  
}
