/*
 * Saves a stock-issue record and keeps the matching warehouse stock level in step with it. On
 * insert or update it checks the quantity and product, reads the current stock and any quantity
 * already saved for this row, and refuses the save when stock cannot cover the change. Otherwise
 * it lowers the stock by the change. On delete it returns the saved quantity to stock when the row
 * status is N or F. Every action then stamps today's date before the superclass submit runs.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;

import java.math.BigDecimal;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.Util;

public class Detvydaj extends Detail {
	@Override
    public DataTransfer onInit(String action, DataTransfer data)
			throws DBException {
		return super.onInit(action, data);
	}

	@Override
    public DataTransfer onSubmit(String action, DataTransfer data)
			throws DBException {

		BigDecimal _mn;
		String _statement;
		Cursor c;
		String _status;

		if (("$insert".equals(action)) || ("$update".equals(action))) {
			// A missing quantity shows a message and nothing is saved.
			if (data.getObjValue(getFieldPrefix() + "mn") != null) {
				_mn = new BigDecimal((String) data.getObjValue(getFieldPrefix()	+ "mn"));
			} else {
				_mn = null;
				Util.showMsg(R.string.empty_mn, context);
				return data;
			}
			// Stock is touched only when both the product key and the ici field are present;
			// otherwise the save goes on with stock unchanged.
			if ((_mn != null) && (data.getObjValue(getFieldPrefix() + "kprod") != null) && (data.getObjValue(getFieldPrefix() + "ici") != null)) {
				String statement = "SELECT AKTSTAV FROM CRM_SKLAD WHERE KPROD='"
						+ String.valueOf(data.getObjValue(getFieldPrefix() + "kprod")).replace("'", "''") + "'";
				c = this.storage.executeQuery(statement);
				c.moveToFirst();
				BigDecimal _actKprod = null;
				// An unknown product key stops the save with a message, so no issue can exist for
				// a product missing from CRM_SKLAD.
				if (c.getCount() > 0) {
					_actKprod = BigDecimal.valueOf(c.getDouble(0));
				}else {
					Util.showMsg(R.string.wrong_kprod, context);
					c.close();
					return data;
				}
				// A new row has no CRM_VYDAJ record yet, so its old quantity stays zero and the
				// whole new quantity is checked and subtracted.
				BigDecimal _oldMn = BigDecimal.ZERO;
				statement = "SELECT MN FROM CRM_VYDAJ WHERE _ID = "+ this.getRowId();
				c = this.storage.executeQuery(statement);
				if (c.moveToFirst()) {
					_oldMn = BigDecimal.valueOf(c.getDouble(0));
				}
				// Only the change in quantity has to fit in stock. Example: stock 10, old 4, new
				// 12 gives a change of 8, which passes, and stock becomes 2.
				if (!MathUtil.isGreaterOrEqual(_actKprod, _mn.subtract(_oldMn))) {
					Util.showMsg(R.string.wrong_kprod_mn, context);
					c.close();
					return data;
				}
				// A non-positive quantity is rejected only after the stock check, so it shows its
				// own message only when the stock check passed.
				if (!MathUtil.isGreaterThanZero(_mn)) {
					Util.showMsg(context.getString(R.string.non_positive_mn), context);
					c.close();
					return data;
				}
				_actKprod = MathUtil.subtract(_actKprod,_mn.subtract(_oldMn));

				_statement = "UPDATE CRM_SKLAD SET AKTSTAV=" + _actKprod + " WHERE KPROD='"
						+ String.valueOf(data.getObjValue(getFieldPrefix() + "kprod")).replace("'", "''") + "'";
				this.storage.executeUpdate(_statement);
				c.close();
			}

		} else if ("$delete".equals(action)){
			String statement = "SELECT STS_EXP FROM CRM_VYDAJ WHERE _ID = "+ this.getRowId();
			c = this.storage.executeQuery(statement);
			c.moveToFirst();
			_status = c.getString(0);

			String mn = (String) data.getObjValue(getFieldPrefix() + "mn");
			if ((mn != null) && (data.getObjValue(getFieldPrefix() + "kprod") != null)) {
				// Only rows with status N or F give their quantity back to stock; other statuses
				// are deleted without changing stock.
				if (("N".equals(_status)) || ("F".equals(_status))) {
					_statement = "UPDATE CRM_SKLAD SET AKTSTAV = AKTSTAV + "
							+ new BigDecimal(mn.trim()).toPlainString()
							+ " WHERE KPROD='" + String.valueOf(data.getObjValue(getFieldPrefix() + "kprod")).replace("'", "''") + "'";
					this.storage.executeUpdate(_statement);
				}
			}
		}

		// The date is overwritten with today for insert, update, delete and any other action
		// before the record is handed on.
		data.setObjValue(getFieldPrefix() + "dt", DateTimeUtil.getTodayAsString());

		return super.onSubmit(action, data);
	}

	@Override
    protected String getFieldPrefix() {
		return "vydaj_";
	}

}
