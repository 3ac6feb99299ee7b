package sk.galsato.esocrm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.NnExpression;
import sk.galsato.esocrm.exp.OpExpression;
import sk.galsato.esocrm.exp.Operator;

public class FilterExpressionGenerator {
	private FilterRow[] _rows;

	public FilterExpressionGenerator(FilterRow[] rows) {
		Objects.requireNonNull(rows, "Null argument");

		// An empty list is rejected, because later steps read row 0 and the last row without a
		// check.
		if (rows.length==0) throw new IllegalArgumentException("No data");

    // Only the array is copied; the rows are shared until getExpressionImpl copies them for a
    // group.
    this._rows = rows.clone();

    // Only the total count is checked here, so a close before its open, as in ")a(", still passes.
    if (!hasBalancedParentheses(0, getRows())) {
      throw new IllegalArgumentException("Unbalanced parentheses");
    }
  }

	void adjustLastOperator() {
		// The last row's operator joins nothing, so it takes the operator of the row before it and
		// does not split a run of one operator.
		if (getRows() > 1)
			getRow(getRows() - 1).setOperator(getRow(getRows() - 2).getOperator());
	}

	/**
	 * The order matters: redundant outer parentheses are removed first, then added ones give AND
	 * precedence over OR, and only then is the tree built.
	 */
	public Expression getExpression() {
		removeNotNeededParentheses();

		adjustLastOperator();

		addNeededParentheses();

		return getExpressionImpl(0, getRows());
	}

	private Expression getExpressionImpl(int from, int to) {
		// One row is a leaf and its parentheses are ignored; with to == from + 1 it returns that
		// row's expression.
		if (to <= from + 1) {
			// Obmedzenie na jeden prvok
			return getRow(from).getExpression();
		}
		// Viac operandov - musim zostavit OpExpression
		Operator op = null;
		List<Expression> opArgs = new ArrayList<Expression>();
		int balance;
		for (int i = from; i < to; i++) {
			if (getLeftParentheses(i) > 0) {
				// Mozem mat zatvc. zavorky v rovnakom riadku,
				// preto zatvaraciu zavorku hladam cez medzery
				balance = getLeftParentheses(i);
				int j;
				for (j = i + 1; j < to; j++) {
					// The opening row's right parentheses are not counted, so "(a)" on one row is
					// expected to be removed earlier by removeNotNeededParentheses.
					balance += getLeftParentheses(j) - getRightParentheses(j);
					if (balance == 0) {
						// Nasiel som zodp. zatv. zavorku v riadku j
						break;
					}
				}
				if (balance != 0) {
					/**
					 * This exception should never occur.
					 * The maximum value of the balance
					 * variable is already checked
					 * at the start.
					 */
					throw new IllegalStateException();
				}
				// zavorka sa vztahuje na riadky i az j
				FilterRow[] subRows = new FilterRow[j - i + 1];
				for (int k = i; k <= j; k++) {
					// Copies are made because the sub-generator changes counts and operators, and
					// the shared rows must not change.
					subRows[k - i] = new FilterRow(_rows[k]);
				}
				FilterExpressionGenerator gen = new FilterExpressionGenerator(subRows);
				Expression subExp = gen.getExpression();
				opArgs.add(subExp);
				// The group's operator is the one on its closing row, which joins the group to
				// what follows it.
				if (op == null) {
					// Nastavim operator(j)
					op = getRow(j).getOperator();
				}
				// Posuniem premennu cyklu, aby vynechala obe zavorky
				i = j;
			} else {
				// Riadok i nie je ohraniceny zatv. zavorkami
				if (op == null) {
					// Nastavim operator prveho riadku
					op = getRow(i).getOperator();
				}
				opArgs.add(getRow(i).getExpression());
			}
		}
		OpExpression exp;
		// Exactly two operands make a binary node, and any other count makes an n-ary node with a
		// single operator.
		if (opArgs.size() == 2) {
			exp = new BinExpression(opArgs.get(0), opArgs.get(1), op);
		} else {
			exp = new NnExpression(op);
			for (Expression e : opArgs) {
				((NnExpression) exp).addArgument(e);
			}
		}
		return exp;
	}

  void removeNotNeededParentheses() {
    int rows = getRows();
    for (int i = 0; i < rows; i++) {
      // A row with "((a)" drops the matching pair and keeps "(a".
      if (getLeftParentheses(i) > 0 && getRightParentheses(i) > 0) {
        int canBeDeleted = Math.min(getLeftParentheses(i), getRightParentheses(i));
        getRow(i).incrementLeftParentheses(-canBeDeleted);
        getRow(i).incrementRightParentheses(-canBeDeleted);
      }
    }

    // Here is how many outer pairs wrap the whole list; it is cut below to the lowest depth seen
    // before the last row.
    int canBeDeleted = Math.min(
      getLeftParentheses(0),
      getRightParentheses(rows - 1));

    boolean splitterInEveryRow = true;
    for (int i = 1; i < rows - 1; i++) {
      if (getLeftParentheses(i) > 0)
        break;
      if (getRightParentheses(i) > 0) {
        splitterInEveryRow = false;
        break;
      }
    }

    int b = 0;
    boolean alwaysHasBeenSplitter = true;
    for (int i = 0; i < rows - 1; i++) {
      b += getLeftParentheses(i) - getRightParentheses(i);
      // A depth of 0 before the end means the first group closed early, as in "(a) or (b)", so the
      // outer pair is not a single wrapper.
      if (b < canBeDeleted) {
        if (b == 0) {
          // an expression in parentheses
          alwaysHasBeenSplitter = false;
          break;
        }
        canBeDeleted = b;
      }
    }

    if (splitterInEveryRow ||
        alwaysHasBeenSplitter && hasBalancedParentheses(0, rows)) {
      getRow(0).incrementLeftParentheses(-canBeDeleted);
      getRow(rows - 1).incrementRightParentheses(-canBeDeleted);
    }
  }

  void addNeededParentheses() {
    Operator previousOperator = getRow(0).getOperator();
    int rows = getRows();
    for (int i = 1; i < rows; i++) {
      Operator currentOperator = getRow(i).getOperator();
      // An AND followed by OR closes a group back to the first row of the AND run, so "a and b or c"
      // groups a and b.
      if (Operator.AND.equals(previousOperator) && Operator.OR.equals(currentOperator)) {
        int previousAndOp = getPrevRowWithAndOperator(i - 1);
        while (previousAndOp > 0 && Operator.AND.equals(getRow(previousAndOp - 1).getOperator()))
          previousAndOp--;
        // No earlier AND row gives MIN_VALUE, which is raised to 0, the first row.
        previousAndOp = Math.max(previousAndOp, 0);
        if (getLeftParentheses(i) == 0 &&
            hasBalancedParentheses(previousAndOp, i)) {
          getRow(i).incrementRightParentheses(1);
          getRow(previousAndOp).incrementLeftParentheses(1);
        }
      } else if (Operator.OR.equals(previousOperator) && Operator.AND.equals(currentOperator)) {
        int nextOrRow = getNextRowWithOrOperator(i + 1);
        // No later OR row gives MAX_VALUE, which is held to the last row.
        nextOrRow = Math.min(nextOrRow, getRows() -1);
        if (getLeftParentheses(i) == 0 &&
            hasBalancedParentheses(i, nextOrRow)) {
          getRow(i).incrementLeftParentheses(1);
          getRow(nextOrRow).incrementRightParentheses(1);
        }
        // The loop jumps past the grouped AND run, and OR becomes the operator to compare against
        // next.
        i = nextOrRow;
        previousOperator = Operator.OR;
        continue;
      } else if (!currentOperator.equals(previousOperator)) {
        // this should never occur, previous and current operator
        // should be the same else the check sequence in the
        // body of this for loop is wrong
        throw new IllegalStateException();
      }
      previousOperator = currentOperator;
    }
  }

  private int getNextRowWithOrOperator(int from) {
    int rows = getRows();
    for (int i = from; i < rows; i++)
      if (Operator.OR.equals(getRow(i).getOperator()))
        return i;
    // The MAX_VALUE sentinel needs the caller's clamp before it can be used as an index.
    return Integer.MAX_VALUE;
  }

  private int getPrevRowWithAndOperator(int from) {
    for (int i = from; i >= 0; i--)
      if (Operator.AND.equals(getRow(i).getOperator()))
        return i;
    return Integer.MIN_VALUE;
  }

  private boolean hasBalancedParentheses(int from, int to) {
    int parentheses = 0;
    // The range is half-open: to is not included.
    for (int i = from; i < to; i++) {
      parentheses += getLeftParentheses(i) - getRightParentheses(i);
    }
    return parentheses == 0;
  }

  int getLeftParentheses(int i) {
    return getRow(i).getLeftParentheses();
  }

  int getRightParentheses(int i) {
    return getRow(i).getRightParentheses();
  }

  int getRows() {
    return _rows.length;
  }

  FilterRow getRow(int i) {
    return _rows[i];
  }
}
