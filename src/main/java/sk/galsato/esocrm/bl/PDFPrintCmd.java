/*
 * Sends the selected order's PDF to one of two print routes chosen by the user. process makes sure
 * the file exists, creating it through the factory's OBJ creator if needed, stores its Uri and
 * name in fields, then posts a single-choice dialog. The dialog's listeners read those fields
 * later, when the user picks a route and confirms, so they must be set before the dialog is
 * posted.
 */
package sk.galsato.esocrm.bl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import sk.galsato.esocrm.PrintDialogActivity;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.util.Opradok;

public class PDFPrintCmd extends OpradokCmd {
  private String dok;
  private Uri uri;
  /**
   * Index of the chosen route in the dialog list: -1 means nothing chosen, 0 is HP ePrint, 1 is
   * Google CloudPrint.
   */
  private int printerMethodPointer = -1;
  
  public PDFPrintCmd(Opradok opradok) {
    super(opradok);
  }
  
  public String process() {
    // dok keeps the order name for the print title; the path below repeats the same lookup.
    dok = getFileName(selectedRow);
    String fileName = Environment.getExternalStorageDirectory().getPath() + 
                      File.separator + 
                      getFileName(selectedRow) + 
                      ".pdf";
    if (!(new File(fileName).exists())) {
      // The creator's result message is ignored; the existence check right after decides whether
      // printing can go on.
      PdfCreatorFactory.getPdfCreator(PdfCreatorFactory.PDF_VERSION.OBJ, context).process(selectedRow);
    }
    File file = new File(fileName);
    if (file.exists()){
      uri = Uri.fromFile(file); 
    } else {
      return "Print PDF error";
    }
    
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
          switch (which){
          case DialogInterface.BUTTON_POSITIVE:
              //Yes button clicked
              dialog.dismiss();
              // With no item chosen the pointer stays -1, so OK only closes the dialog.
              if (printerMethodPointer == 0 ) {
                callHPePrint();
              } else if (printerMethodPointer == 1) {
                callGoogleCloudPrint();
              }
              break;
          case DialogInterface.BUTTON_NEGATIVE:
              //No button clicked
              dialog.dismiss();
              break;
          }
      }
      
      private void callHPePrint() {
        Intent intent = new Intent("org.androidprinting.intent.action.PRINT");
        intent.setDataAndType(uri, "text/plain");
        onCallIntent(intent);
      }

      // Opens the in-app print dialog activity with the PDF Uri and passes the order name as its
      // title extra.
      private void callGoogleCloudPrint() {
        Intent intent = new Intent(context, PrintDialogActivity.class);
        intent.setDataAndType(uri, "application/pdf");
        intent.putExtra("title", dok);
        onCallIntent(intent);
      }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.error_typeInfo));
    builder.setSingleChoiceItems(new CharSequence[] {"HP ePrint", "Google CloudPrint"}, printerMethodPointer,
                                 new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                   // Remembers the tapped item so the OK handler knows which route
                                   // to call.
                                   printerMethodPointer = which;                              
                                  }
                                 });
    builder.setPositiveButton(R.string.ok, dialogClickListener);
    builder.setNeutralButton(R.string.cancel, dialogClickListener);
    onCallDialog(builder);
    return null;
  }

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
