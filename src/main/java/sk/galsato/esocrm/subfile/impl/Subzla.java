/*
 * Builds up to two filters for a list. When the intent carries ROWID, rows whose idkpo equals it
 * or is 0 are kept. When the objId preference is set, a raw SQL condition is built from that
 * object: its ici is read, a price date comes from ObjUtil, and the CRM_KPO row with the same ICI
 * supplies the customer and organization. General rows are then kept only if they are valid on
 * that date.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;
import android.database.Cursor;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.ExplExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.util.ObjUtil;
import sk.galsato.esocrm.util.PreferenceUtil;

public class Subzla extends Subfile {

	@Override
	public void init(Activity view, InitRequest request, String viewName) {
		super.init(view, request, viewName);
		initExpression(view);
	}

	protected void initExpression(Activity view) {
		BinExpression expression1;
		BinExpression expression2;
		Long objIdkpo = view.getIntent().getStringExtra("ROWID") == null ? null
				: Long.valueOf(view.getIntent().getStringExtra("ROWID"));
		if (objIdkpo != null) {
			expression1 = new BinExpression(new Reference("idkpo"), new Value(
					objIdkpo), Operator.EQUAL);
			expression2 = new BinExpression(new Reference("idkpo"), new Value(
					0), Operator.EQUAL);
			expression1 = new BinExpression(expression1, expression2,
					Operator.OR);
			// Rows with idkpo 0 are included alongside the customer's own. For example, ROWID 7
			// gives idkpo = 7 or idkpo = 0.
			setCustomFilter("zlaKpo", expression1);
		}
        if (PreferenceUtil.getString("objId", getContext()) != null)  {
			Long objectId = Long.parseLong(PreferenceUtil.getString("objId",
					getContext()));
			if (objectId != null) {
				String locICI = null, dtPrice = null;
				DBAccess db = new DBAccess(getContext());
				Cursor con = db
						.executeQuery("select ici, DTROZ from CRM_OBJ where _ID = "
								+ objectId);
				if (con.moveToFirst()) {
					locICI = con.getString(0);
				}
				con.close();
				dtPrice = ObjUtil.getDtPrice(objectId,
						ObjUtil.getPriceDateColumn(this.getContext()),
						this.storage);

				// Only the first matching CRM_KPO row is used; without a match, no filterIdkpo is
				// set.
				con = db.executeQuery("select _ID, ZLA, IDORG from CRM_KPO where ICI = '" + locICI + "'");
				if (con.moveToFirst()) {
					Long idKpo = con.getLong(0);
					Long idOrg = con.getLong(2);

					// Columns are referred to through alias A. A row is kept when it belongs to
					// this idKpo. A general row (IDKPO 0) is also kept if its IDORG and IDOKR
					// match or are unset and its PLOD to PLDO range contains dtPrice, with a null
					// PLDO counting as open-ended. The row with _ID 12 is always kept.
					String filterIdkpo = " (A.idkpo = " + idKpo + " or (A.IDKPO=0 " +
							"and ( A.IDORG = " + idOrg + " OR A.IDORG = 0 OR A.IDORG IS NULL ) " +
							"and (A.IDOKR= " + ObjUtil.getIdokr(locICI, this.storage) + " or A.IDOKR=0 or A.IDOKR IS NULL) " +
							"and A.PLOD <= '" + dtPrice + "' and (A.PLDO >= '" + dtPrice + "' OR A.PLDO IS NULL)) or A._ID = 12) ";

					setCustomFilter("filterIdkpo", new ExplExpression(filterIdkpo));
				}
				con.close();
			}
		}
	}
}
