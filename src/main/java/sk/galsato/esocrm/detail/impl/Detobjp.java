/*
 * Runs the detail screen for one item row of a parent CRM_OBJ record, keeping every value in a
 * DataTransfer under keys prefixed "objp_". onInit reads the parent's CRM_KPO data, keeps mnozs
 * and mnozsBal in step, loads discount and price-list data and sets which fields can be edited.
 * onSubmit handles per-field actions (mnozs, mnozsBal, cenmj), product and discount fetches, and
 * the $insert/$update checks before passing to Detail. After a save it refreshes the parent totals
 * through Detobj.updateObjCS. The flags insertActionChanged and closeDetailOnSubmit carry state
 * from init and fetch into submit. getZlavaSQLString and copyZlavaSQLResultToDT are public statics
 * that build and read the same discount column layout.
 */
package sk.galsato.esocrm.detail.impl;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.FetchOpen;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.handlers.CloseAndReOpenDTH;
import sk.galsato.esocrm.detail.handlers.CloseAndRefreshDTH;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.detail.handlers.FetchOpenDTH;
import sk.galsato.esocrm.listener.EditTextWatcher;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.FetchException;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.ObjUtil;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.RequiredException;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.ui.UIUtil;

public class Detobjp extends Detail {

	/**
	 * Set by updateDataFromExistingOBJP when a fetched product already has a row in the same
	 * parent and the screen has switched to $update of that row. onSubmit reads it to reopen a
	 * blank $insert detail and then resets it to false.
	 */
	private boolean insertActionChanged = false;
	/**
	 * Set to false when the screen opens for $insert and to true for any other init action. When
	 * it is false, an $update reopens the detail rather than only closing it.
	 */
	private boolean closeDetailOnSubmit = false;

	/**
	 * Placeholder stored in kprod when Detail.onInit leaves kprod empty. onInit skips completeData
	 * for it, and $insert/$update treat it like an empty kprod, throwing a FetchException for
	 * fetch_kprodnaz.
	 */
	private static final String NO_KPROD_NO_ZLA_VISIBLE = "NO_KPROD";
	/**
	 * Compared in fillAkcSts: when the chosen idcrmzla equals this id, akcSts is not changed to
	 * "I".
	 */
	private static final long ZLA_BEZ_AKCIE_ID = 12L;

	@Override
	public DataTransfer onInit(String actionId, DataTransfer dt) throws DBException {
		// The order of steps matters: fillInfo runs first because it copies the unprefixed idobj
		// into objp_idobj, which prepareKpo and every later step read.
		logDebugTime("DetObjp Init Start");
		fillInfo(dt);

		prepareKpo(dt);

		// A watcher is attached only when the layout contains the field. The two watchers differ
		// only in their last constructor argument.
		EditText mnozsEditText = (EditText) context.findViewById(getRidMnozs());
		if (mnozsEditText != null) {
			mnozsEditText.addTextChangedListener(new EditTextWatcher(getRidMnozs(), "amount", context, false));
		}

		EditText mnozsBalEditText = (EditText) context.findViewById(getRidMnozsBal());
		if (mnozsBalEditText != null) {
			mnozsBalEditText.addTextChangedListener(new EditTextWatcher(getRidMnozsBal(), "amount", context, true));
		}

		// For an existing row, mnozs and mnozsBal are brought into step before Detail.onInit. A
		// non-zero mnozs sets mnozsBal; otherwise mnozsBal sets mnozs.
		if ("$show".equals(actionId) || "$update".equals(actionId)) {
			dt = recountAmountBal(dt);
		}

		// An update also points CRM_ZLA row 1 at the current product for the ITALMARKET and
		// LOCALITAL variants. kodZlaHelper runs here before Detail.onInit, whereas $show runs it
		// afterwards.
		if ("$update".equals(actionId)) {
			dt = kodZlaHelper(dt);
			updateBezZlavyItem(dt);
		}

		dt = super.onInit(actionId, dt);

		if (StringUtil.isNullOrEmpty((String) dt.getObjValue(getFieldPrefix() + "kprod"))) {
			dt.setObjValue(getFieldPrefix() + "kprod", NO_KPROD_NO_ZLA_VISIBLE);
		}

		dt = initZlavy(dt);

		// An insert registers the product fetch and keeps the detail open after submit. Every
		// other action loads price-list data now and clears the lastKprodFilterId preference.
		if ("$insert".equals(actionId)) {
			dt = handleInsertInit(dt);
			closeDetailOnSubmit = false;
		} else {
			loadKPCData(dt);
			PreferenceUtil.putString("lastKprodFilterId", null, context);
			closeDetailOnSubmit = true;
		}

		if (actionId.equals("$show")) {
			dt = kodZlaHelper(dt);
		}

		initPreferences(dt);

		// enableRC reads objp_prc, which prepareKpo set, to decide whether cenmj is locked or its
		// row is highlighted.
		dt = enableRC(dt);

		colorKod(dt);

		// completeData runs only for a real product code, never for an empty kprod or the
		// placeholder.
		String kprod = (String) dt.getObjValue(getFieldPrefix() + "kprod");
		if (!StringUtil.isNullOrEmpty(kprod) && !NO_KPROD_NO_ZLA_VISIBLE.equals(kprod)) {
			completeData(dt);
		}
		// Called after the field values are final, so minobjmn holds the scaled value that the
		// minimum check in onSubmit compares with mnozs.
		prepocetMinObjMn(dt);
		logDebugTime("DetObjp Init End");

		return dt;
	}

	/**
	 * Joins the parent CRM_OBJ row to its CRM_KPO row by ICI. It copies _ID into idkpo, ICI into
	 * ici and PRC into the boolean prc, where only "Y" gives true. KPC and ICI are also saved as
	 * the objKpoKpc and ici preferences. If no row matches, nothing is set.
	 */
	private void prepareKpo(DataTransfer dt) {
		String sql = "SELECT B._ID, B.ICI, A.DTROZ, B.PRC, B.KPC FROM CRM_OBJ A INNER JOIN CRM_KPO B ON A.ICI = B.ICI  WHERE A._ID = "
				+ dt.getLongValue(getFieldPrefix() + "idobj");
		Cursor c = storage.executeQuery(sql);
		try {
			if (c.moveToFirst()) {
				dt.setObjValue(getFieldPrefix() + "idkpo", c.getLong(0));
				dt.setObjValue(getFieldPrefix() + "ici", c.getString(1));
				dt.setObjValue(getFieldPrefix() + "prc", "Y".equals(c.getString(3)));
				PreferenceUtil.putString("objKpoKpc", c.getString(4), context);
				PreferenceUtil.putString("ici", c.getString(1), context);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Replaces minobjmn with mnpred × minobjmn using MathUtil.multiplyConsiderNulls. Example:
	 * mnpred 2 and minobjmn 6 give a minobjmn of 12.
	 */
	private void prepocetMinObjMn(DataTransfer dt) {
		BigDecimal minObjMnPrev = dt.getBigDecimalValue(getFieldPrefix() + "mnpred");
		BigDecimal minObjMn = dt.getBigDecimalValue(getFieldPrefix() + "minobjmn");
		minObjMn = MathUtil.multiplyConsiderNulls(minObjMnPrev, minObjMn);
		dt.setObjValue(getFieldPrefix() + "minobjmn", minObjMn);
	}

	/**
	 * When prc is false, the key listener is removed so cenmj cannot be typed into. When prc is
	 * true, the parent row of cenmj is painted white, and the cast assumes that parent is a
	 * TableRow.
	 */
	private DataTransfer enableRC(DataTransfer dt) {
		boolean prc = dt.getBooleanValue(getFieldPrefix() + "prc");
		EditText cenmjEditText = (EditText) context.findViewById(getRidCenmj());

		if (cenmjEditText != null) {
			if (!prc) {
				cenmjEditText.setKeyListener(null);
			} else {
				TableRow row = (TableRow) cenmjEditText.getParent();
				row.setBackgroundColor(Color.WHITE);
			}
		}
		return dt;
	}

	@Override
	protected DataTransfer refresh(DataTransfer dt) throws DBException {
		return super.refresh(dt);
	}

	/**
	 * Builds the two header texts. detobjp_infoH gets the CRM_KPO name, and detobjp_info gets the
	 * item count. For a non-zero count it also gets the parent's cszak and csdm, rounded to two
	 * decimals by shorten. aktstav comes from CRM_KPRODMN, joined on the items' KPROD.
	 */
	private void fillInfo(DataTransfer dt) {
		StringBuffer info = new StringBuffer();
		String idobj = (String) dt.getObjValue("idobj");
		if (idobj != null) {
			dt.setObjValue(getFieldPrefix() + "idobj", idobj);
		}

		String infoStr = "";
		if (idobj != null) {
			// grouping by o._ID gives at most one row per parent, and count(p._ID) counts that
			// parent's CRM_OBJP rows, so a parent with no items still returns a row with count 0.
			String sql = "select k.naz, o.cszak, o.csdm, count(p._ID), mn.aktstav from CRM_OBJ o "
					+ "left join CRM_KPO k on o.ici = k.ici left join CRM_OBJP p on o._ID = p.idobj "
					+ "left join CRM_KPRODMN mn on mn.KPROD = p.KPROD where o._ID = " + sqlText(idobj) + " group by o._ID";
			Cursor c = storage.executeQuery(sql);
			if (c.moveToFirst()) {
				c.getCount();
				infoStr = c.getString(0);
				info.append("počet položiek: ").append(c.getString(3));
				if (c.getString(3) != null && !c.getString(3).equals("0")) {
					info.append(", základ: ").append(shorten(c.getString(1))).append("€");
					info.append(", spolu s DPH: ").append(shorten(c.getString(2))).append("€");
				}
				dt.setObjValue(getFieldPrefix() + "aktstav", c.getInt(4));
			}
			c.close();
		}
		dt.setObjValue(getFieldPrefix() + "detobjp_infoH", infoStr);
		dt.setObjValue(getFieldPrefix() + "detobjp_info", info);
	}

	/**
	 * String.valueOf turns a null argument into the text "null", which is then escaped and quoted
	 * like any other string.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Rounds to two decimals half up. Example: "12.345" becomes "12.35" and "7" becomes "7.00".
	 */
	private String shorten(String val) {
		BigDecimal n = new BigDecimal(val);
		n = n.setScale(2, RoundingMode.HALF_UP);
		return n.toString();
	}

	/**
	 * The objId preference is read by updateDataFromExistingOBJP and cleared in onSubmit after
	 * cancel, insert, update or delete.
	 */
	private void initPreferences(DataTransfer dt) {
		PreferenceUtil.putString("objId", (String) dt.getObjValue(getFieldPrefix() + "idobj"), context);
	}

	/**
	 * Registers a fetch on kprod, bound to the detail and started from the naz field. Each
	 * addField maps a detail field to a column of the fetched record: kmj fills both kmj and
	 * kprodKmj, and cenabezdph fills cenlokpc. The fetch name fetch_kprodnaz is the action id that
	 * onSubmit sends to handleKprodFetch.
	 */
	private DataTransfer handleInsertInit(DataTransfer dt) {
		FetchOpen fo = new FetchOpen("kprod");
		fo.setName("fetch_kprodnaz");
		fo.setBoundToDetail(true);
		fo.setFetchField(getFieldPrefix() + "naz");
		fo.addField(getFieldPrefix() + "naz", "naz");
		fo.addField(getFieldPrefix() + "kprod", "kprod");
		fo.addField(getFieldPrefix() + "kmj", "kmj");
		fo.addField(getFieldPrefix() + "kprodKmj", "kmj");
		fo.addField(getFieldPrefix() + "kprodKmj2", "kmj2");
		fo.addField(getFieldPrefix() + "spec1", "spec1");
		fo.addField(getFieldPrefix() + "pnas", "pnas");
		fo.addField(getFieldPrefix() + "minobjmn", "minobjmn");
		fo.addField(getFieldPrefix() + "mpc", "mpc");
		fo.addField(getFieldPrefix() + "mn2", "mn2");
		fo.addField(getFieldPrefix() + "mnpred", "mnpred");
		fo.addField(getFieldPrefix() + "prepocet", "prepocet");
		fo.addField(getFieldPrefix() + "pzlava", "pzlava");
		fo.addField(getFieldPrefix() + "cenlokpc", "cenabezdph");
		fo.addField(getFieldPrefix() + "aktstav", "aktstav");
		dt.addDTHandler(new FetchOpenDTH(fo));
		return dt;
	}

	@Override
	public DataTransfer onSubmit(String actionId, DataTransfer dt) throws DBException {
		logDebugTime("DetObjp OnSubmit - " + actionId + "  Start");

		// Edits of mnozsBal, mnozs and cenmj recompute the row and return early, without calling
		// Detail.onSubmit.
		if ((getFieldPrefix() + "mnozsBal").equals(actionId)) {
			dt = recountAmountBal(dt);
			dt = recountItem(dt, true);
			logDebugTime("DetObjp " + actionId + " end");
			return dt;
		}

		if ((getFieldPrefix() + "mnozs").equals(actionId)) {
			dt = recountAmount(dt);
			dt = recountItem(dt, true);
			logDebugTime("DetObjp " + actionId + " end");
			return dt;
		} else if ((getFieldPrefix() + "cenmj").equals(actionId)) {
			boolean isPrc = dt.getBooleanValue(getFieldPrefix() + "prc");

			BigDecimal cenreal = dt.getBigDecimalValue(getFieldPrefix() + "cenreal");
			BigDecimal cenmj = dt.getBigDecimalValue(getFieldPrefix() + "cenmj");

			// rc "Y" marks a typed price that differs from the computed cenreal, and is set only
			// when prc allows price changes. With rc set, recountItem keeps the typed cenmj and
			// clears any discount.
			if (isPrc && !MathUtil.equalConsiderNulls(cenmj, cenreal)) {
				dt.setObjValue(getFieldPrefix() + "rc", "Y");
				logDebugTime("DetObjp " + actionId + " end");
			}
			return recountItem(dt, true);
		} else if ("fetch_kprod".equals(actionId) || "fetch_kprodnaz".equals(actionId)) {
			setInitFocus();
			dt = handleKprodFetch(dt);
			logDebugTime("DetObjp " + actionId + " end");
			return dt;
		} else if ("fetch_zla".equals(actionId)) {
			if (dt.getBigDecimalValue(getFieldPrefix() + "mnozs") == null) {
				onSubmit(getFieldPrefix() + "mnozsBal", dt);
			} else {
				dt = recountItem(dt, true);
			}
		}

		if ("$insert".equals(actionId) || "$update".equals(actionId)) {
			// Neither branch above returns, so after fetch_zla processing still reaches
			// Detail.onSubmit below.
			if (dt.getBigDecimalValue(getFieldPrefix() + "mnozs") == null
					&& dt.getBigDecimalValue(getFieldPrefix() + "mnozsBal") != null) {
				dt = recountAmountBal(dt);
			}
			BigDecimal cenmj = dt.getBigDecimalValue(getFieldPrefix() + "cenmj");
			BigDecimal mpc = dt.getBigDecimalValue(getFieldPrefix() + "mpc");

			// An edited price may not drop below mpc when prc and rc are both set. Example: mpc 10
			// and cenmj 9.50 throws error_mpc_check.
			if (dt.getBooleanValue(getFieldPrefix() + "prc") && dt.getBooleanValue(getFieldPrefix() + "rc")
					&& mpc != null && cenmj != null && cenmj.compareTo(mpc) < 0) {
				throw new DBException(context.getString(R.string.error_mpc_check));
			}

			if (dt.getBooleanValue(getFieldPrefix() + "hardCheck")
					&& dt.getBigDecimalValue(getFieldPrefix() + "minobjmn") != null && !isVzorka(dt)) {
				BigDecimal minObjMn = dt.getBigDecimalValue(getFieldPrefix() + "minobjmn");

				// Enforces minobjmn as a minimum, and when pnas is set also as a multiple.
				// Example: minimum 6 rejects 4 and, with pnas, rejects 8 but accepts 12. Samples
				// (isVzorka) are exempt. A missing mnozs is rejected as below the minimum.
				if (dt.getBigDecimalValue(getFieldPrefix() + "mnozs") == null
						|| dt.getBigDecimalValue(getFieldPrefix() + "mnozs").compareTo(minObjMn) < 0) {
					throw new DBException(context.getString(R.string.error_minObjMn_check));
				} else if (minObjMn != null && minObjMn.compareTo(BigDecimal.ZERO) > 0) {
					if (dt.getBooleanValue(getFieldPrefix() + "pnas")
							&& dt.getBigDecimalValue(getFieldPrefix() + "mnozs").remainder(minObjMn)
									.compareTo(BigDecimal.ZERO) != 0) {
						throw new DBException(context.getString(R.string.error_pnas_check));
					}
				}
			}

			// The order of these steps matters. Discount fields must be set by handleZlavy before
			// recountItem prices the row, and checkDrZlavy comes after recountItem because it
			// reads the cszak computed there.
			dt = checkSarzaExpiracia(dt);
			dt.setObjValue("iduser", session.getUser().recordId.longValue());
			// A missing product throws a FetchException naming fetch_kprodnaz instead of saving;
			// the placeholder counts as missing.
			if (StringUtil.isNullOrEmpty(dt.getStringValue(getFieldPrefix() + "kprod"))
					|| NO_KPROD_NO_ZLA_VISIBLE.equals(dt.getStringValue(getFieldPrefix() + "kprod"))) {
				throw new FetchException("fetch_kprodnaz");
			}

			handleZlavy(dt, false);
			checkMnozsKsIsInteger(dt);
			recountAmount(dt);
			recountItem(dt, true);
			checkDrZlavy(dt);
			fillAkcSts(dt);
		}

		// Detail.onSubmit performs the action. After an insert, update or delete, the parent's
		// totals are recomputed from ndt's idobj whenever it is present.
		DataTransfer ndt = super.onSubmit(actionId, dt);

		if ("$insert".equals(actionId) || "$update".equals(actionId) || "$delete".equals(actionId)) {
			Object oidobj = ndt.getObjValue(getFieldPrefix() + "idobj");
			if (oidobj != null) {
				Detobj.updateObjCS(storage, oidobj);
			}
		}

		if ("$cancel".equals(actionId) || "$insert".equals(actionId) || "$update".equals(actionId)
				|| "$delete".equals(actionId)) {
			PreferenceUtil.putString("objId", null, context);
		}
		// In these cases the plain close-and-refresh handler is replaced by close-and-reopen. When
		// a fetch had switched an insert to an update, the reopened screen becomes a new $insert
		// with no id, and the flag is reset.
		if ("$cancel".equals(actionId) || "$insert".equals(actionId)
				|| ("$update".equals(actionId) && insertActionChanged)
				|| ("$update".equals(actionId) && !closeDetailOnSubmit)) {
			ndt.removeDTHandler(CloseAndRefreshDTH.class);
			ndt.addDTHandler(new CloseAndReOpenDTH());
			if (insertActionChanged) {
				ndt.setInitActionId("$insert");
				ndt.setId(null);
				insertActionChanged = false;
			}
		}
		logDebugTime("DetObjp " + actionId + " end");
		return ndt;
	}

	/**
	 * When kprodKmj is "KS", mnozs must be a whole number. Example: 2.5 is rejected and 3 passes.
	 * A null mnozs is not checked here.
	 */
	private void checkMnozsKsIsInteger(DataTransfer dt) throws DBException {
		if ("KS".equals(dt.getStringValue(getFieldPrefix() + "kprodKmj"))
				&& dt.getBigDecimalValue(getFieldPrefix() + "mnozs") != null
				&& !MathUtil.isInteger(dt.getBigDecimalValue(getFieldPrefix() + "mnozs"))) {
			throw new DBException(context.getString(R.string.objp_mnozs_ks_not_integer));
		}
	}

	/**
	 * Checks by the location type description whether the order is a sample.
	 */
	private boolean isVzorka(DataTransfer dt) {

		Long idobj = dt.getLongValue(getFieldPrefix() + "idobj");

		// Any row whose joined KTYD starts with "VZ" makes the parent count as a sample.
		Cursor rs = storage
				.executeQuery("SELECT \tB.KTYD FROM CRM_OBJ A INNER JOIN CRM_LOKTYD B ON A.IDLOKTYD = B._ID WHERE B.KTYD LIKE 'VZ%' AND A._ID = "
						+ idobj);
		if (rs.moveToFirst()) {
			return true;
		} else
			return false;
	}

	/**
	 * Applies only when idacrmzla points to a CRM_ZLA row with drzla "Y". Then mnod is a lower
	 * bound: for kme "EUR" it applies to cszak, and for kme "KS" it applies to mnozs. Example:
	 * mnod 50 and cszak 40 throws noValidDZlaCena. Other kme values are not checked.
	 */
	private void checkDrZlavy(DataTransfer dt) throws DBException {
		Long idcrmzla = dt.getLongValue(getFieldPrefix() + "idacrmzla");
		if (idcrmzla != null) {
			String zlaSql = "select drzla,kme,mnod from crm_zla where _id = " + idcrmzla;
			Cursor rs = storage.executeQuery(zlaSql);
			logDebugTime("start moveToFirst");
			if (rs != null && rs.moveToFirst()) {
				logDebugTime("end moveToFirst");
				String drzla = rs.getString(0);
				String kme = rs.getString(1);
				BigDecimal mnod = BigDecimal.valueOf(rs.getDouble(2));
				BigDecimal mnozs = dt.getBigDecimalValue(getFieldPrefix() + "mnozs");
				BigDecimal cszak = (BigDecimal) dt.getObjValue(getFieldPrefix() + "cszak");
				if ("Y".equals(drzla)) {
					boolean error = false;
					String msg_error = null;
					if ("EUR".equals(kme)) {
						if (!MathUtil.isGreaterOrEqual(cszak, mnod)) {
							error = true;
							msg_error = context.getString(R.string.noValidDZlaCena);
						}
					} else if ("KS".equals(kme)) {
						if (!MathUtil.isGreaterOrEqual(mnozs, mnod)) {
							error = true;
							msg_error = context.getString(R.string.noValidDZlaMnozs);
						}
					}
					if (error) {
						throw new DBException(msg_error);
					}
				}
			}
			rs.close();
		}
	}

	/**
	 * Only in the TAURIS variant: moves focus to mnozsBal and attaches another amount watcher to
	 * it. Each call adds one more watcher.
	 */
	protected void setInitFocus() {
		if ("TAURIS".equals(Variants.getVariant(context))) {
			UIUtil.setFocusToField(context, getRidMnozsBal());
			EditText et1 = (EditText) context.findViewById(getRidMnozsBal());
			if (et1 != null) {
				et1.addTextChangedListener(new EditTextWatcher(getRidMnozsBal(), "amount", context, true));
			}
		}
	}

	/**
	 * Runs after a product is fetched. It first switches to an existing row of the same product,
	 * then resets the discount and price-entry state and loads price-list data. After that it
	 * applies an automatic discount, prices the row and requests a UI refresh.
	 */
	private DataTransfer handleKprodFetch(DataTransfer dt) throws FetchException {
		dt = updateDataFromExistingOBJP(dt);
		updateBezZlavyItem(dt);
		clearZlava(dt);
		disableRCenaForNullMPC(dt);
		setMnozsHints(dt);
		loadKPCData(dt);

		// A discount is applied automatically only when the predAkcie setting is not "manual" and
		// this detail is "detobjp".
		if (!"manual".equals(GlobalSettings.getPredAkcie(context)) && detailId.equals("detobjp")) {
			handleZlavy(dt, false);
		}

		dt = recountItem(dt, false);
		dt.addDTHandler(DTHandlers.REFRESH);
		colorKod(dt);
		prepocetMinObjMn(dt);

		// In the TAURIS variant the detobjp screen starts mnozsBal at 1.
		if (Variants.isVariant(context, "TAURIS") && detailId.equals("detobjp")) {
			dt.setObjValue(getFieldPrefix() + "mnozsBal", BigDecimal.ONE);
		}

		return dt;
	}

	/**
	 * Clears every stored discount field, so the price is recomputed from cenlokpc alone.
	 */
	private void clearZlava(DataTransfer dt) {
		dt.setObjValue(getFieldPrefix() + "idcrmzla", null);
		dt.setObjValue(getFieldPrefix() + "idacrmzla", null);
		dt.setObjValue(getFieldPrefix() + "idlokzla", null);
		dt.setObjValue(getFieldPrefix() + "zlaKod", null);
		dt.setObjValue(getFieldPrefix() + "zla", null);
		dt.setObjValue(getFieldPrefix() + "cennova", null);
		dt.setObjValue(getFieldPrefix() + "zlaName", null);
		dt.setObjValue(getFieldPrefix() + "zlaKod", null);
		dt.setObjValue(getFieldPrefix() + "zlaDescription", null);
	}

	/**
	 * With no mpc, cenmj is made read-only. With mpc and prc, cenmj gets a plain text key listener
	 * again and rc is reset to "N", so the price stays computed until the user edits it.
	 */
	private void disableRCenaForNullMPC(DataTransfer dt) {
		EditText cenmjEditText = (EditText) context.findViewById(getRidCenmj());
		if (dt.getObjValue(getFieldPrefix() + "mpc") == null) {
			if (cenmjEditText != null) {
				cenmjEditText.setKeyListener(null);
			}
		} else {
			if (dt.getBooleanValue(getFieldPrefix() + "prc")) {
				cenmjEditText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
				dt.setObjValue(getFieldPrefix() + "rc", "N");
			}
		}
	}

	@Override
	protected DataTransfer close(DataTransfer dt) throws DBException {
		return super.close(dt);
	}

	/**
	 * Looks for a row with the same kprod in the parent named by the objId preference, where the
	 * parent's PREK is 'N' or null. If one is found, the screen switches to $update of that row,
	 * loads its mnozs and idLokZla, and sets insertActionChanged.
	 */
	private DataTransfer updateDataFromExistingOBJP(DataTransfer dt) {

		Cursor cursor = storage
				.executeQuery("select A._ID, A.MNOZS, A.IDLOKZLA  from CRM_OBJP A  left join CRM_OBJ B on A.IDOBJ = B._ID  "
						+ "where A.KPROD = "
						+ sqlText(dt.getStringValue(getFieldPrefix() + "kprod"))
						+ "  "
						+ "and A.IDOBJ = "
						+ sqlText(PreferenceUtil.getString("objId", context))
						+ " and (B.PREK = 'N' or B.PREK is null ) ");

		if (cursor.moveToFirst()) {
			insertActionChanged = true;
			dt.setInitActionId("$update");
			dt.setId(cursor.getLong(0));
			dt.setObjValue(getFieldPrefix() + "mnozs", cursor.getDouble(1));
			dt.setObjValue(getFieldPrefix() + "idLokZla", cursor.getLong(2));
		}
		cursor.close();
		return dt;
	}

	/**
	 * Colours the detobjp_zla label red when ObjUtil.zlaExists reports a discount for this product
	 * and parent.
	 */
	private void colorKod(DataTransfer dt) {
		if (ObjUtil.zlaExists((String) dt.getObjValue(getFieldPrefix() + "kprod"),
				dt.getLongValue(getFieldPrefix() + "idobj"), storage)) {
			TextView t = (TextView) context.findViewById(R.id.detobjp_zla);
			if (t != null) {
				t.setTextColor(Color.RED);
			}
		}
	}

	/**
	 * Only for the ITALMARKET and LOCALITAL variants. When CRM_ZLA has no row with _ID below 3, it
	 * inserts rows 1 and 2. It then points row 1 at the current product's id and code.
	 */
	private void updateBezZlavyItem(DataTransfer dt) {
		if (Variants.isVariant(context, "ITALMARKET") || Variants.isVariant(context, "LOCALITAL")) {
			Cursor cursor = storage.executeQuery("SELECT _ID FROM CRM_ZLA WHERE _ID < 3");
			if (!cursor.moveToFirst()) {
				String insertCrmZlaSql = "INSERT INTO CRM_ZLA(_ID,IDUSER,IDLOKZLA, IDKPROD, IDKPO, KOD, NAZ, KZLA, DRZLA, PKUM, KME, IDLOKPREAK)"
						+ " VALUES (1, 0, null, 0, 1, ' BEZ AKCIE', ' BEZ AKCIE', ' BEZ AKCIE', 'N', 'N', 'EUR', 0);";
				storage.executeUpdate(insertCrmZlaSql);
				String insertCrmZlaSql2 = "INSERT INTO CRM_ZLA(_ID,IDUSER,IDLOKZLA, IDKPROD, IDKPO, IDLOKPREAK)"
						+ " VALUES (2, 0, 1, 0, 0, 0);";
				storage.executeUpdate(insertCrmZlaSql2);
			}

			String kprod = (String) dt.getObjValue(getFieldPrefix() + "kprod");
			Long idKPROD = ObjUtil.getIdKProd(kprod, storage);
			storage.executeUpdate("UPDATE CRM_ZLA set IDKPROD = " + idKPROD + ", KPROD = " + sqlText(kprod)
					+ " where _id = 1");
		}
	}

	private DataTransfer kodZlaHelper(DataTransfer dt) {
		// appends the discount name to the 'BEZ AKCIE' code
		String zlaKod = (String) dt.getObjValue(getFieldPrefix() + "zlaKod");
		String idcrmzla = (String) dt.getObjValue(getFieldPrefix() + "idacrmzla");

		// Acts only when zlaKod is exactly "BEZ AKCIE" and idacrmzla is set. It appends the NAZ of
		// that CRM_ZLA row after a space, and leaves the code unchanged if no row is found.
		if (zlaKod != null && idcrmzla != null && zlaKod.equals("BEZ AKCIE")) {
			Cursor cursor = storage.executeQuery("select NAZ from CRM_ZLA where _ID = " + sqlText(idcrmzla));
			if (cursor.moveToNext()) {
				dt.setObjValue(getFieldPrefix() + "zlaKod", zlaKod + " " + cursor.getString(0));
			}

			cursor.close();
		}

		return dt;
	}

	/**
	 * When idcrmzla is already set, loads its CRM_ZLA_VIEW row. It creates the items zlaKod and
	 * zlaDescription as enabled and zlaName as disabled, and copies typZla and pinezlamoz.
	 */
	private DataTransfer initZlavy(DataTransfer dt) {
		BigDecimal oldCrmzlaId = dt.getBigDecimalValue(getFieldPrefix() + "idcrmzla");
		if (oldCrmzlaId != null) {
			String sql = "select KZLA,POPIS,NAZ, TYPZLA, ZLA, CENNOVA, PINEZLAMOZ from CRM_ZLA_VIEW where _id = "
					+ oldCrmzlaId;
			Cursor cursor = storage.executeQuery(sql);
			if (cursor.moveToNext()) {
				DefaultEsoData ddt4 = new DefaultEsoData();
				ddt4.setName(getFieldPrefix() + "zlaKod");
				ddt4.setEnabled(true);
				ddt4.setVisibled(true);
				ddt4.setObjValue(cursor.getString(0));
				dt.setItem(ddt4);

				DefaultEsoData ddt5 = new DefaultEsoData();
				ddt5.setName(getFieldPrefix() + "zlaDescription");
				ddt5.setEnabled(true);
				ddt5.setVisibled(true);
				ddt5.setObjValue(cursor.getString(1));
				dt.setItem(ddt5);

				DefaultEsoData ddt6 = new DefaultEsoData();
				ddt6.setName(getFieldPrefix() + "zlaName");
				ddt6.setEnabled(false);
				ddt6.setVisibled(true);
				ddt6.setObjValue(cursor.getString(2));
				dt.setItem(ddt6);

				dt.setObjValue(getFieldPrefix() + "typZla", cursor.getString(3));
				// zla and cennova are stored only when non-zero, so a zero read from the view
				// leaves the field unchanged.
				double zla = cursor.getDouble(4);
				if (zla != 0)
					dt.setObjValue(getFieldPrefix() + "zla", BigDecimal.valueOf(zla));
				double cennova = cursor.getDouble(5);
				if (cennova != 0)
					dt.setObjValue(getFieldPrefix() + "cennova", BigDecimal.valueOf(cennova));

				boolean pinEzlaMoz = "Y".equals(cursor.getString(6));
				dt.setObjValue(getFieldPrefix() + "pinezlamoz", pinEzlaMoz);
			}
			cursor.close();
		}
		return dt;
	}

	@Override
	protected void completeData(DataTransfer dt) throws RequiredException {
		super.completeData(dt);
	}

	@Override
	protected DataTransfer insert(DataTransfer dt) throws DBException {
		return super.insert(dt);
	}

	/**
	 * Fills zlaOdb and prirOdb only when at least one of them is missing. They come from the
	 * customer's CRM_KPO ZLA and PRIR, and each is forced to zero when blocked. It then derives
	 * odbCenaChange from the two.
	 */
	private void updateOdbZlaAndPrir(DataTransfer dt) {
		if (dt.getLongValue(getFieldPrefix() + "zlaOdb") == null
				|| dt.getLongValue(getFieldPrefix() + "prirOdb") == null) {
			Long idobj = dt.getLongValue(getFieldPrefix() + "idobj");
			if (idobj != null) {

				Long crmzlaId;

				boolean applyOdbPrir = true, applyOdbZla = true;

				crmzlaId = dt.getLongValue(getFieldPrefix() + "idacrmzla");
				// A chosen discount whose pIneZlaMoz is "N" blocks both customer adjustments.
				if (crmzlaId != null) {
					Cursor crsr = storage.executeQuery("select pIneZlaMoz from crm_zla where _id = " + crmzlaId);
					if (crsr.moveToFirst()) {
						String zlaPzlava = crsr.getString(0);
						applyOdbZla = !"N".equals(zlaPzlava);
						applyOdbPrir = !"N".equals(zlaPzlava);
					}
					crsr.close();
				}

				String kprod = (String) dt.getObjValue(getFieldPrefix() + "kprod");

				// The price-list row valid on the parent's price date (today when that date is
				// null) can block each adjustment separately: BEZZLAVY "Y" blocks zlaOdb and
				// BEZPRIRAZKY "Y" blocks prirOdb.
				if (kprod != null && (applyOdbZla || applyOdbPrir)) {

					final String sql = "select c.BEZZLAVY, c.BEZPRIRAZKY from crm_obj a "
							+ "left join crm_kpo b on a.ici=b.ici "
							+ "left join crm_lokpc c on c.kpc = b.kpc and c.kprod = "
							+ sqlText(kprod)
							+ " and date(c.dtod) <= coalesce(date(a."
							+ ObjUtil.getPriceDateColumn(context)
							+ "), date('now')) "
							+ " and (date(c.dtdo) >= coalesce(date(a."
							+ ObjUtil.getPriceDateColumn(context)
							+ "), date('now')) or c.dtdo is null) where a._id="
							+ idobj.toString();

					Cursor cursor = storage.executeQuery(sql);
					if (cursor.moveToFirst()) {
						if ("Y".equals(cursor.getString(0))) {
							applyOdbZla = false;
						}
						if ("Y".equals(cursor.getString(1))) {
							applyOdbPrir = false;
						}
					}
					cursor.close();
				}

				Integer[] odbZlaAndPrir = null;
				Integer odbZlaVal = null;
				Integer odbPrirVal = null;

				// The helper returns {PRIR, ZLA}, so index 0 feeds prirOdb and index 1 feeds
				// zlaOdb. If it returns null, both values stay null unless blocked.
				if ((applyOdbZla || applyOdbPrir) && (odbZlaAndPrir = getOdbZlaAndPrir(dt)) != null) {
					odbPrirVal = odbZlaAndPrir[0];
					odbZlaVal = odbZlaAndPrir[1];
				}

				dt.setObjValue(getFieldPrefix() + "zlaOdb", applyOdbZla ? odbZlaVal : Util.ZERO_INTEGER);
				dt.setObjValue(getFieldPrefix() + "prirOdb", applyOdbPrir ? odbPrirVal : Util.ZERO_INTEGER);
			}
		}
		// odbCenaChange is zlaOdb minus prirOdb and is computed only while it is unset. Example:
		// ZLA 8 and PRIR 3 give 5, which updateCenmjWithZlava applies as a 5 percent reduction.
		if (dt.getLongValue(getFieldPrefix() + "zlaOdb") != null
				&& dt.getLongValue(getFieldPrefix() + "prirOdb") != null
				&& dt.getObjValue(getFieldPrefix() + "odbCenaChange") == null) {
			Integer z = dt.getLongValue(getFieldPrefix() + "zlaOdb").intValue();
			Integer p = dt.getLongValue(getFieldPrefix() + "prirOdb").intValue();
			if (z == null) {
				z = Util.ZERO_INTEGER;
			}
			if (p == null) {
				p = Util.ZERO_INTEGER;
			}
			Integer odbCenaChange = (z - p);
			dt.setObjValue(getFieldPrefix() + "odbCenaChange", odbCenaChange);
		}
	}

	/**
	 * Chooses a discount when none is chosen yet (idcrmzla null or 0) and the price was not typed
	 * in (rc false). In manual mode it throws FetchException("fetch_zla") so the user picks one
	 * when ObjUtil.zlaExists finds any; otherwise it does nothing. In automatic mode it copies the
	 * first matching row into the fields.
	 */
	private void handleZlavy(DataTransfer dt, boolean zlavaIdUsed) throws FetchException {
		Variants.isVariant(context, "TAURIS");

		Long crmzlaId = dt.getLongValue(getFieldPrefix() + "idcrmzla");
		Long acrmzlaId = dt.getLongValue(getFieldPrefix() + "idacrmzla");
		Long idkpo = dt.getLongValue(getFieldPrefix() + "idkpo");

		if ((crmzlaId == null || crmzlaId == 0) && !dt.getBooleanValue(getFieldPrefix() + "rc")
				&& ("$update".contains(dt.getActionId()) || "$insert".contains(dt.getActionId()) || "fetch_kprodnaz"
						.contains(dt.getActionId()))) {

			Long idobj = dt.getLongValue(getFieldPrefix() + "idobj");
			String kprod = (String) dt.getObjValue(getFieldPrefix() + "kprod");
			Long idkprod = ObjUtil.getIdKProd(kprod, storage);
			if (idkprod != null && idobj != null) {
				Cursor cursor = null;
				String dtPrice = ObjUtil.getDtPrice(idobj, ObjUtil.getPriceDateColumn(context), storage);
				if ("manual".equals(GlobalSettings.getPredAkcie(context)) && !zlavaIdUsed) {

					boolean existZla = ObjUtil.zlaExists(kprod, idobj, storage);
					if (existZla) {
						throw new FetchException("fetch_zla");
					} else {
						return;
					}
				} else {
					// Without zlavaIdUsed, a candidate list is queried for the product, price date
					// and customer. With it, the stored discount is reloaded: from crm_zla by
					// idacrmzla when set, otherwise from crm_zla_view by idcrmzla.
					if (!zlavaIdUsed) {
						String sql = getZlavaSQLString(context, storage, kprod, null,
								dt.getBigDecimalValue(getFieldPrefix() + "cenlokpc"), null, idkpo,
								dt.getStringValue(getFieldPrefix() + "ici"), dtPrice, false, null);
						cursor = storage.executeQuery(sql);
					} else if (crmzlaId != null) {
						String sql = acrmzlaId != null ? "select idLokZla,_id,typZla,cennova,kzla,pIneZlaMoz, popis, zla, naz, _ida from  "
								+ "crm_zla where _id = " + acrmzlaId
								: "select idLokZla,_id,typZla,cennova,kzla,pIneZlaMoz, popis, zla, naz, _ida from  "
								+ "crm_zla_view where _id = "
								+ crmzlaId;
						cursor = storage.executeQuery(sql);
					} else {
						return;
					}
				}

				if (cursor.moveToFirst()) {

					// In the ITALMARKET variant, several candidates are not resolved
					// automatically. An $insert throws fetch_zla so the user chooses, and other
					// actions keep the current fields.
					if (Variants.isVariant(context, "ITALMARKET") && cursor.getCount() > 1) {
						cursor.close();
						if (dt.getActionId().equals("$insert"))
							throw new FetchException("fetch_zla");
						else
							return;
					}
					copyZlavaSQLResultToDT(cursor, dt, false, getFieldPrefix());
				}

				cursor.close();
			}
		}
	}

	/**
	 * Method returns SQL string builded according set parameters Parameters
	 * which are not used, should be filled by null values
	 * 
	 * @param context
	 *            note : important - null is not allowed!
	 * @param getKPROD
	 *            if true - method returns `select kprod`
	 * @param ptyp
	 *            if "ALL", `A.PTYP is not null` is added, otherwise if not
	 *            blank, `A.PTYP = ptyp` is added
	 */
	public static String getZlavaSQLString(Activity context, DBDataStorage storage, String kprod, Long kprodId,
			BigDecimal maxCennova, String kpc, Long idkpo, String ici, String dtPrice, boolean getKPROD, String ptyp) {

		// In the TAURIS variant, a non-null maxCennova excludes price-type ('C') discounts whose
		// cennova is not below it. With getKPROD, the same limit is taken per product from the
		// CRM_LOKPC price valid on dtPrice.
		boolean fixZlavy = Variants.isVariant(context, "TAURIS");

		String ptypCondition = StringUtil.isNullOrBlank(ptyp) ? ""
				: "ALL".equals(ptyp) ? " AND A.PTYP is not null " : " AND A.PTYP = " + sqlText(ptyp) + " ";

		// Matches discounts either tied to idkpo, or general (IDKPO 0) with IDORG and IDOKR equal
		// to the customer's or 0/null, and valid on dtPrice. The ordering puts customer-specific
		// rows first, then lower prior, then lower cennova. The selected column order is the one
		// copyZlavaSQLResultToDT reads.
		return "select "
				+ (getKPROD ? " A.KPROD "
						: " A.idLokZla, A._id, A.typZla, A.cennova, A.kzla, A.pIneZlaMoz, A.popis, A.zla, A.naz, A._ida, A.prior, A.KOD, A.PLOD, A.PLDO ")
				+ "from crm_zla_view A inner join crm_kprod B on B.kprod = A.kprod "
				+ (getKPROD ? "inner join ("
						+ "select CENA, KPROD " + "\tfrom CRM_LOKPC "
						+ "\twhere kpc = " + kpc
						+ " AND DTOD <= " + sqlText(dtPrice) + " and (DTDO >= " + sqlText(dtPrice) + " or DTDO IS NULL) "
						+ "\t) C on C.KPROD = A.KPROD "

						: " ")
				+ "where "
				+ (StringUtil.isNullOrBlank(kprod) ? " " : " A.kprod = " + sqlText(kprod) + " and ")
				+ (kprodId == null ? "  " : " B._id = " + kprodId + " and ")
				+ (fixZlavy && maxCennova != null ?
				" ( (A.typZla == 'C' and A.cennova < " + maxCennova + ") or (A.typZla != 'C') ) and "
						: " ")
				+ (getKPROD ?
				" ( (A.typZla == 'C' and A.cennova < C.cena) or (A.typZla != 'C') ) and "
						: " ")
				+ "  ( A.IDKPO = "
				+ idkpo
				+ "  \t\tor ( A.IDKPO = 0 "
				+ "and ( A.IDORG = "
				+ ObjUtil.getIdorg(ici, storage)
				+ " OR A.IDORG = 0 OR A.IDORG IS NULL )  \t\t\tand ( A.IDOKR = "
				+ ObjUtil.getIdokr(ici, storage)
				+ " OR A.IDOKR = 0  OR A.IDOKR IS NULL ) \t\t\t   ) \t\t)  "
				+ "and A.plod <= "
				+ sqlText(dtPrice)
				+ " \tand (A.pldo >= "
				+ sqlText(dtPrice)
				+ " OR A.pldo is null) "
				+ ptypCondition + " " + " order by A.idkpo desc, A.prior asc, A.cennova asc ";
	}

	/**
	 * Copies the first columns of the cursor's current row into the discount fields named with
	 * pref, so the cursor must already be positioned on a row. A null or closed cursor leaves dt
	 * unchanged.
	 */
	public static DataTransfer copyZlavaSQLResultToDT(final Cursor cursor, DataTransfer dt, boolean setForKOD,
			String pref) {
		if (cursor == null || cursor.isClosed()) {
			return dt;
		}

		final String r = pref;

		// For a null dt, a new DataTransfer is built with one item per field, because setObjValue
		// below needs the items to exist.
		if (dt == null) {
			// creates the items that are filled below
			dt = new DataTransfer();
			dt = addItemInDataTransfer(dt, r + "idlokzla", null);
			dt = addItemInDataTransfer(dt, r + "idcrmzla", null);
			dt = addItemInDataTransfer(dt, r + "typZla", null);
			dt = addItemInDataTransfer(dt, r + "cennova", null);
			dt = addItemInDataTransfer(dt, r + "zlaKod", null);
			dt = addItemInDataTransfer(dt, r + "pinezlamoz", null);
			dt = addItemInDataTransfer(dt, r + "zlaDescription", null);
			dt = addItemInDataTransfer(dt, r + "zla", null);
			dt = addItemInDataTransfer(dt, r + "zlaName", null);
			dt = addItemInDataTransfer(dt, r + "idacrmzla", null);

			if (setForKOD) {
				dt = addItemInDataTransfer(dt, "kod", null);
				dt = addItemInDataTransfer(dt, "zlaPlod", null);
				dt = addItemInDataTransfer(dt, "zlaPldo", null);
				dt = addItemInDataTransfer(dt, "pocetZliav", null);
			}
		}

		// Columns 0–9 follow the non-KPROD select list of getZlavaSQLString. Column 10 (prior) is
		// skipped, and pinezlamoz becomes true only for "Y".
		dt.setObjValue(r + "idlokzla", cursor.getLong(0));
		dt.setObjValue(r + "idcrmzla", cursor.getLong(1));
		dt.setObjValue(r + "typZla", cursor.getString(2));
		dt.setObjValue(r + "cennova", BigDecimal.valueOf(cursor.getDouble(3)));
		dt.setObjValue(r + "zlaKod", cursor.getString(4));
		dt.setObjValue(r + "pinezlamoz", "Y".equals(cursor.getString(5)));
		dt.setObjValue(r + "zlaDescription", cursor.getString(6));
		dt.setObjValue(r + "zla", BigDecimal.valueOf(cursor.getDouble(7)));
		dt.setObjValue(r + "zlaName", cursor.getString(8));
		dt.setObjValue(r + "idacrmzla", cursor.getLong(9));

		// With setForKOD, KOD, PLOD and PLDO (columns 11–13) are stored under unprefixed keys, and
		// pocetZliav gets the cursor's row count.
		if (setForKOD) {
			dt.setObjValue("kod", cursor.getString(11));
			dt.setObjValue("zlaPlod", cursor.getString(12));
			dt.setObjValue("zlaPldo", cursor.getString(13));
			dt.setObjValue("pocetZliav", cursor.getCount());
		}
		return dt;
	}

	private static DataTransfer addItemInDataTransfer(DataTransfer dt, String name, Object objValue) {
		DefaultEsoData ddt = new DefaultEsoData();
		ddt.setName(name);
		ddt.setObjValue(objValue);
		dt.setItem(ddt);
		return dt;
	}

	// returns { PRIR, ZLA } of the customer
	private Integer[] getOdbZlaAndPrir(DataTransfer dt) {
		// Returns null when idkpo is missing or has no CRM_KPO row. The cursor is closed in every
		// case.
		Long idkpo = dt.getLongValue(getFieldPrefix() + "idkpo");
		if (idkpo != null) {
			Cursor cursor = storage.executeQuery("select PRIR, ZLA from CRM_KPO where _ID = " + idkpo);
			try {
				if (cursor.moveToFirst()) {
					return new Integer[] { cursor.getInt(0), cursor.getInt(1) };
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * akcSts stays null without a product. It becomes "A" when a discount exists for the product
	 * and parent, and "I" when a chosen idcrmzla differs from ZLA_BEZ_AKCIE_ID, which overrides
	 * "A".
	 */
	private void fillAkcSts(DataTransfer dt) {
		String kprod = (String) dt.getObjValue(getFieldPrefix() + "kprod");
		String akcSts = null;
		if (kprod != null) {
			if (ObjUtil.zlaExists(kprod, dt.getLongValue(getFieldPrefix() + "idobj"), storage)) {
				akcSts = "A"; // =Aktívny
			}
			Long idcrmzla = dt.getLongValue(getFieldPrefix() + "idcrmzla");
			if (idcrmzla != null) {
				if (idcrmzla != ZLA_BEZ_AKCIE_ID) {
					akcSts = "I"; // =Iný - zľava
				}
			}
		}
		dt.setObjValue(getFieldPrefix() + "akcSts", akcSts);
	}

	/**
	 * When mnozs is set and non-zero, only mnozsBal is derived from it. Otherwise mnozs = mnozsBal
	 * × mn2. Example: mnozsBal 3 and mn2 12 give mnozs 36. A missing mnozsBal, or a product that
	 * is zero or less, throws RequiredException for mnozs.
	 */
	private DataTransfer recountAmountBal(DataTransfer dt) throws RequiredException {

		if (dt.getObjValue(getFieldPrefix() + "mnozs") == null
				|| BigDecimal.ZERO.equals(dt.getObjValue(getFieldPrefix() + "mnozs"))) {
		} else {
			dt = recountAmount(dt);
			return dt;
		}
		if (dt.getObjValue(getFieldPrefix() + "mnozsBal") == null) {
			throw new RequiredException((String) null, getFieldPrefix() + "mnozs");
		}

		BigDecimal mnozsBal = dt.getBigDecimalValue(getFieldPrefix() + "mnozsBal");

		dt.setObjValue(getFieldPrefix() + "mnozsBal", mnozsBal);

		BigDecimal mnozs = MathUtil.multiplyConsiderNulls(mnozsBal, dt.getBigDecimalValue(getFieldPrefix() + "mn2"));
		dt.setObjValue(getFieldPrefix() + "mnozs", MathUtil.adjustShortAmountScale(mnozs));

		if (MathUtil.isLessOrEqualToZero(mnozs)) {
			throw new RequiredException((String) null, getFieldPrefix() + "mnozs");
		}

		return dt;
	}

	/**
	 * Derives mnozsBal = mnozs / mn2. Example: mnozs 36 and mn2 12 give 3. A null or zero mn2
	 * gives a zero mnozsBal, and a null mnozs leaves everything unchanged.
	 */
	private DataTransfer recountAmount(DataTransfer dt) throws RequiredException {
		// put mnozsBal

		BigDecimal mnozs = null;

		if (dt.getObjValue(getFieldPrefix() + "mnozs") == null) {
			return dt;
		} else {
			mnozs = dt.getBigDecimalValue(getFieldPrefix() + "mnozs");
		}

		BigDecimal mn2 = dt.getBigDecimalValue(getFieldPrefix() + "mn2");
		dt.setObjValue(getFieldPrefix() + "mnozsBal",
				MathUtil.isZeroOrNull(mn2) ? Util.ZERO_BIG_DECIMAL : MathUtil.adjustShortAmountScale(MathUtil.divideConsiderNulls(mnozs, mn2)));

		return dt;
	}

	/**
	 * Picks the unit price in one of three ways. A typed price (rc) is kept and clears any
	 * discount. With zlava, the discount is re-resolved before the price is computed. Otherwise
	 * the price is computed from the current fields. In the last two cases cenreal mirrors cenmj
	 * so a later cenmj edit can be detected.
	 */
	private DataTransfer recountItem(DataTransfer dt, boolean zlava) throws FetchException {

		BigDecimal mnozs = dt.getBigDecimalValue(getFieldPrefix() + "mnozs");

		BigDecimal cenmj = null;
		if (dt.getBooleanValue(getFieldPrefix() + "rc")) {
			cenmj = dt.getBigDecimalValue(getFieldPrefix() + "cenmj");
			if (dt.getLongValue(getFieldPrefix() + "idcrmzla") != null) {
				// a manually entered price cancels an active discount
				clearZlava(dt);
			}
		} else if (zlava) {
			handleZlavy(dt, true);
			cenmj = updateCenmjWithZlava(dt);
			dt.setObjValue(getFieldPrefix() + "cenmj", cenmj);
			dt.setObjValue(getFieldPrefix() + "cenreal", cenmj);
		} else {
			cenmj = updateCenmjWithZlava(dt);
			dt.setObjValue(getFieldPrefix() + "cenmj", cenmj);
			dt.setObjValue(getFieldPrefix() + "cenreal", cenmj);
		}

		if (dt.getObjValue(getFieldPrefix() + "mnozs") == null) {
			return dt;
		}

		// cszak = mnozs × cenmj × prepocet, and csdm adds the tax rate as a percentage. Example: 2
		// × 5 × 1 gives cszak 10, and with rate 20, csdm is 10 + 10 × 0.20 = 12.
		BigDecimal cszak = MathUtil.multiplyConsiderNulls(mnozs, cenmj);
		BigDecimal prepocet = dt.getBigDecimalValue(getFieldPrefix() + "prepocet");
		cszak = MathUtil.multiplyConsiderNulls(cszak, prepocet);
		BigDecimal dph = GlobalSettings.getDph(context);

		String kdphUr = ObjUtil.getKdphUr((String) dt.getObjValue(getFieldPrefix() + "kprod"), storage);

		// The product's kdphUr overrides the global rate: "O" sets it to zero and "N" to ten.
		// Other values keep the setting.
		if (!StringUtil.isNullOrBlank(kdphUr)) {
			if ("O".equals(kdphUr)) {
				dph = Util.ZERO_BIG_DECIMAL;
			} else if ("N".equals(kdphUr)) {
				dph = Util.TEN_BIG_DECIMAL;
			}
		}
		BigDecimal csdm = MathUtil.sumConsiderNulls(cszak,
				MathUtil.multiplyConsiderNulls(cszak, MathUtil.divideConsiderNulls(dph, Util.HUNDRED_BIG_DECIMAL)));

		dt.setObjValue(getFieldPrefix() + "cszak", MathUtil.adjustShortCurrencyScale(cszak));
		dt.setObjValue(getFieldPrefix() + "csdm", MathUtil.adjustShortCurrencyScale(csdm));
		dt.setObjValue(getFieldPrefix() + "mndl", "0");

		dt.addDTHandler(DTHandlers.REFRESH);

		return dt;
	}

	/**
	 * Refreshes the customer adjustments first. The price is recomputed only when it was not typed
	 * in and the screen was not opened as $update; otherwise the stored cenmj is returned.
	 * Computation starts from cenlokpc and applies the chosen discount, then the customer
	 * adjustment.
	 */
	private BigDecimal updateCenmjWithZlava(DataTransfer dt) {
		updateOdbZlaAndPrir(dt);

		String fieldPrefix = getFieldPrefix();

		if (!dt.getBooleanValue(getFieldPrefix() + "rc") && !dt.getInitActionId().equals("$update")) {
			BigDecimal cenlokpc = dt.getBigDecimalValue(fieldPrefix + "cenlokpc");

			if (dt.getLongValue(fieldPrefix + "idcrmzla") != null) {
				BigDecimal zla = dt.getBigDecimalValue(fieldPrefix + "zla");
				String typZla = dt.getStringValue(fieldPrefix + "typZla");
				if (typZla != null) {
					// A type contained in "CD" replaces the price with cennova. A type contained
					// in "ZX" takes zla off as a percentage. Example: cenlokpc 20 and zla 15 give
					// 20 × 0.85 = 17.
					if ("CD".contains(typZla)) {
						cenlokpc = dt.getBigDecimalValue(fieldPrefix + "cennova");
					} else if ("ZX".contains(typZla)) {
						if (zla != null && !BigDecimal.ZERO.equals(zla)) {
							BigDecimal hundred = (new BigDecimal(100));
							zla = zla.divide(hundred);
							zla = BigDecimal.ONE.subtract(zla);
							cenlokpc = MathUtil.multiplyConsiderNulls(cenlokpc, zla);
						}
					}
				}
			}

			BigDecimal odbCenaChange = dt.getBigDecimalValue(fieldPrefix + "odbCenaChange");
			// The customer adjustment is skipped when pzlava is set. Otherwise it applies when no
			// idlokzla is stored or when pinezlamoz is true. Example: 17 with odbCenaChange 5
			// gives 16.15.
			if (!(odbCenaChange == null || dt.getBooleanValue(fieldPrefix + "pzlava"))) {

				if (dt.getLongValue(fieldPrefix + "idlokzla") == null || dt.getBooleanValue(fieldPrefix + "pinezlamoz")) {
					cenlokpc = MathUtil.multiplyConsiderNulls(cenlokpc,
							BigDecimal.ONE.subtract(odbCenaChange.divide(new BigDecimal(100))));
				}
			}

			return cenlokpc;
		}

		return dt.getBigDecimalValue(fieldPrefix + "cenmj");
	}

	/**
	 * Computes the price through updateCenmjWithZlava, which also refreshes the customer
	 * adjustments. It then reads the parent's CRM_LOKPC row valid on its price date, or today.
	 */
	private void loadKPCData(DataTransfer dt) {
		String kprod = (String) dt.getObjValue(getFieldPrefix() + "kprod");
		BigDecimal cenmj = null;

		cenmj = updateCenmjWithZlava(dt);

		String idobj = (String) dt.getObjValue(getFieldPrefix() + "idobj");

		final String sql = "select c.cena, c.kmj, c.mena, c.prepocet from crm_obj a "
				+ "left join crm_kpo b on a.ici=b.ici "
				+ "left join crm_lokpc c on c.kpc = b.kpc and c.kprod = "
				+ sqlText(kprod)
				+ " and date(c.dtod) <= coalesce(date(a."
				+ ObjUtil.getPriceDateColumn(context)
				+ "), date('now')) "
				+ " and (date(c.dtdo) >= coalesce(date(a."
				+ ObjUtil.getPriceDateColumn(context)
				+ "), date('now')) or c.dtdo is null) where a._id=" + sqlText(idobj);

		Cursor cursor = storage.executeQuery(sql);
		// The left joins return a row whenever the parent exists, with null price columns when no
		// price matches. The isAfterLast check covers only a missing parent.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			// cenlokpc always receives the list price, while cenmj takes it only when nothing was
			// computed. Example: mena "EUR" and kmj "KS" give kmekmjcen "EUR/KS".
			if (cenmj == null) { // the price list price is used only when no price was computed
				cenmj = MathUtil.getBigDecimal(cursor.getString(0));
			}
			String kmjcen = cursor.getString(1);
			String mena = cursor.getString(2);
			String kmekmjcen = cursor.getString(2) + "/" + cursor.getString(1);
			String prepocet = cursor.getString(3);
			dt.setObjValue(getFieldPrefix() + "cenlokpc", MathUtil.getBigDecimal(cursor.getString(0)));
			dt.setObjValue(getFieldPrefix() + "cenmj", cenmj);
			dt.setObjValue(getFieldPrefix() + "cenreal", cenmj);
			dt.setObjValue(getFieldPrefix() + "kmjcen", kmjcen);
			dt.setObjValue(getFieldPrefix() + "kmekmjcen", kmekmjcen);
			dt.setObjValue(getFieldPrefix() + "mena", mena);
			dt.setObjValue(getFieldPrefix() + "prepocet", prepocet);
		}
		cursor.close();
	}

	/**
	 * Shows the product's units as hints: kprodKmj on mnozs and kprodKmj2 on mnozsBal.
	 */
	private void setMnozsHints(DataTransfer dt) {
		View mnozs = context.findViewById(getRidMnozs());
		if (mnozs != null && mnozs instanceof EditText) {
			((EditText) mnozs).setHint(dt.getStringValue(getFieldPrefix() + "kprodKmj"));
		}
		View mnozsBal = context.findViewById(getRidMnozsBal());
		if (mnozsBal != null && mnozsBal instanceof EditText) {
			((EditText) mnozsBal).setHint(dt.getStringValue(getFieldPrefix() + "kprodKmj2"));
		}
	}

	/**
	 * Returns dt unchanged; as a protected method it can be overridden to add a check before the
	 * data is saved.
	 */
	protected DataTransfer checkSarzaExpiracia(DataTransfer dt) throws DBException {
		return dt;
	}

	/**
	 * Every DataTransfer key in this class, and the fields registered for the product fetch, start
	 * with this prefix.
	 */
	@Override
	protected String getFieldPrefix() {
		return "objp_";
	}

	// View ids, overridable by subclasses

	protected int getRidCenmj() {
		return R.id.objp_cenmj;
	}

	protected int getRidMnozs() {
		return R.id.objp_mnozs;
	}

	protected int getRidMnozsBal() {
		return R.id.objp_mnozsBal;
	}

}
