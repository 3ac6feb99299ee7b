/*
 * Restricts a statistics list to rows with kod FAPOSPL and idkpo equal to the ROWID extra of the
 * launching intent. Both conditions are combined with AND under the filterTop10kprod key.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Subfile;

public class Substat_fapospl extends Subfile {

	@Override
	public void init(Activity view, InitRequest request, String viewName) {
		super.init(view, request, viewName);
		initExpression(view);
	}

	protected void initExpression(Activity view) {
		BinExpression expressionKod = new BinExpression(
                new Reference("kod"), new Value("FAPOSPL"), Operator.EQUAL);
		// ROWID must be present and numeric, because Long.valueOf throws NumberFormatException for
		// null or non-numeric text.
		Long prevId = Long.valueOf(view.getIntent().getStringExtra("ROWID"));
		BinExpression expressionIdkpo = new BinExpression(
				new Reference("idkpo"), new Value(prevId), Operator.EQUAL);
		BinExpression expressionFilterTop10kprod = new BinExpression(
				expressionKod, expressionIdkpo, Operator.AND);
		setCustomFilter("filterTop10kprod", expressionFilterTop10kprod);
	}

}
