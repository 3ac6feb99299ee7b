/*
 * Performs the actions offered for one selected CRM_OBJ row; the selected row's toString value
 * serves as the _ID in every query. The PDF actions go through PdfCreatorFactory, SendMail,
 * PDFPreviewCmd and PDFPrintCmd, and the last three receive this instance with its context,
 * handlers and selected row behind getters. The status actions read and rewrite STS_EXP: blockOBJ
 * and unblockOBJ move a row between N and B, and setSTS2R forces it to R. The status, mail and
 * print actions report their outcome as a message string taken from resources or from the
 * database.
 */
package sk.galsato.esocrm.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.bl.PDFPreviewCmd;
import sk.galsato.esocrm.bl.PDFPrintCmd;
import sk.galsato.esocrm.bl.PdfCreatorFactory;
import sk.galsato.esocrm.bl.SendMail;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.services.BluetoothService;

public class Opradok {
	
	public static int OPRADOK_ACTION_START = 100001;
	public static int OPRADOK_ACTION_FINISH = 100002;
	
	private Context context = null;	
	private Handler opradokHandler = null;
	private Handler subfileHandler = null;
	private Object selectedRow = null;
	
	/**
	 * The status actions accept a null selectedRow and report no_row_selected. sendEmailPDF and
	 * printXml need it non-null because they call toString on it.
	 */
	public Opradok (Context context, Handler subfileHandler, Handler opradokHandler, Object selectedRow) {
		this.context = context;
		this.subfileHandler = subfileHandler;
		this.opradokHandler = opradokHandler;
		this.selectedRow = selectedRow;
	}

	public String createPDF() {
		// Uses the OBJ creator and returns whatever its process call returns for the selected row.
		return PdfCreatorFactory.getPdfCreator(PdfCreatorFactory.PDF_VERSION.OBJ,context).process(selectedRow);
	}
	
	/**
	 * Send PDF
	 */
	public String sendEmailPDF(){
		String lOOdok = null;
		
		lOOdok = getOOdok(this.selectedRow); 
		
		// The file is named after the row's obj value, so a row with no match gives a file named
		// ".pdf" in the external storage root.
		String lPath = Environment.getExternalStorageDirectory().getPath() + File.separator + lOOdok + ".pdf";
		
		File tempFile = new File(lPath);
		
		// An existing file is reused as is; createPDF runs only when the file is missing.
		if(!tempFile.exists()){
			createPDF();
		}
		
		tempFile = new File(lPath);
		
		// This second check covers the case where createPDF left no file at this path.
		if(!tempFile.exists()){
			return "Error PDF";
		}
		
		// Passes an empty address array, the file Uri, the obj value and an empty string to
		// SendMail, and returns its result.
		return new SendMail(this).process(new String[0], Uri.fromFile(tempFile), lOOdok, ""); 

	}
	
	public String previewPDF(){
		PDFPreviewCmd pdfPreviewCmd = new PDFPreviewCmd(this);
		return pdfPreviewCmd.process();
	}
	
	public void printPDF(){
		PDFPrintCmd pdfPrintCmd = new PDFPrintCmd(this);
		pdfPrintCmd.process();		
	}
	
	private String getOOdok(Object val){
		DBAccess db = new DBAccess(this.context);
		Cursor result = null;
		
		try {
			// Returns the obj column of the first matching row, or "" when no row matches.
			result = db.executeQuery("select obj from CRM_OBJ where _ID="+ val.toString());
			
			while (result.moveToNext()) {
				return result.getString(0);
			}
		} finally {
			// The finally block also runs on the early return inside the loop, so the cursor
			// reaches db.close either way.
			db.close(result);
		}
		
		return "";
	}
	
	public String blockOBJ() {
		
		return handleBlockOBJ(true);
		
	}
	
	public String unblockOBJ() {
		
		return handleBlockOBJ(false);
		
	}
	
	public String showErrorMsg() {
		
		String lMessage = context.getString(R.string.no_row_selected); 
		
		if (selectedRow != null) {
			DBDataStorage storage = new DBDataStorage(context);
			// Orders by _ID descending so the newest error comes first, and limits the errors to
			// those recorded for CRM_OBJ parents.
			Cursor errCursor = storage.executeQuery("SELECT ERRMSG FROM CRM_EXPORT_ERRORS WHERE IDPARENT = " + selectedRow.toString() 
					+ " AND IDTZAV = 'CRM_OBJ' ORDER BY _ID DESC");
			if (errCursor.moveToFirst()) {
				lMessage = errCursor.getString(0);
			} else {
				// The row is selected but has no recorded export error.
				lMessage = context.getString(R.string.no_error_message);
			}
		}
		
		return lMessage;
	}
	
	public String setSTS2R() {
		
		String lMessage = context.getString(R.string.no_row_selected); 
		
		if (selectedRow != null) {
			DBDataStorage storage = new DBDataStorage(context);
			Cursor curs = storage.executeQuery("SELECT CISDP,STS_EXP  FROM CRM_OBJ WHERE _ID = " + selectedRow.toString());
			// The update runs only when the row exists; the message then uses the CISDP and
			// STS_EXP values from this query.
			if (curs.moveToFirst()) {
				storage.executeUpdate("UPDATE CRM_OBJ SET STS_EXP = 'R' WHERE _ID = " + selectedRow.toString());
				String lobj = curs.getString(0);
				String lSTS = curs.getString(1);
				lMessage = context.getString(R.string.obj_sts_updated, lobj, lSTS);
				
			} else {
				lMessage = context.getString(R.string.no_row_selected);
			}
		}		
		
		return lMessage;
	}
	
	/**
	 * Transition table: N with block becomes B, and B with unblock becomes N. E is never changed.
	 * Any other status, null included, becomes N on unblock and is left alone on block. Blocking a
	 * row already in B, or unblocking one in N, only changes the message. For example, unblocking
	 * a row in status R sets N and returns opradokok.
	 */
	private String handleBlockOBJ(boolean doBlock) {
		String lMessage = context.getString(R.string.no_row_selected); 
		
		if (selectedRow != null) {
			
			// This default success message is also returned unchanged when no CRM_OBJ row matches
			// the id.
			lMessage = context.getString(R.string.opradokok);
			DBAccess db = new DBAccess(this.context);
			Cursor result = null;
			
			try {
				result = db.executeQuery("select STS_EXP from CRM_OBJ where _ID=" + selectedRow.toString());
				
				if (result.moveToNext()) {
					String lSTS_EXP = result.getString(0);
					if ("N".equals(lSTS_EXP)) {
						//N -> B
						if (doBlock) {
							db.executeUpdate("update CRM_OBJ set STS_EXP = 'B' where _ID=" + selectedRow.toString());
						} else {
							if (!doBlock) {
								lMessage = context.getString(R.string.obj_message_notBlocked); 
							}
						}
					} else if ("B".equals(lSTS_EXP)) {
						if (doBlock) {
							lMessage = context.getString(R.string.obj_message_blocked); 
						} else {
							if (!doBlock) {
								db.executeUpdate("update CRM_OBJ set STS_EXP = 'N' where _ID=" + selectedRow.toString());
							}
						}
					} else if ("E".equals(lSTS_EXP)) {
						//E -> should not be blocked/unblocked
						lMessage = context.getString(R.string.obj_message_exported); 
					} else {
						if (!doBlock) {
							db.executeUpdate("update CRM_OBJ set STS_EXP = 'N' where _ID=" + selectedRow.toString());
						}
					}
				}
			} finally {
				db.close(result);
			}
		}
		
		return lMessage;
	}
	
	public String printXml() {
		// get Print Connect Application
		if (!Util.isAppInstalled("com.zebra.printconnect", context)) {
			return context.getString(R.string.print_msg_print_connect_not_installed);
		}
		Intent printIntent = new Intent(this.getContext(), BluetoothService.class);

		// The row id travels as a string extra named idobj.
		printIntent.putExtra("idobj", selectedRow.toString());

		context.startActivity(printIntent);
			
		// Success is reported as soon as the intent is handed off; the print result is not
		// awaited.
		return context.getString(R.string.print_msg_success);
	}
	
	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @return the selectedRow
	 */
	public Object getSelectedRow() {
		return selectedRow;
	}
	
	/**
	 * @return the subfileHandler
	 */
	public Handler getSubfileHandler() {
		return subfileHandler;
	}
	/**
	 * @return the opradokHandler
	 */
	public Handler getOpradokHandler() {
		return opradokHandler;
	}
	
	
	
	
}
