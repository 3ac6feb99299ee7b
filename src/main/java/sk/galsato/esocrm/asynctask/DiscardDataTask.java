/*
 * Deletes rows from the app's local tables on a background thread, then notifies a listener. A
 * non-null date purges only time-bounded rows older than or equal to that date. Otherwise a
 * non-null list empties the named tables and their CRM_SYNC entries, and when both are null almost
 * every table is emptied. In the list and full-wipe modes, CRM_USER is then pruned to user 1 and
 * the session user. One DBAccess is opened per run and closed in a finally block.
 */
package sk.galsato.esocrm.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.Util;

/**
 * The mode is chosen by what the constructor receives. date takes precedence over discardSelected,
 * so passing both behaves like a date purge and ignores the list.
 */
public class DiscardDataTask extends AsyncTask<Void, Void, Integer> {
    private static final String ADMIN = "1";
    private EsoCRMActivity context;
    private DiscardDataCallbackListner listener;
    private Long userId;
    private Calendar date;
    private List<String> discardSelected;

    public DiscardDataTask(EsoCRMActivity context, DiscardDataCallbackListner listener, Long userId, Calendar date, List<String> discardSelected) {
        this.context = context;
        this.listener = listener;
        this.userId = userId;
        this.date = date;
        this.discardSelected = discardSelected;
    }

    @Override
    protected Integer doInBackground(Void... args) {
        // With no activity there is no database to open, so the task yields null. onPostExecute
        // still fires the listener.
        if (context == null) {
            return null;
        }
        DBAccess dbAccess = new DBAccess(context);
        try {
            // Each dependent table is cleared before its parent because the child delete's
            // subquery selects ids from the parent. Deleting CRM_OBJ, CRM_SURVEYS or EDEL_LODL
            // first would empty that subquery and leave orphaned child rows.
            if (date != null) {
                dbAccess.executeUpdate("delete from CRM_OBJ_STAV WHERE DOK IN (SELECT CISDP FROM CRM_OBJ"
                        + " WHERE DTROZ <= '" + DateTimeUtil.getSqlDate(date) + "' )");
                dbAccess.executeUpdate("delete from CRM_OBJP WHERE IDOBJ IN (SELECT _ID FROM "
                        + "CRM_OBJ WHERE DTROZ <= '" + DateTimeUtil.getSqlDate(date) + "' )");
                dbAccess.executeUpdate("delete from CRM_OBJ WHERE DTROZ <= '" + DateTimeUtil.getSqlDate(date) + "'");
                dbAccess.executeUpdate("delete from CRM_ANSWERS WHERE IDQ IN (SELECT Q._ID FROM "
                        + "CRM_QUESTIONS Q LEFT JOIN CRM_SURVEYS S ON Q.IDS = S._ID WHERE S.PLDO <= '"
                        + DateTimeUtil.getSqlDate(date) + "' )");
                dbAccess.executeUpdate("delete from CRM_QUESTIONS WHERE IDS IN (SELECT _ID FROM "
                        + "CRM_SURVEYS WHERE PLDO <= '"
                        + DateTimeUtil.getSqlDate(date) + "' )");
                // Surveys are removed by their PLDO bound only after their questions and answers,
                // which are found through the surveys' _ID.
                dbAccess.executeUpdate("delete from CRM_SURVEYS WHERE PLDO  <= '" + DateTimeUtil.getSqlDate(date) + "'");
                dbAccess.executeUpdate("delete from CRM_LOKPC WHERE DTDO <= '" + DateTimeUtil.getSqlDate(date) + "'");
                // Rows with _ID 1 and 2 survive the purge regardless of their PLDO date.
                dbAccess.executeUpdate("delete from CRM_ZLA WHERE PLDO <= '" + DateTimeUtil.getSqlDate(date) + "' AND _ID > 2");
                dbAccess.executeUpdate("delete from EDEL_LODLP WHERE IDLODL IN (SELECT _ID FROM "
                        + "EDEL_LODL WHERE DTROZ <= '" + DateTimeUtil.getSqlDate(date) + "' )");
                dbAccess.executeUpdate("delete from EDEL_LODL WHERE DTROZ <= '" + DateTimeUtil.getSqlDate(date) + "'");
                // This returns before the CRM_USER cleanup below, so a date purge leaves users
                // untouched. The finally block still closes the database.
                return Util.ONE_INTEGER;
            } else if (discardSelected != null) {
                // Each entry is used both as a table name to empty and as the MODULE value in
                // CRM_SYNC. For example, "CRM_KPO" empties CRM_KPO and removes CRM_SYNC rows with
                // MODULE = 'CRM_KPO'. An empty list deletes nothing here but still reaches the
                // user cleanup.
                for (int i = 0; i < discardSelected.size(); i++) {
                    dbAccess.executeUpdate("delete from " + discardSelected.get(i));
                    dbAccess.executeUpdate("delete from CRM_SYNC WHERE MODULE = '" + discardSelected.get(i) + "'");
                }
            } else {
                // Full wipe when neither a date nor a list was given. Child tables such as
                // CRM_OBJP and CRM_ANSWERS are cleared before their parents.
                dbAccess.executeUpdate("delete from CRM_KPO ");
                dbAccess.executeUpdate("delete from CRM_KOS ");
                dbAccess.executeUpdate("delete from CRM_KPROD ");
                dbAccess.executeUpdate("delete from CRM_KPRODSAD ");
                dbAccess.executeUpdate("delete from CRM_KPRODSAD2 ");
                dbAccess.executeUpdate("delete from CRM_KPRODMN ");
                dbAccess.executeUpdate("delete from CRM_LOKPC ");
                dbAccess.executeUpdate("delete from CRM_OBJP ");
                dbAccess.executeUpdate("delete from CRM_OBJ_STAV ");
                dbAccess.executeUpdate("delete from CRM_OBJ ");
                dbAccess.executeUpdate("delete from CRM_ANSWERS ");
                dbAccess.executeUpdate("delete from CRM_QUESTIONS ");
                dbAccess.executeUpdate("delete from CRM_TRASY ");
                dbAccess.executeUpdate("delete from CRM_DNES ");
                dbAccess.executeUpdate("delete from CRM_FOR ");
                dbAccess.executeUpdate("delete from CRM_SKLAD ");
                dbAccess.executeUpdate("delete from CRM_VYDAJ ");
                dbAccess.executeUpdate("delete from CRM_MON_CENY ");
                dbAccess.executeUpdate("delete from CRM_MONITOR ");
                dbAccess.executeUpdate("delete from CRM_KPC ");
                dbAccess.executeUpdate("delete from CRM_STAT ");
                dbAccess.executeUpdate("delete from CRM_KREK ");
                dbAccess.executeUpdate("delete from CRM_ULOHY ");
                dbAccess.executeUpdate("delete from CRM_STRET ");
                dbAccess.executeUpdate("delete from CRM_KMJ ");
                dbAccess.executeUpdate("delete from CRM_MENA ");
                dbAccess.executeUpdate("delete from CRM_SYNC ");
                dbAccess.executeUpdate("delete from CRM_SURVEYS ");
                dbAccess.executeUpdate("delete from CRM_IMAGES ");
                dbAccess.executeUpdate("delete from CRM_LOKTYD ");
                dbAccess.executeUpdate("delete from CRM_UNIVERSAL ");
                dbAccess.executeUpdate("delete from CRM_OBJP_ESO ");
                dbAccess.executeUpdate("delete from CRM_OBJ_ESO ");
                // As in the date purge, the CRM_ZLA rows with _ID 1 and 2 are kept.
                dbAccess.executeUpdate("delete from CRM_ZLA WHERE _ID > 2");
                dbAccess.executeUpdate("delete from CRM_KPLP ");
                dbAccess.executeUpdate("delete from EDEL_LODLP ");
                dbAccess.executeUpdate("delete from EDEL_LODL ");
            }
            // Any exception here, including one from getSessionUser(), is only logged, so the task
            // still returns ONE_INTEGER.
            try {
                // keep user 1 and the currently logged-in user
                dbAccess.executeUpdate("delete from CRM_USER WHERE _ID not in (1, " + context.getSessionUser().recordId + ")");
            } catch (Exception e) {
                Log.e("DB_USER_DELETE", "Nepodarilo sa vymazat pouzivatelov.");
            }

        } finally {
            // Runs on every exit path, including the early return and any exception from
            // executeUpdate, which is not caught here.
            dbAccess.close();
        }
        // The result does not tell which mode ran or how many rows were removed.
        return Util.ONE_INTEGER;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The listener gets no argument, so it cannot tell a null result from a completed run.
        if (listener != null) {
            listener.onPostExecute();
        }
    }

}
