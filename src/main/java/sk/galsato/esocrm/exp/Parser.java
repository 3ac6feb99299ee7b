/*
 * Builds Expression trees from three inputs: XML elements, through the static parse that recurses
 * over child elements; a space-separated string, through parseOld; and expression text, through an
 * instance whose parseExpression pulls Tokens from a Tokenizer. The text parser collects operands
 * into lists, and argumentsToExpression turns each list into one operand, a BinExpression or an
 * NnExpression. It handles operator priority with recursive calls that share one Tokenizer and
 * read getLast() to learn which token stopped the inner call.
 */
package sk.galsato.esocrm.exp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.xml.XmlElement;

/**
 * This class parses expressions from XML elements or from expression strings.
 */
public class Parser {

  private String _input;
  
  /* *Class methods */

  public static synchronized Expression parse(XmlElement elem) {
    // The element name picks the node kind, and any name other than value, reference, expression
    // or function throws RuntimeException. Children are parsed recursively in document order while
    // the Parser class lock is held.
    String name = elem.getName();
    if ("value".equals(name)) {
      String className = elem.getAttributeValue("class");
      Value result = new Value(
        ParserUtil.parseValue(elem.getAttributeValue("value"), className),
        className
      );
      // A Boolean is stored as the String 'Y' or 'N', so class java.lang.Boolean with value 'true'
      // yields a String Value 'Y'.
      if (Boolean.class.getName().equals(result.getClassName())) {
        if (Boolean.TRUE.equals(result.getValue())) {
            result = new Value("Y", String.class.getName());
        } else {
            result = new Value("N", String.class.getName());
        }
      }
      return result;
    } else if ("reference".equals(name)) {
      return new Reference(elem.getAttributeValue("id"));
    } else if ("expression".equals(name)) {
      Expression result = null;
      String expName = elem.getAttributeValue("name");
      Operator op = Operator.getInstance(elem.getAttributeValue("operator"));
      if (op == null) {
        throw new RuntimeException("Unknown operator");
      }
      // One child gives a UnExpression, two give a BinExpression, and three or more give an
      // NnExpression with its arguments in child order.
      int cnt = elem.getElementCount();
      if (cnt == 0) {
        throw new RuntimeException("No arguments");
      } else if (cnt == 1) {
        result = new UnExpression(parse(elem.getElement(0)), op);
      } else if (cnt == 2) {
        if (Operator.IN.equals(op) || Operator.NOT_IN.equals(op)) {
          result = new BinExpression(
            parse(elem.getElement(0)),
            correctValue4InOp(parse(elem.getElement(1))),
            op
          );
        } else {
          result = new BinExpression(parse(elem.getElement(0)), parse(elem.getElement(1)), op);
        }
      } else {
        NnExpression tmp = new NnExpression(op);
        for (int i = 0; i < cnt; i++) {
          tmp.addArgument(parse(elem.getElement(i)));
        }
        result = tmp;
      }
      if (expName != null) {
        result.setName(expName);
      }
      return result;
    } else if ("function".equals(name)) {
      String expName = elem.getAttributeValue("name");
      String className = elem.getAttributeValue("class");
      int cnt = elem.getElementCount();
      if (cnt == 0) {
        throw new RuntimeException("No arguments");
      } 
      Expression exps[] = new Expression[cnt];
      for (int i = 0; i < cnt; i++) {
        exps[i] = parse(elem.getElement(i));
      }
      return new Function(expName, exps, className);
    } else {
      throw new RuntimeException("Unknown expression type");
    }
  }

  
  /**
   * Only a String Value changes. It is split at commas by StringUtil.split and replaced with a
   * Value of the pieces, unless the split gives null or exactly one piece. The new Value has no
   * class name, so getClassName reports the array class.
   */
  private static Expression correctValue4InOp(Expression e) {
    if (e instanceof Value) {
      Value v = (Value) e;
      if (v.getValue() instanceof String) {
        String args[] = StringUtil.split((String) v.getValue(), ",");
        if (args != null && args.length != 1) {
          e = new Value(args);
        }
      }
    }
    return e;
  }

  /**
   * Reads triples of reference, operator and value joined by connectives, as in '$first_name =
   * John and $age > 30'. Underscores in a reference or operator become spaces. Too few tokens make
   * StringTokenizer throw NoSuchElementException.
   */
  public static Expression parseOld(String expression) {
    StringTokenizer st = new StringTokenizer(expression, " ");
    return parse(expression, st);
  }

  private static Expression parse(String expression, StringTokenizer st) {
    Expression result = null;

    String ref = st.nextToken().replace('_', ' ');
    if (ref.startsWith("$")) {
      ref = ref.substring(1);
    }

    String opName = st.nextToken().replace('_', ' ');
    String val = null;
    if ("IN".equals(opName.toUpperCase())) {
      result = parseInOperator(ref, st);
    } else {
      // The token after the operator is taken as a String value whenever one exists, and its
      // underscores are kept. Only when the input ends here does the operator become unary on the
      // reference.
      if (st.hasMoreTokens()) {
        val = st.nextToken();
      }
      Operator op = Operator.getInstance(opName);
      if (val != null) {
        result = new BinExpression(new Reference(ref), new Value(val, "java.lang.String"), op);
      } else {
        result = new UnExpression(new Reference(ref), op);
      }
    }

    // A further token is a connective, and the rest is parsed recursively as its right operand, so
    // chains nest to the right: 'a = 1 and b = 2 or c = 3' gives (a = 1) and ((b = 2) or (c = 3)).
    if (st.hasMoreTokens()) {
      Operator op = Operator.getInstance(st.nextToken());
      result = new BinExpression(result, parse(expression, st), op);
    }
    return result;
  }
  
  private static Expression parseInOperator(String ref, StringTokenizer st) {
    // Tokens are concatenated without separators up to the first one ending in ')', then split at
    // '(', ',' and ')'. The tokens '(x,' 'y,' 'z)' give x, y and z, and spaces inside the list
    // vanish.
    StringBuffer sb = new StringBuffer();
    while (true) {
      String tmp = st.nextToken();
      sb = sb.append(tmp);
      if (tmp.equals(")") || tmp.endsWith(")")) {
        break;
      }
    }
    StringTokenizer vals = new StringTokenizer(sb.toString(), "(,)");
    
    List<String> valuesList = new ArrayList<>();
    while (vals.hasMoreTokens()) {
      valuesList.add(vals.nextToken());
    }
    
    String[] values = valuesList.toArray(new String[0]);
    Expression result = new BinExpression(new Reference(ref), new Value(values), Operator.IN);
    return result;
  }
  
  /* *Constructors */
  
  public Parser(String input) {
    super();
    _input = input;
  }

  /* *Public methods */
  
  public Expression parseExpression() throws ParsingException {
    // Integer.MIN_VALUE matches no token type, so the top level stops only at the end of input or
    // at a comma.
    return parseExpression(new Tokenizer(_input), Integer.MIN_VALUE);
  }
  
  /* *Private methods */
  
  private Expression parseExpression(Tokenizer tokenizer, int endTokenType) throws ParsingException {
    return parseExpression(tokenizer, endTokenType, new ArrayList(), null, false);
  }

  /**
   * arguments collects the operands joined by parentOperator. When nested is true the call returns
   * at the next operator of lower priority, which leaves that operator in tokenizer.getLast() for
   * the caller.
   */
  private Expression parseExpression(
    Tokenizer tokenizer, int endTokenType, ArrayList arguments, Operator parentOperator, boolean nested
  ) throws ParsingException {
    for (Token token = tokenizer.next(); token != null; token = tokenizer.next()) {
      
      int type = token.getType();
      if ((type == endTokenType) || (type == Token.TYPE_COMMA)) {
        break;
      }
      switch (type) {
        case Token.TYPE_WHITESPACE: {
          break;
        }
        case Token.TYPE_STRING_LITERAL: {
          Value val = tokenToStringLiteral(token);
          arguments.add(val);
          break;
        }
        case Token.TYPE_NUMERIC_LITERAL: {
          Value val = tokenToNumericLiteral(token);
          arguments.add(val);
          break;
        }
        case Token.TYPE_REFERENCE: {
          Reference ref = tokenToReference(token);
          arguments.add(ref);
          break;
        }
        case Token.TYPE_LPAREN: {
          Expression arg = parseExpression(tokenizer, Token.TYPE_RPAREN);
          arguments.add(arg);
          break;
        }
        case Token.TYPE_OPERATOR: {
          // In a nested call, a lower-priority operator ends this level without being consumed,
          // and the caller reads it back through getLast().
          if (nested && (tokenToOperator(token).getPriority() < parentOperator.getPriority())) {
            return argumentsToExpression(arguments, parentOperator);
          }
          Operator newOperator = tokenToOperator(token);
          // The first operator, or one equal to the current operator, extends the flat operand
          // list. So '1+2+3' ends as one NnExpression of three operands when both '+' tokens give
          // equal Operators.
          if ((parentOperator == null) || parentOperator.equals(newOperator)) {
            parentOperator = tokenToOperator(token);
          } else {
            // A higher-priority operator takes the last operand: "1+2*3" groups as 1+(2*3), and
            // "1+2*3*4" as 1+(2*3*4).
            if (newOperator.getPriority() > parentOperator.getPriority()) {
              Expression lastArgument = (Expression) arguments.remove(arguments.size() - 1);
              ArrayList newArguments = new ArrayList();
              newArguments.add(lastArgument);
              arguments.add(
                parseExpression(tokenizer, endTokenType, newArguments, newOperator, true)
              );
              // A non-operator last token means the nested call already consumed the end token or
              // a comma, so this level stops too instead of reading past it. A null means the
              // input is exhausted, and the loop ends by itself.
              Token last = tokenizer.getLast();
              if ((last != null) && (last.getType() != Token.TYPE_OPERATOR)) {
                return argumentsToExpression(arguments, parentOperator);
              }
              if (last != null) {
                Operator curOperator = tokenToOperator(last);
                if (nested && (curOperator.getPriority() < parentOperator.getPriority())) {
                  return argumentsToExpression(arguments, parentOperator);
                }
                // A different operator that did not end this level closes the operands so far into
                // one expression, which becomes the first operand under that operator.
                if ((parentOperator != null) && !parentOperator.equals(curOperator)) {
                  Expression parentArgument = argumentsToExpression(arguments, parentOperator);
                  newArguments = new ArrayList();
                  newArguments.add(parentArgument);
                  arguments = newArguments;
                  parentOperator = curOperator;
                }
              }
            } else {
              // An operator that does not outrank the current one closes the operands so far into
              // a left operand. With '+' ranked below '*', '1*2+3' gives (1*2)+3, and different
              // operators of equal rank group from the left.
              Expression parentArgument = argumentsToExpression(arguments, parentOperator);
              ArrayList newArguments = new ArrayList();
              newArguments.add(parentArgument);
              arguments = newArguments;
              parentOperator = newOperator;
            }
          }
          break;
        }
        case Token.TYPE_FUNCTION: {
          Function fun = parseFunction(tokenizer, token);
          arguments.add(fun);
          break;
        }
        default: {
          throw new ParsingException("Invalid token type: " + token);
        }
      }
    }
    
    return argumentsToExpression(arguments, parentOperator);
  }
  
  private Function parseFunction(Tokenizer tokenizer, Token funToken) throws ParsingException {
    Expression result = null;
    
    String name = funToken.getString();
    
    // Tokens between the function name and '(' are skipped, and running out of tokens first throws
    // ParsingException.
    Token next = funToken;
    while (next.getType() != Token.TYPE_LPAREN) {
      next = tokenizer.next();
      if (next == null) {
        throw new ParsingException("Unfinished function: expected ')'");
      }
    }
    List args = new ArrayList();
    // Each argument is parsed up to the next comma or ')'. The loop ends once ')' was the last
    // token, or when input runs out, keeping the arguments read so far. 'f()' has no arguments,
    // while 'f(,a)' keeps a null first argument.
    while ((tokenizer.getLast() != null) && (tokenizer.getLast().getType() != Token.TYPE_RPAREN)) {
      Expression arg = parseExpression(tokenizer, Token.TYPE_RPAREN);
      // an empty argument just before the closing parenthesis is skipped
      if ((arg != null) || ((tokenizer.getLast() != null) && (tokenizer.getLast().getType() != Token.TYPE_RPAREN))) {
        args.add(arg);
      }
    }
    Expression[] exp = new Expression[args.size()];
    args.toArray(exp);
    result = new Function(name, exp);
    
    return (Function) result;
  }
  
  private Reference tokenToReference(Token token) {
    return new Reference(token.getString().substring(1));
  }
  
  private Value tokenToStringLiteral(Token token) {
    // Strips the enclosing quotes without processing escapes, so the token 'a b' with its quotes
    // gives the String a b.
    String str = token.getString();
    return new Value(str.substring(1, str.length() - 1), String.class.getName());
  }
  
  private Value tokenToNumericLiteral(Token token) {
    // Tokenizer lets any mix of digits and dots through, so '12.50' gives BigDecimal 12.50, while
    // '1.2.3' throws NumberFormatException here.
    return new Value(new BigDecimal(token.getString()));
  }
  
  private Operator tokenToOperator(Token token) {
    return getOperator(token.getString());
  }

  private Expression argumentsToExpression(List arguments, Operator operator) {
    // One operand is returned as it is, without the operator. Two give a BinExpression, and more
    // give an NnExpression in list order.
    if (arguments.isEmpty()) {
      return null;
    } else if (arguments.size() == 1) {
      return (Expression) arguments.get(0);
    } else if (arguments.size() == 2) {
      return new BinExpression(
        (Expression) arguments.get(0), (Expression) arguments.get(1), operator
      );
    } else {
      NnExpression result = new NnExpression(operator);
      Iterator itArg = arguments.iterator();
      while (itArg.hasNext()) {
        result.addArgument((Expression) itArg.next());
      }
      return result;
    }
  }
  
  private Operator getOperator(String value) {
    return Operator.getInstance(value);
  }
  
}
