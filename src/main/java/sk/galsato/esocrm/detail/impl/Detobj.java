/*
 * Drives the detail screen for a CRM_OBJ record tied to a customer ICI, with field keys prefixed
 * "obj_". On "$insert" init it presets a number from Util.getCisDP, today's date, a default loktyd
 * and, when an "ici" value is passed in, customer data from CRM_KPO, then warns if listed modules
 * were not synced today. On submit it fills dtroz, checks ici, stores GPS coordinates and blocks
 * or asks for confirmation by the customer's PSALDO before Detail.onSubmit saves, then stamps the
 * row. Fetch and refresh actions recompute delivery days and move dtroz to the next one. The
 * static updateObjCS writes summed item values into crm_obj, which refresh reads back.
 */
package sk.galsato.esocrm.detail.impl;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.AddSubfileHandlersDTH;
import sk.galsato.esocrm.detail.handlers.ChangeActionDTH;
import sk.galsato.esocrm.detail.handlers.CloseAndRefreshDTH;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.detail.handlers.OpenDialogDTH;
import sk.galsato.esocrm.detail.handlers.RefreshDTH;
import sk.galsato.esocrm.subfile.handlers.ChangeTabSH;
import sk.galsato.esocrm.subfile.handlers.SetRowSelectedSH;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.FetchException;
import sk.galsato.esocrm.util.GPSTracker;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.ui.MessageDialog;

public class Detobj extends Detail
{

    private String idparent;
    private SimpleDateFormat formater;

    @Override
    public DataTransfer onInit(String actionId, DataTransfer dt) throws DBException
    {
        // Presets run only for an insert; every other action goes straight to Detail.onInit below.
        if ("$insert".equals(actionId))
        {
            idparent = (String) dt.getObjValue("_idparent");
            Object val = generateNextObjVal();
            dt.setObjValue(getFieldPrefix() + "cisDP", val);
            dt.setObjValue(getFieldPrefix() + "dtvys", new Date());

            // A default loktyd is set only when none was passed in and neither the ITALMARKET nor
            // the LOCALITAL variant is active.
            if(dt.getLongValue(getFieldPrefix() + "idloktyd")==null && !Variants.isVariant(context, "ITALMARKET") && !Variants.isVariant(context, "LOCALITAL")){
                dt = Util.setDefaultLoktyd(dt, context, getFieldPrefix());
            }

            // disable / enable KPLP field

            val = (String) dt.getObjValue("ici");

            if (val != null)
            {// preset data
                // getKpoInfo strips the prefix to name the CRM_KPO columns, then writes each
                // result back under these prefixed keys.
                String[] columns = new String[] { getFieldPrefix() + "naz", getFieldPrefix() + "pkplpchg", getFieldPrefix() + "ici" };
                getKpoInfo(columns, (String) val, dt);

                // Passing true also fills the KPLP fields from the customer, not only their
                // enabled state.
                handlePKplpChg(dt, true);
            }

            checkSync();
        }

        // Runs for every action, after any insert presets are in dt.
        dt = super.onInit(actionId, dt);
        return dt;
    }

    /**
     * The query returns one row per listed module whose newest successful sync for the current
     * user is not today, so a single such row shows the dialog once; a module with no CRM_SYNC
     * rows at all forms no group and gives no warning.
     */
    private void checkSync()
    {
        String sql = "SELECT MODULE, MAX(date(LAST_SYNC_OK)) FROM CRM_SYNC " +
                "WHERE MODULE in ('CRM_KPROD','CRM_KPRODSAD','CRM_KPRODSAD2','CRM_KPC','CRM_LOKPC') " +
                " and idUser = "+session.getUser().recordId+" " +
                "GROUP BY MODULE  HAVING MAX(date(LAST_SYNC_OK)) != date('now') ";
        Cursor cur = storage.executeQuery(sql);
        if (cur.moveToFirst())
        {
            MessageDialog.show(context, R.string.sync_outOfDate, MessageDialog.MessageDialogType.INFO);
        }
    }

    // doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeSql(String value)
    {
        // For example a'b becomes a''b; a null value stays null and is concatenated as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads the first CRM_KPO row with the given ICI and copies its columns into dt; null or empty
     * columns, or no matching row, leave dt unchanged.
     */
    private DataTransfer getKpoInfo(String[] columns, String ica, DataTransfer dt)
    {
        if (columns == null || columns.length == 0)
        {
            return dt;
        }

        String sql = "SELECT ";

        for (int i = 0; i < columns.length; i++)
        {
            String col = columns[i];

            // strip the field prefix to get the column name
            if (!StringUtil.isNullOrBlank(col) && (col.indexOf("_") > 0))
            {
                // For "obj_naz", indexOf gives 3, the substring is "_naz" and removing underscores
                // leaves "naz"; "obj_a_b" would become "ab". A key with no underscore, or only a
                // leading one, is used as is.
                col = col.substring(col.indexOf("_"));
                col = col.replace("_", "");
            }

            // A separator goes before every column except the first.
            if (i != 0)
            {
                sql += ", ";
            }

            sql += col;
        }

        sql += " FROM CRM_KPO WHERE ICI='" + escapeSql(ica) + "'";

        Cursor cur = storage.executeQuery(sql);
        cur.moveToFirst();

        // On an empty result moveToFirst fails and the cursor is after last, so nothing is copied.
        if (!cur.isAfterLast())
        {
            dt.getItemNames();

            for (int i = 0; i < columns.length; i++)
            {
                // Cursor column i matches columns[i] because the SELECT list was built in the same
                // order.
                dt.setObjValue(columns[i], cur.getString(i));
            }
        }

        return dt;
    }

    @Override
    protected DataTransfer refresh(DataTransfer dt) throws DBException
    {
        DataTransfer dtOut = super.refresh(dt);

        // Loads the cszak and csdm totals stored on the crm_obj row into the refreshed data.
        selectObjCS(dtOut);

        dtOut.addDTHandler(DTHandlers.REFRESH);

        return dtOut;
    }

    private Object generateNextObjVal()
    {
        // The next cisDP value is derived for the current user from storage.
        Object val = Util.getCisDP(session.getUser(), storage);
        return val;
    }

    @Override
    public DataTransfer onSubmit(String actionId, DataTransfer dt) throws DBException
    {
        boolean OKpSaldo = false;

        // The PSALDO confirmation dialog resubmits with "OKpSaldo" in front of the action id; for
        // "OKpSaldo$update" this leaves "$update" and skips the PSALDO check below.
        if (actionId != null && actionId.startsWith("OKpSaldo"))
        {
            actionId = actionId.replace("OKpSaldo", "");
            OKpSaldo = true;
        }

        // Switching to tab2 while the screen was opened for insert saves the record first; on
        // success the close handler is swapped for a change to "$update", so the screen stays open
        // to edit the saved record.
        if ("tab2".equals(actionId) && "$insert".equals(dt.getInitActionId()))
        {
            // insert record via tabs
            dt = insert(dt);

            if(dt.isCompleted())
            {
                dt.removeDTHandler(CloseAndRefreshDTH.class);
                dt.addDTHandler(new ChangeActionDTH("$update"));
            }
        }

        if ("$insert".equals(actionId) || "$update".equals(actionId))
        {
            dt.getObjValue(getFieldPrefix() + "dtroz");
            // An empty dtroz gets the nearest working day, then, outside ITALMARKET, is moved to
            // the next delivery day using the den flags already in dt.
            if (dt.getObjValue(getFieldPrefix() + "dtroz") == null) {
                dt.setObjValue(getFieldPrefix() + "dtroz", DateTimeUtil.getNajblPracDen());
                if (!Variants.isVariant(context, "ITALMARKET")) {
                    dt = updateDtRoz(dt);
                }
            }
            checkRequired(dt, getFieldPrefix() + "ici");
            // Permission requests are asynchronous, so the coordinates below may be read before
            // the user answers.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 124);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 125);
            }
            new GPSTracker(context);
            dt.setObjValue(getFieldPrefix() + "latitude", Util.getGPS(context, "LATITUDE"));
            dt.setObjValue(getFieldPrefix() + "longitude", Util.getGPS(context, "LONGITUDE"));
        }

        if ("$insert".equals(actionId) || "$update".equals(actionId))
        {
            // In these two variants a loktyd is required; the FetchException names the fetch
            // action for it.
            if ((Variants.isVariant(context, "ITALMARKET") || Variants.isVariant(context, "LOCALITAL")) && dt.getObjValue(getFieldPrefix() + "idloktyd")==null) {
                throw new FetchException("fetch_loktyd");
            }

            // check PSaldo: W asks for confirmation and resubmits, anything else but N blocks the submit
            if (!OKpSaldo) {
                String psaldo = checkPSalod(dt);
                if (!"N".equals(psaldo)) {
                    if ("W".equals(psaldo)) {
                        // Confirming resubmits with the prefixed action id, for example
                        // "OKpSaldo$insert".
                        dt.addDTHandler(new OpenDialogDTH(context, R.string.error_kpo_psaldo_W, "OKpSaldo" + actionId));
                    } else {
                        MessageDialog.show(context, R.string.error_kpo_psaldo_Y, MessageDialog.MessageDialogType.ERROR, null);
                    }

                    // Both the warning and the blocking case return before anything is saved.
                    return dt;
                }
            }
        }

        // delete all items before delete object
        if ("$delete".equals(dt.getInitActionId()))
        {
            // Items are removed only when the deletePo flag is set, and before Detail.onSubmit
            // deletes the object itself.
            if (dt.getBooleanValue("deletePo"))
            {
                deletePolozky(dt.getId());
            }
        }

        DataTransfer dtOut = super.onSubmit(actionId, dt);

        // The insert handlers are replaced only once the insert has completed.
        if ("$insert".equals(dtOut.getInitActionId()) && dtOut.isCompleted())
        {
            dtOut = afterInsert(actionId, dtOut);
        }

        // latest update timestamp
        if ("$update".equals(actionId) || "$insert".equals(actionId))
        {
            // Runs after the save and uses the id held in dtOut.
            updateObj(dtOut, "$insert".equals(actionId));
        }

        if ("fetch_kponaz".equals(actionId) || "$refresh".equals(actionId))
        {
            // Delivery days go first because updateDtRoz reads the den flags and anyDenRozvozu
            // they set; KPLP values are refilled only for fetch_kponaz.
            dtOut = updateRozvozDni(dtOut);
            dtOut = updateDtRoz(dtOut);

            return handlePKplpChg(dtOut, "fetch_kponaz".equals(actionId));
        }

        return dtOut;
    }

    /**
     * Returns "N" when ici is blank, no customer row exists or PSALDO is blank; otherwise the
     * stored value.
     */
    private String checkPSalod(DataTransfer dt)
    {
        String ici = (String) dt.getObjValue(getFieldPrefix() + "ici");

        if(StringUtil.isNullOrBlank(ici))
        {
            return "N";
        }

        String sql = "select PSALDO from CRM_KPO where ICI='" + escapeSql(ici) + "'";
        Cursor cur = storage.executeQuery(sql);
        cur.moveToFirst();

        String psaldo = (!cur.isAfterLast()) ? cur.getString(0) : "N";

        return StringUtil.isNullOrBlank(psaldo) ? "N" : psaldo;
    }

    private DataTransfer handlePKplpChg(DataTransfer dt, boolean fill)
    {
        // Only the value "Y" makes the KPLP field and its fetch button usable.
        boolean pkplpchg = ("Y".equals(dt.getObjValue(getFieldPrefix() + "pkplpchg"))) ? true : false;

        EditText et = (EditText) context.findViewById(getRidKplp());

        // Either view may be missing from the current layout, so each is touched only when found.
        if (et != null)
        {
            et.setFocusable(pkplpchg);
            et.setClickable(pkplpchg);
            et.setFocusableInTouchMode(pkplpchg);
        }

        ImageButton ib = (ImageButton) context.findViewById(R.id.fetch_kplp);

        if (ib != null)
        {
            ib.setEnabled(pkplpchg);
        }

        if(fill)
        {
            String sql = "select CRM_KPLP._id, CRM_KPLP.kplp, CRM_KPLP.naz from CRM_KPO inner join CRM_KPLP on CRM_KPLP.KPLP = CRM_KPO.KPLP WHERE CRM_KPO.ICI='" + escapeSql((String) dt.getObjValue(getFieldPrefix() + "ici")) + "'";

            Cursor cur = storage.executeQuery(sql);
            cur.moveToFirst();

            if (!cur.isAfterLast())
            {
                dt.setObjValue(getFieldPrefix() + "idkplp", cur.getLong(0));
                dt.setObjValue(getFieldPrefix() + "kplp", cur.getString(1));
                dt.setObjValue(getFieldPrefix() + "kplpnaz", cur.getString(2));
            }
            else
            {
                // With no matching KPLP the three fields are cleared, so values from a previously
                // chosen customer do not remain.
                dt.setObjValue(getFieldPrefix() + "idkplp", null);
                dt.setObjValue(getFieldPrefix() + "kplp", null);
                dt.setObjValue(getFieldPrefix() + "kplpnaz", null);
            }
        }

        return dt;
    }

    private DataTransfer updateRozvozDni(DataTransfer dt)
    {
        // mark the delivery days of the customer
        String val = dt.getStringValue(getFieldPrefix() + "ici");

        boolean enableDni = false;
        if (val != null)
        {// preset data
            Cursor c = storage.executeQuery("SELECT ROZVOZDNI FROM CRM_KPO WHERE ICI = '" + escapeSql(val) + "'");
            if (c.moveToFirst())
            {
                String vals = c.getString(0);

                if (vals != null)
                {
                    // ROZVOZDNI is scanned for the digits 1 to 7; for "135" den1, den3 and den5
                    // are set to Y. Flags for absent digits are left as they were.
                    for (int i=1; i < 8; i++)
                    {
                        if (vals.contains(i + ""))
                        {
                            dt.setObjValue(getFieldPrefix() + "den" + i, "Y");
                            enableDni = true;
                        }
                    }
                }
            }
        }
        dt.setObjValue("anyDenRozvozu", (enableDni)?"Y":"N");

        return dt;
    }
    private DataTransfer updateDtRoz(DataTransfer dt){
    	Calendar cal = dt.getCalendarValue(getFieldPrefix() + "dtroz");
        if(cal == null){
            cal = DateTimeUtil.getNajblPracDenCal();
        }
        // move the date forward to the next delivery day
        if(dt.getBooleanValue("anyDenRozvozu")){
        	// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so i is 0 for Sunday and 1 to 6 for
        	// Monday to Saturday, and the step below wraps 7 to 1. Example: a Wednesday gives i =
        	// 3; with only den5 set the date moves to Thursday, then Friday, and stops there. The
        	// loop ends because anyDenRozvozu is "Y" only when at least one den flag was set.
        	int i = cal.get(Calendar.DAY_OF_WEEK) - 1;
        		while(!dt.getBooleanValue(getFieldPrefix() + "den" + i)){
        			i = i % 7 + 1;
        			cal.add(Calendar.DATE, 1);
        		}
        }
        dt.setObjValue(getFieldPrefix() + "dtroz", cal.getTime());
        return dt;
    }

    private void deletePolozky(final Object idobj)
    {
        // Removes every crm_objp item row belonging to the object.
        String delete = "DELETE FROM CRM_OBJP WHERE IDOBJ = " + idobj;
        storage.executeUpdate(delete);
    }

    /**
     * Replaces the insert handlers so the new row is selected in the subfile, the "objp" tab opens
     * for a plain "$insert" but not after a tab2 save, and the screen closes and refreshes.
     */
    protected DataTransfer afterInsert(String actionId, DataTransfer dt)
    {
        // remove dt handlers connected with INSERT
        dt.removeDTHandler(RefreshDTH.class);
        dt.removeDTHandler(CloseAndRefreshDTH.class);

        // highlite record after
        dt.addDTHandler(new AddSubfileHandlersDTH(new SetRowSelectedSH(dt.getId())));

        if ("$insert".equals(actionId))
        {
            dt.addDTHandler(new AddSubfileHandlersDTH(new ChangeTabSH("objp")));
        }

        dt.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);

        return dt;
    }

    /**
     * Stores on the crm_obj row the sums of cszak and csdm over its crm_objp items.
     */
    public static void updateObjCS(DBDataStorage storage, Object idobj)
    {
        String sql = "select sum(b.cszak), sum(b.csdm) from crm_objp b where b.idobj = " + idobj;
        Cursor cur = storage.executeQuery(sql);

        Float cszak = null;
        Float csdm = null;

        if (cur != null)
        {
            cur.moveToFirst();

            if (!cur.isAfterLast())
            {
                cszak = cur.getFloat(0);
                csdm = cur.getFloat(1);
            }
        }

        // When no cursor is returned both values stay null and are written as SQL NULL.
        sql = "update crm_obj set cszak=" + cszak + ", csdm=" + csdm + " where _id = " + idobj;
        storage.executeUpdate(sql);
    }

    private void selectObjCS(DataTransfer dt)
    {
        // A record not yet saved has no id and gets no totals.
        if (dt.getId() == null)
        {
            return;
        }

        String sql = "select cszak, csdm from crm_obj where _id = " + dt.getId();
        Cursor cur = storage.executeQuery(sql);

        Number cszak = null;
        Number csdm = null;

        if (cur != null)
        {
            cur.moveToFirst();

            if (!cur.isAfterLast())
            {
                cszak = cur.getFloat(0);
                csdm = cur.getFloat(1);
            }
        }

        // A missing crm_obj row gives zero instead of null.
        dt.setObjValue(getFieldPrefix() + "cszak", cszak == null ? Util.ZERO_BIG_DECIMAL : cszak);
        dt.setObjValue(getFieldPrefix() + "csdm", csdm == null ? Util.ZERO_BIG_DECIMAL : csdm);
    }
    
    private void aktualizujStavDnesnejTrasy(DataTransfer dt)
    {
        String ici = (String) dt.getObjValue(getFieldPrefix() + "ici");
        
        if (ici == null)
        {
            return;
        }
        
        String select = "SELECT _ID FROM CRM_FOR WHERE ICI='" + escapeSql(ici) + "' AND LASTDATE='" + getTodayAsString() + "'";
        Cursor c = storage.executeQuery(select);
        
        String updateDnes = (c.getCount() > 0) ? "UPDATE CRM_DNES SET STAV='V' WHERE _ID=" + idparent : "UPDATE CRM_DNES SET STAV='C' WHERE _ID=" + idparent;
        storage.executeUpdate(updateDnes);
        c.close();
    }
    
    private String getTodayAsString()
    {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        String year = Integer.toString(today.get(Calendar.YEAR));
        String month = Integer.toString(today.get(Calendar.MONTH) + 1);
        String day = Integer.toString(today.get(Calendar.DAY_OF_MONTH));
        
        if (month.length() < 2)
        {
            month = "0" + month;
        }
        if (day.length() < 2)
        {
            day = "0" + day;
        }
        
        String date = year + "-" + month + "-" + day;

        return date;
    }

    /**
     * Both branches stamp the row with the local time; only a new record also has STS_EXP set to
     * 'N'.
     */
    private void updateObj(DataTransfer dt, boolean isInsert)
    {
        if (isInsert)
        {// new record
            String insert = "update CRM_OBJ set stamp=datetime('now', 'localtime'), STS_EXP='N'" + " where _id=" + dt.getId();

            storage.executeUpdate(insert);
        }
        else
        {
            String update = "update CRM_OBJ set stamp=datetime('now', 'localtime')" + " where _id=" + dt.getId();
            storage.executeUpdate(update);
        }
    }

    @Override
    protected String getFieldPrefix()
    {
        // getKpoInfo strips this prefix by cutting at the first underscore.
        return "obj_";
    }

    /**
     * Protected so a subclass can point KPLP handling at another field's view id.
     */
    protected int getRidKplp()
    {
        return R.id.obj_kplp;
    }

}
