/*
 * Splits expression text into Tokens on demand for Parser. Each delimiter comes back as its own
 * piece, and each call to next() classifies one piece, or several joined pieces for a string
 * literal. next() remembers its result so the parser can ask getLast() what ended a nested parse;
 * once input runs out, both return null.
 */
package sk.galsato.esocrm.exp;

import java.util.StringTokenizer;

/**
 * Class Tokenizer.
 */
class Tokenizer {

  private StringTokenizer _tokenizer;
  private Token _last;

  /* *Constructors */
  
  Tokenizer(String str) {
    super();
    // '=' is not a delimiter, so '>=' arrives as '>' followed by a token starting with '='.
    _tokenizer = new StringTokenizer(str, " \t()+-*/,><", true);
  }
  
  /* *Public methods */
  
  Token next() throws ParsingException {
    return (_last = nextImpl());
  }
  
  Token getLast() {
    return _last;
  }
  
  /* *Private methods */
  
  private Token nextImpl() throws ParsingException {
    Token result = null;
    while (true) {
      if (!_tokenizer.hasMoreTokens()) {
        break;
      }
      String str = _tokenizer.nextToken();
      char ch = str.charAt(0);
      if (ch == '\'') {
        // String literal
        while (true) {
          // A quoted piece absorbs the following pieces, delimiters included, until it ends in a
          // quote, so 'a b' joins three pieces into one token.
          if (_tokenizer.hasMoreTokens() && (str.length() < 2 || str.charAt(str.length() - 1) != '\'')) {
            str = str + _tokenizer.nextToken();
          } else {
            break;
          }
        }
      }
      if (ch == '$') {
        // '$x' and '$_x' pass, while a lone '$' or '$1' throws.
        if ((str.length() == 1) || ((!Character.isLetter(str.charAt(1))) && (str.charAt(1) != '_'))) {
          throw new ParsingException("Invalid token: " + str + ", expected reference");
        } else {
          result = new Token(Token.TYPE_REFERENCE, str);
          break;
        }
      }
      if (Character.isWhitespace(ch)) {
        result = new Token(Token.TYPE_WHITESPACE, str);
        break;
      } else if (ch == '\'') {
        if ((str.length() == 1) || (str.charAt(str.length() - 1) != '\'')) {
          throw new ParsingException("Invalid token: " + str + ", expected string literal");
        } else {
          result = new Token(Token.TYPE_STRING_LITERAL, str);
          break;
        }
      } else if (Character.isDigit(ch)) {
        for (int i = 0; i < str.length(); i++) {
          if ((str.charAt(i) != '.') && !Character.isDigit(str.charAt(i))) {
            throw new ParsingException("Invalid token: " + str + ", expected string literal");
          }
        }
        result = new Token(Token.TYPE_NUMERIC_LITERAL, str);
        break;
      } else if ((ch == '+') || (ch == '-') || (ch == '*') || (ch == '/') ||
                 (ch == '>') || (ch == '<') || (ch == '=') || ("or".equals(str)) || ("and".equals(str))) {
        result = new Token(Token.TYPE_OPERATOR, str);
        break;
      } else if (ch == '(') {
        result = new Token(Token.TYPE_LPAREN, str);
        break;
      } else if (ch == ')') {
        result = new Token(Token.TYPE_RPAREN, str);
        break;
      } else if (ch == ',') {
        result = new Token(Token.TYPE_COMMA, str);
        break;
      } else {
        // try to recognize function name
        result = new Token(Token.TYPE_FUNCTION, str);
        // Each branch leaves the loop after one token, so null is returned only at the end of
        // input.
        break;
      }
    }
    return result;
  }
  
}
