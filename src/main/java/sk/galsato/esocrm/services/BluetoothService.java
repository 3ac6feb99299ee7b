/*
 * Prints a receipt for one stored object by handing templates to an external print app. onCreate
 * reads the object id from the launching intent and fills variableMap from the local database: one
 * header map, one footer map, and one map per group of three item rows. onStart then sends the
 * header template, each line template in group order, and the footer template, and closes the
 * activity. Each request carries a receiver that logs non-zero result codes.
 */
package sk.galsato.esocrm.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.StringUtil;

public class BluetoothService extends Activity {

  public static final String RECEIVER_KEY = "com.zebra.printconnect.PrintService.RESULT_RECEIVER";
  /**
   * Each line template prints three item rows, so the item rows are split into groups of three and
   * the last group is padded with empty values.
   */
  public static final int LINES_PER_TEMPLATE = 3;
  public static final String EXTRA_IDOBJ = "idobj";

  protected String idobj;
  protected Map<String, Map<String, String>> variableMap;
  protected transient Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getApplicationContext();
    // A missing extra leaves idobj null; the queries then compare against NULL and match no rows.
    idobj = getIntent().getStringExtra(EXTRA_IDOBJ);
    prepareVariableMap();
  }

  @Override
  protected void onStart() {
    super.onStart();
    printBlocek();
    finish();
  }
  
  private void printBlocek() {
    templatePrint("header_template.prn", variableMap.get("headerVarMap"));

    // The map holds header, footer and the line groups, so size minus two is the group count: with
    // two groups the size is 4 and lineVarMap0 and lineVarMap1 are printed.
    for (int i = 0; i < variableMap.size() - 2; i++)
    	templatePrint("line_template.prn", variableMap.get("lineVarMap" + i));

    templatePrint("footer_template.prn", variableMap.get("footerVarMap"));
  }
  
  /**
   * Prepare the variable map with data to be printed out.
   */
  private void prepareVariableMap() {
    variableMap = new HashMap<String, Map<String,String>>();
    DBAccess db = new DBAccess(context);
    // The id is inserted as an escaped SQL literal because the queries are built by string
    // concatenation.
    String idobjSql = idobj == null ? "NULL" : DatabaseUtils.sqlEscapeString(idobj);
    Cursor curs1 = db.executeQuery("SELECT A.CSDM, B.NAZ, B.ULC, B.MTO, C.MNO, C.PRZ, D.NAZ, D.ULC, D.MTO " +
                                   "FROM CRM_OBJ A INNER JOIN CRM_KPO B ON B.ICI = A.ICI " +
                                   "INNER JOIN CRM_USER C ON C._ID = A.IDUSER " +
                                   "INNER JOIN CRM_KPO D ON D._ID = C.IDORG " +
                                   "WHERE A._ID = " + idobjSql);
    if (curs1.moveToFirst()) {
      Map<String, String> parameters = new HashMap<String, String>();
      parameters.put("var_odb_naz", curs1.getString(1));
      parameters.put("var_odb_ulica", curs1.getString(2));
      parameters.put("var_odb_mesto", curs1.getString(3));
      parameters.put("var_dod_naz", curs1.getString(6));
      parameters.put("var_dod_ulica", curs1.getString(7));
      parameters.put("var_dod_mesto", curs1.getString(8));
      parameters.put("var_header", context.getString(R.string.print_header));
      parameters.put("var_dod", context.getString(R.string.print_dod));
      parameters.put("var_odb", context.getString(R.string.print_odb));
      parameters.put("var_dt_dod", context.getString(R.string.print_dt_dod));
      variableMap.put("headerVarMap", parameters);

      parameters = new HashMap<String, String>();
      // Column 0 of the object row is printed as the total with a fixed EUR suffix.
      parameters.put("var_sumcen", curs1.getString(0) + " EUR");
      parameters.put("var_sum_label", context.getString(R.string.print_sum));
      parameters.put("var_crm_info", context.getString(R.string.print_crm_info));
      parameters.put("var_oz_meno", curs1.getString(4) + " " + curs1.getString(5));
      variableMap.put("footerVarMap", parameters);
    }
    curs1.close();

    curs1 = db.executeQuery("SELECT A.MNOZS, A.KMJ, A.CENMJ, A.CSDM, A.MENA, B.NAZ " +
                            "FROM CRM_OBJ O INNER JOIN CRM_OBJP A ON A.IDOBJ = O._ID " +
                            "INNER JOIN CRM_KPROD B ON B.KPROD = A.KPROD " +
                            "WHERE O._ID = " + idobjSql);
    
    if (curs1.moveToFirst()) {
      int templatecount = MathUtil.divide(BigDecimal.valueOf(curs1.getCount()),
          BigDecimal.valueOf(LINES_PER_TEMPLATE), 0, 0).intValue();
      // maxrows is a whole multiple of three, so every group map gets all three numbered row
      // slots.
      int maxrows = templatecount * LINES_PER_TEMPLATE;
      int j = 1;
      Map<String, String> parameters = null;
      for (int i = 0; i < maxrows; i++) {
        // j cycles 1, 2, 3. A new map starts at each j of 1 and is keyed by i/3, so rows 0 to 2 go
        // to lineVarMap0 and rows 3 to 5 go to lineVarMap1.
        if (j == 1) {
          parameters = new HashMap<String, String>();
          variableMap.put("lineVarMap" + i/3, parameters);
        }
        // Rows past the cursor count get empty strings so the template's unused slots print blank.
        if (i < curs1.getCount()) {
          parameters.put("var_kprodnaz" + j, StringUtil.truncateIfNeeded(curs1.getString(5), 30, false));
          parameters.put("var_mnmj" + j, curs1.getString(0) + " " + curs1.getString(1));
          parameters.put("var_cenmj" + j, curs1.getString(2));
          parameters.put("var_csdm" + j, curs1.getString(3) + " " + curs1.getString(4));
        }
        else {
          parameters.put("var_kprodnaz" + j, "");
          parameters.put("var_mnmj" + j, "");
          parameters.put("var_cenmj" + j, "");
          parameters.put("var_csdm" + j, "");
        }
        // Advances the slot number, wrapping 3 back to 1: (3 % 3) + 1 = 1.
        j = (j % LINES_PER_TEMPLATE) + 1;
        // Moving past the last row is harmless because the count check above guards every read.
        curs1.moveToNext();
      }
    }
    curs1.close();
  }

  private ResultReceiver buildIPCSafeReceiver(ResultReceiver realReceiver) {
    // recreate the receiver from a parcel so that it can be passed to another process
    Parcel parcel = Parcel.obtain();
    realReceiver.writeToParcel(parcel, 0);
    // The parcel must be rewound before it can be read back from the start.
    parcel.setDataPosition(0);
    // The receiver read back is a plain ResultReceiver that forwards to the original, so the other
    // process does not need the anonymous subclass.
    ResultReceiver ipcSafeReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return ipcSafeReceiver;
  }
  
  /**
   * Print out using template with provided data.
   * @param templateName template to use
   * @param parameters variable map to use
   */
  public void templatePrint(String templateName, Map<String, String> parameters) {
    Intent iPrint = new Intent();
    iPrint.setComponent(new ComponentName("com.zebra.printconnect", "com.zebra.printconnect.print.TemplatePrintService"));
    iPrint.putExtra("com.zebra.printconnect.PrintService.TEMPLATE_FILE_NAME", templateName);
    // The cast is needed so the map is stored as a serializable extra; the maps built in
    // prepareVariableMap are HashMaps.
    iPrint.putExtra("com.zebra.printconnect.PrintService.VARIABLE_DATA", (HashMap<String, String>)parameters);
    iPrint.putExtra(RECEIVER_KEY, buildIPCSafeReceiver(new ResultReceiver(null) {

      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The latest result code is stored on this activity's intent, so each later print result
        // replaces the earlier one.
        BluetoothService.this.getIntent().putExtra("RESULT_CODE", resultCode);

        if (resultCode != 0) {
          Log.info(this, "Printer error - " + resultCode);
        }
      }

    }));
    startService(iPrint);
  }

}
