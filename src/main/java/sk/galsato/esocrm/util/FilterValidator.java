/*
 * Walks a filter expression tree and returns the message key of the first invalid value it finds,
 * or null when it finds none.
 */
package sk.galsato.esocrm.util;

import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.OpExpression;
import sk.galsato.esocrm.exp.Value;

public class FilterValidator {

	/**
	 * Works depth-first, visiting the arguments in index order and stopping at the first message.
	 * Expressions that are neither operators nor values, such as references, always pass.
	 */
	public String validate(Expression expression) {
		if (expression == null) {
			return null;
		}
		if (expression instanceof OpExpression) {
			OpExpression opExpression = (OpExpression) expression;
			int argCount = opExpression.getArgumentCount();
			for (int i = 0; i < argCount; i++) {
				String ret = validate(opExpression.getArgument(i));
				if (ret != null) {
					return ret;
				}
			}
		} else if (expression instanceof Value) {
			String msg = validateValue((Value) expression);
			if (msg != null) {
				return msg;
			}
		}
		return null;
	}

	private String validateValue(Value expression) {
		if (expression == null) {
			return null;
		}
		String className = expression.getClassName();
		Object value = expression.getValue();
		if (className == null) {
			return null;
		}
		// Only date-category values that are Strings accepted by StringUtil.isLetterString are
		// rejected. Array values from IN lists and all other categories are not checked.
		if (ClassUtil.getCategory(className) == ClassUtil.CATEGORY_DATE) {
			if (value instanceof String) {
				if (StringUtil.isLetterString(value.toString())) {
					return "common$invalidFormat";
				}
			}
		}

		return null;
	}

}
