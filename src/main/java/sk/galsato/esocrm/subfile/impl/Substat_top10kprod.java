/*
 * Restricts a statistics list to rows with kod S1 and idkpo equal to the launching intent's ROWID
 * extra. The two conditions are joined with AND under the filterTop10kprod key.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Subfile;

public class Substat_top10kprod extends Subfile {

	@Override
	public void init(Activity view, InitRequest request, String viewName) {
		super.init(view, request, viewName);
		initExpression(view);
	}

	protected void initExpression(Activity view) {
		// Read before any filter is built. A missing or non-numeric ROWID makes Long.valueOf
		// throw, so no filter is set.
		Long prevId = Long.valueOf(view.getIntent().getStringExtra("ROWID"));
		BinExpression expressionKod = new BinExpression(
				new Reference("kod"), new Value("S1"), Operator.EQUAL);
		BinExpression expressionIdkpo = new BinExpression(
				new Reference("idkpo"), new Value(prevId), Operator.EQUAL);
		BinExpression expressionFilterTop10kprod = new BinExpression(
				expressionKod, expressionIdkpo, Operator.AND);
		setCustomFilter("filterTop10kprod", expressionFilterTop10kprod);
	}

}
