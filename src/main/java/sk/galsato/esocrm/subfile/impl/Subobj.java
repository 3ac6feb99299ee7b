/*
 * Lists CRM_OBJ rows, by default only those whose prek is null or N; Subrek overrides
 * initExpression to show the Y rows instead. A showStsMsg property change reads the selected
 * object's export state and its newest export error, then shows a dialog describing them. Rows are
 * colored by sts_exp, delete and update are hidden for objects whose STS_EXP is E, and opening a
 * result clears the lastSearch preference. All instances share one static handler list holding the
 * refresh handler.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;
import android.database.Cursor;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.db.SQL;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.UnExpression;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileSettings;
import sk.galsato.esocrm.subfile.handlers.RefreshSH;
import sk.galsato.esocrm.subfile.handlers.SubfileHandler;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.ui.MessageDialog;
import sk.galsato.esocrm.views.SubfileView;

public class Subobj extends Subfile {

	@Override
	public void init(Activity view, InitRequest request, String viewName) {
		super.init(view, request, viewName);
		request.get("subfileBindId");
		// Runs after the base init, so the filter is added to an already initialized subfile.
		// Subclasses replace it by overriding initExpression.
		initExpression();
	}

	protected void initExpression() {
		UnExpression expression3 = new UnExpression(new Reference("prek"),
				Operator.IS_NULL);
		BinExpression expression2 = new BinExpression(new Reference("prek"), new Value("N"),
				Operator.EQUAL);
		// Builds prek IS NULL OR prek = N, stored under the filterRek key that Subrek also uses.
		BinExpression expression = new BinExpression(expression3, expression2, Operator.OR);
		setCustomFilter("filterRek", expression);
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event) {
		// The base class handles the event first. The selected row id is read for every property
		// name, not only showStsMsg.
		super.propertyChanged(event);
		String p = event.getPropertyName();
		Serializable objectId = ((SubfileView) view).getSelectedRowId();
		if ("showStsMsg".equals(p)) {
			DBAccess access = new DBAccess(view);
			Cursor c = null;
			try {
				c = access
						.executeQuery("select STS_EXP, errcode, errmsg from CRM_OBJ left join CRM_EXPORT_ERRORS on CRM_OBJ._ID=CRM_EXPORT_ERRORS.IDPARENT and CRM_EXPORT_ERRORS.idtzav='CRM_OBJ' WHERE CRM_OBJ._ID="
								+ objectId + " order by CRM_EXPORT_ERRORS._ID desc");
				if (c.moveToFirst()) {
					String stsExp = c.getString(0);
					String errCode = c.getString(1);
					String errMsg = c.getString(2);
					// Null and N both give the sts_exp_N message, and E has its own message. Any
					// other state shows the error code and message, with ??? in place of a missing
					// part.
					if (stsExp == null || "N".equals(stsExp)) {
						MessageDialog
								.show(view,
										getContext().getString(
												R.string.sts_exp_N),
										MessageDialog.MessageDialogType.INFO);
					} else if ("E".equals(stsExp)) {
						MessageDialog
								.show(view,
										getContext().getString(
												R.string.sts_exp_E),
										MessageDialog.MessageDialogType.INFO);
					} else {
						MessageDialog
								.show(view,
										MessageFormat.format(getContext()
												.getString(R.string.sts_exp_F),
												errCode == null ? "???"
														: errCode, errMsg == null ? "???"
														: errMsg),
										MessageDialog.MessageDialogType.INFO);
					}
				} else {
					// When no CRM_OBJ row has that id, the dialog is shown with a null message.
					MessageDialog
							.show(view, null,
									MessageDialog.MessageDialogType.INFO);
				}
			} catch (Exception e) {
				// Exceptions are only logged, and the finally block releases the cursor either
				// way.
				Log.exception(this, e);
			} finally {
				access.close(c);
			}
		}
	}

	@Override
	public int getRowTextColor(Row row) {
		// The base color is computed first and kept only when sts_exp is not B, F or N.
		int color = super.getRowTextColor(row);
		String stsExp = (String) row.getValue(getSubfileDataInfo()
				.getColumnIndex("sts_exp"));
		if ("B".equals(stsExp) || "F".equals(stsExp)) {
			return R.color.red;
		}
		if ("N".equals(stsExp)) {
			return R.color.green;
		}
		return color;
	}

	/**
	 * Built once when the class loads and returned by resume for every instance, so all callers
	 * get the same list.
	 */
	private static ArrayList<SubfileHandler> lst;

	static {
		lst = new ArrayList<SubfileHandler>();
		lst.add(RefreshSH.getSingleton());
	}

	@Override
	public List<SubfileHandler> resume() {
		return lst;
	}

	@Override
	public boolean isActionVisibled(String action, Object rowId, Object rowData) {
		// Without a selected row every action stays visible.
		if (rowId == null) {
			return true;
		}
		if ("$delete".equals(action) || "$update".equals(action)) {
			// rowId must be a numeric String. The query finds a row only when that object's
			// STS_EXP is E, and that hides delete and update.
			Long id = new Long((String) rowId);
			SQL sql = new SQL(
					"select STS_EXP from CRM_OBJ where _ID = ? and STS_EXP = ?");
			sql.setLong(id);
			sql.setString("E");
			Cursor c = sql.executeSql();
			if (c != null && c.moveToFirst()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public SubfileDataInfo openResult(SubfileSettings settings) {
		// lastSearch is cleared before the base class opens the result.
		PreferenceUtil.putString("lastSearch", null, getContext());
		return super.openResult(settings);
	}

}
