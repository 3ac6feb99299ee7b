/*
 * Shows a progress dialog whose message is a template redrawn through a Handler. setMessage stores
 * the template and its name/value rows, and setProgress stores a formatted step/total string. Each
 * posts an empty message, so the text is rebuilt on the thread that created this object, with
 * every #name# replaced by its value and #PROGRESS# by the latest progress. Cancel resets the
 * orientation, dismisses the dialog and asks SyncManager to cancel the sync.
 */
package sk.galsato.esocrm.util.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;

public class ProgressObserverDialog {

	private ProgressDialog progressDialog;
	private String currentMessageString;
	private String[][] currentMessageParams;
	private String progress;

	public ProgressObserverDialog(final EsoCRMActivity context, String processName) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(processName);
		progressDialog.setMessage("");
		// Back cannot dismiss it, so only Cancel or close() end it.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				dialog.dismiss();
				SyncManager.getInstance(context).cancelSync();
			}
		});
		progressDialog.show();
	}

	private Handler handler = new Handler() { @Override
		public void handleMessage(Message msg) { 
			if (currentMessageString != null) {
				String text = currentMessageString;
				if (currentMessageParams != null) {
					for (int i = 0; i < currentMessageParams.length; i++) {
						String name = currentMessageParams[i][0];
						String value = currentMessageParams[i][1];
						// replaceAll reads the name as a regex and the value as a replacement
						// string, so '$' or '\' in either is interpreted rather than copied.
						text = text.replaceAll("#" + name + "#", value);
					}
				}
				// Runs even without params. Before any setProgress the placeholder becomes empty.
				text = text.replaceAll("#PROGRESS#", progress == null ? "" : progress);
				progressDialog.setMessage(text);
			}
			super.handleMessage(msg); 
		} 
	};

	public void setMessage(String messageString) {
		setMessage(messageString, new String[][]{});
	}

	public void setMessage(String messageString, String[][] messageParams) {
		currentMessageString = messageString;
		currentMessageParams = messageParams;

		Message m = handler.obtainMessage();
		handler.sendMessage(m);
	}

	public void setProgress(ProgressParams progressParams) {
		// A total of zero counts as 100%. For example, step 3 of 8 gives 37.5.
		double percents = progressParams.total == 0 ? 100 : (double)progressParams.step / (double)progressParams.total * 100;

		// Rounded to one decimal: 3 of 8 gives "3/8 (37.5%)", and 1 of 3 gives 33.333 → 333 / 10 →
		// "1/3 (33.3%)".
		progress = progressParams.step + "/" + progressParams.total + " (" + (Math.round(percents * 10) / 10d) + "%)";

		Message m = handler.obtainMessage();
		handler.sendMessage(m);
	}

	public void close() {
		progressDialog.dismiss();
	}
}
