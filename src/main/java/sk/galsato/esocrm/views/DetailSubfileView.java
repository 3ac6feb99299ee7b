/*
 * Shows a subfile filtered by values from the DataTransfer of the DetailData in the intent. On
 * each resume it ANDs equality tests: first the "column" extra against the transfer id, then each
 * referenceId<n> column against the object named by valueId<n>. These become the selection filter
 * and, as parentBoundValues, part of the init request before reloadData. reloadOnCreate returns
 * false, so data loads only here.
 */
package sk.galsato.esocrm.views;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;

public class DetailSubfileView extends SubfileView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// override onResume event so that during reload we redirect
	// all the requests to the database with parameters that
	// come from the detail data passed in the intent
	@Override
	protected void onResume() {
		super.onResume();

		final DetailView.DetailData detData = (DetailView.DetailData) this.getIntent()
				.getSerializableExtra("detData");
		final DataTransfer dataTransfer = (detData == null) ? null : detData
				.getDataTransfer();
		if (dataTransfer != null) {
			final String rhsColumnName = getIntent().getStringExtra("column");
			String columnValue = (String) dataTransfer
					.getId();

			// With a null id the method returns without setting a filter or reloading.
			if (columnValue == null) {
				BinExpression selFilter = new BinExpression(
						new Reference("_id"), new Value(new Long(-1)));
				return;
			}

			Map boundValues = new HashMap();
			int colCounter = 1;
			BinExpression selFilter = null;

			if (rhsColumnName != null) {
				selFilter = new BinExpression(new Reference(rhsColumnName),
						new Value(columnValue));
				boundValues.put(rhsColumnName, columnValue);
			}

			String boundColumnName;
			// Numbering starts at 1 and stops at the first missing referenceId extra, so a gap in
			// the numbering ends the loop.
			while ((boundColumnName = getIntent().getStringExtra(
					"referenceId" + colCounter)) != null) {
				Object obj = dataTransfer.getObjValue(getIntent().getStringExtra("valueId" + colCounter)); 
				boundValues.put(boundColumnName, (Serializable) obj);
				BinExpression bexp = new BinExpression(new Reference(
						boundColumnName), new Value(obj));
				if (selFilter != null) {
					selFilter = new BinExpression(selFilter, bexp,
							Operator.AND);
				} else {
					selFilter = bexp;
				}
				colCounter++;
			}

			// With neither a column extra nor referenceId1, selFilter stays null and nothing
			// reloads.
			if (selFilter != null) {
				subfile.getSubfileSettings().setSelectionFilter(selFilter);
				subfile.getInitRequest().put("parentBoundValues", boundValues);
				reloadData(subfile.getSubfileSettings());
			}
		}
	}
	
	@Override
	protected boolean reloadOnCreate() {
		return false;
	}
}
