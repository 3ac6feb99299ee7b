package sk.galsato.esocrm.detail.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

/**
 * Asks a yes/no question. Yes submits the data transfer again with the given action id (e.g.
 * "OKpSaldo$insert", which Detobj strips and then skips its check); no leaves the form as it is.
 */
public class OpenDialogDTH implements DTHandler {

	private int msgResId;
	private String actionId;

	/**
	 * The activity is not kept: handlers are copied by serialization, and handle gets the view.
	 */
	public OpenDialogDTH(Activity context, int msgResId, String actionId) {
		this.msgResId = msgResId;
		this.actionId = actionId;
	}

	@Override
	public void handle(final DataTransfer transfer, final DetailView view) {
		// The DetailView serves as the dialog's context.
		AlertDialog.Builder builder = new AlertDialog.Builder(view);
		// Not cancelable: back or a tap outside cannot close it, so only yes or no ends it.
		builder.setMessage(msgResId).setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Resubmits the same data transfer, unchanged except for the new action
						// id.
						view.processDetailHandlerEvent(actionId, transfer);
					}
				}).setNegativeButton(R.string.no, null);
		builder.create().show();
	}

	@Override
	public Exception getException() {
		return null;
	}

	@Override
	public boolean isDTRequired() {
		return false;
	}

}
