package sk.galsato.esocrm.exp;

import java.io.Serializable;
import java.util.Objects;

import sk.galsato.esocrm.util.xml.XmlElement;

/**
 * Expression given as a raw condition string.
 *
 */
public final class ExplExpression implements Expression, Serializable {

	private static final long serialVersionUID = 2222781913321340062L;

	private String _exprString;

	/**
	 * Constructor.
	 *
	 * @param exprString the expression string
	 */
	public ExplExpression(String exprString) {
		super();

		// The string must not be null here; setExprString does no such check.
		Objects.requireNonNull(exprString, "exprString is null");
		this._exprString = exprString;
		
		// Example: "a=1" becomes "(a=1)", and "(a) OR (b)" becomes "((a) OR (b))", so an operator
		// beside it can't split it.
		_exprString = "(" + _exprString + ")";
	}

	/**
	 * @return the expession string
	 */
	public String getExprString() {
		return _exprString;
	}

	/**
	 * Set the expession string
	 *
	 * @param exprString the expession string
	 *
	 * @return the inputted string
	 */
	public String setExprString(String exprString) {
		// Stored as given, without the parenthesis wrapping done by the constructor.
		return this._exprString = exprString;
	}

	@Override
	public String toString() {
		return this._exprString;
	}

	/**
	 * Not supported.
	 *
	 * @return never returns
	 */
	@Override
	public XmlElement toXml() {
		// So getStringFromExpression only logs the error and returns "" for this node.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getClassName() {
		return "java.lang.Object";
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getType() {
		return TYPE_EXPRESSION;
	}

	@Override
	public void setName(String name) {
		// not supported
	}
}
