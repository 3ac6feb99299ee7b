/*
 * Same object list as Subobj, but initExpression replaces the filterRek filter so only rows with
 * prek equal to Y are shown; everything else is inherited.
 */
package sk.galsato.esocrm.subfile.impl;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;

public class Subrek extends Subobj {

	@Override
	protected void initExpression() {
		BinExpression expression;
		expression = new BinExpression(new Reference("prek"), new Value("Y"),
				Operator.EQUAL);
		setCustomFilter("filterRek", expression);
	}

}
