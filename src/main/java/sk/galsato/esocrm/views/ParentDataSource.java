package sk.galsato.esocrm.views;

import java.io.Serializable;
import java.util.HashMap;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;

/**
 * The live parent list of a bound list (BoundSubfileView, extra "parentDataSource"): its selected
 * row, the filter of the bound rows and the values preset in their new records.
 */
public class ParentDataSource implements Serializable {

	private static final long serialVersionUID = -2405316641527130874L;

	/**
	 * The live view, so every call reads the parent's current selection.
	 */
	private SubfileView parent;

	public ParentDataSource(SubfileView parent) {
		this.parent = parent;
	}

	/**
	 * Id of the row selected in the parent list, or null.
	 */
	public Object getRowId() {
		// Asked on every call, so the bound list follows the parent's selection as it changes.
		return parent.getSelectedRowId();
	}

	/**
	 * Rows whose bind column holds the parent row id; with no parent row, none.
	 */
	public Expression getSelectionExpression(String bindId) {
		Object rowId = getRowId();
		if (rowId == null) {
			// No parent row gives a filter that matches nothing, so the bound list shows no rows
			// rather than all of them.
			return BinExpression.NEVER_SATISFIED_BIN_EXPRESSION;
		}
		return new BinExpression(new Reference(bindId), new Value(rowId), Operator.EQUAL);
	}

	public HashMap<String, Serializable> getBoundVals(String bindId) {
		HashMap<String, Serializable> values = new HashMap<String, Serializable>();
		// The bind column is preset to the parent row id; with no row selected the value is null.
		values.put(bindId, (Serializable) getRowId());
		return values;
	}
}
