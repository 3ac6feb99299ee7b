/*
 * Customizes a subfile list of EDEL_LODL rows. A filterKRT property change becomes a LIKE filter
 * on the krt column, and rows are colored by their synchSts and stsexpd values. The paginator is
 * kept in preferences under one key, so paging is restored on the next opening. Row actions are
 * hidden after querying the row's current state in the database.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;
import android.database.Cursor;

import java.beans.PropertyChangeEvent;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.db.SQL;
import sk.galsato.esocrm.detail.impl.Detlodledel;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Paginator;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.util.PreferenceUtil;

public class Sublodl_edel extends Subfile {

	@Override
	public void init(Activity view, InitRequest request, String viewName) {
		super.init(view, request, viewName);
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event) {
		String p = event.getPropertyName();
		// Only filterKRT gets special handling here, and the custom filter is set before the base
		// class sees the same event.
		if ("filterKRT".equals(p)) {
			handleKRT(p, event);
		}
		super.propertyChanged(event);
	}

	/**
	 * The old value is read as a plain String, while the new value arrives as a SpinItem whose
	 * value is a String.
	 */
	public void handleKRT(String p, PropertyChangeEvent event) {
		String tmpOldValue = (String) event.getOldValue();
		String tmpNewValue = null;
		if (event.getNewValue() != null) {
			tmpNewValue = (String) ((SpinItem) event.getNewValue()).getValue();
		}
		// A null new value, an unchanged value or the "_" choice clears the filter. For example,
		// selecting "A1" when the old value was "B2" sets krt LIKE "A1".
		if (event.getNewValue() != null && !tmpNewValue.equals(tmpOldValue)
				&& !"_".equals(tmpNewValue)) {
			BinExpression expression = new BinExpression(new Reference("krt"),
					new Value(tmpNewValue), Operator.LIKE);
			setCustomFilter(p, expression);
		} else {
			setCustomFilter(p, null);
		}

	}

	@Override
	public int getRowTextColor(Row row) {
		// Column positions are looked up by name on each call, so the order of columns in the data
		// info does not matter.
		Object stsExpd = row.getValue(this.getSubfileDataInfo().getColumnIndex(
				"stsexpd"));
		Object synchSts = row.getValue(this.getSubfileDataInfo()
				.getColumnIndex("synchSts"));

		// Green text is used only for approved rows whose synchSts is not E. Rows in E get a green
		// background from getRowColor instead.
		if (Detlodledel.STS_EXPD_APPROVED.equals(stsExpd)
				&& !("E".equals(synchSts))) {
			return R.color.green;
		} else {
			return super.getRowTextColor(row);
		}

	}

	@Override
	public int getRowColor(Row row) {
		Object synchSts = row.getValue(this.getSubfileDataInfo()
				.getColumnIndex("synchSts"));
		// E is checked first. Any other value except N, null included, gives red, and only N falls
		// through to the base color.
		if ("E".equals(synchSts)) {
			return R.color.green;
		}
		if (!"N".equals(synchSts)) {
			return R.color.red;
		}
		return super.getRowColor(row);
	}

	@Override
	protected Paginator loadPaginator() {
		// A paginator stored by savePaginator under the same key is restored; without one a fresh
		// paginator is built.
		Paginator paginator = (Paginator) PreferenceUtil.getObject(
				"lastEdelLodlPaginator", Paginator.class, this.getContext());
		if (paginator != null) {
			return paginator;
		}
		return new Paginator(this.getContext());
	}

	@Override
	public void savePaginator() {
		PreferenceUtil.putObject("lastEdelLodlPaginator", getPaginator(),
				this.getContext());
	}

	@Override
	public boolean isActionVisibled(String action, Object rowId, Object rowData) {
		// Actions not named here stay visible. Each of the three named actions is hidden when no
		// row is selected.
		if ("$actionEdit".equals(action)) {
			if (rowId == null) {
				return false;
			}
		} else if ("$sync".equals(action)) {
			if (rowId == null) {
				return false;
			}
			// rowId must be a numeric String here, since it is cast and parsed into a Long.
			Long id = new Long((String) rowId);
			// Sync is hidden when the row is not approved or is already in synch state E. The row
			// counts as found only if the cursor has a first row.
			SQL sql = new SQL(
					"select _ID from EDEL_LODL where _ID = ? and (STSEXPD != ? or SYNCHSTS == ?)");
			sql.setLong(id);
			sql.setString(Detlodledel.STS_EXPD_APPROVED);
			sql.setString("E");
			Cursor c = sql.executeSql();
			boolean found = c != null && c.moveToFirst();
			if (c != null) {
				c.close();
			}
			if (found) {
				return false;
			}
		} else if ("camera".equals(action)) {
			if (rowId == null) {
				return false;
			}
			Long id = new Long((String) rowId);
			// Camera is hidden only for rows whose SYNCHSTS is E. The selected STSEXPD value is
			// never read; only the presence of a row matters.
			SQL sql = new SQL(
					"select STSEXPD from EDEL_LODL where _ID = ? and SYNCHSTS == ?");
			sql.setLong(id);
			sql.setString("E");
			Cursor cursor = sql.executeSql();
			boolean found = cursor != null && cursor.moveToFirst();
			if (cursor != null) {
				cursor.close();
			}
			if (found) {
				return false;
			}
		}

		return true;
	}
}
