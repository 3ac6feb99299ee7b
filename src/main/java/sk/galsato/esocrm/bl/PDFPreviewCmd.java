/*
 * Opens the selected order's PDF in an external viewer, or, when the file does not exist yet, asks
 * the user whether to create it. The path is rebuilt the same way the PDF creator builds it, from
 * the order name in CRM_OBJ. The viewer intent and the dialog are posted as messages to the
 * subfile handler, and the OK choice posts a "createPDF" start request to the opradok handler.
 */
package sk.galsato.esocrm.bl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.util.Opradok;

public class PDFPreviewCmd extends OpradokCmd {
  public PDFPreviewCmd(Opradok opradok) {
    super(opradok);
  }
  
  public String process() {
    File file = new File(Environment.getExternalStorageDirectory().getPath() + 
                         File.separator + 
                         getFileName(selectedRow) + 
                         ".pdf");
    if (file.exists()) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(file), "application/pdf");
      // FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity out of the back stack once the user
      // leaves it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      onCallIntent(intent);
    } else {
      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    onCallOpradok("createPDF");
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
                }
            }
        };
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(context.getString(R.string.error_typeInfo));
      builder.setMessage(context.getString(R.string.pdfNotFound));
      builder.setPositiveButton(R.string.ok, dialogClickListener);
      builder.setNeutralButton(R.string.cancel, dialogClickListener);
      onCallDialog(builder);
    }
    // Always returns null; the outcome reaches the user only through the posted intent or dialog.
    return null;
  }
  
  /**
   * Returns the order name for the given _ID, or an empty string when no row matches, which yields
   * a path ending in "/.pdf".
   */
  private String getFileName(Object obj) {
    DBAccess dbHelper = new DBAccess(context);
    Cursor c = null;
    try {
      c = dbHelper.executeQuery("select obj from CRM_OBJ where _ID=" + obj.toString());
      if (c.moveToNext()) {
        return c.getString(0);
      }
      return "";
    } finally {
      dbHelper.close(c);
    }
  }
}
