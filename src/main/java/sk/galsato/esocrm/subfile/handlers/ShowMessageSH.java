/*
 * Handler that hides the view's progress dialog, shows a non-blank message in an info dialog, and
 * shows the progress dialog again when that dialog is clicked.
 */
package sk.galsato.esocrm.subfile.handlers;

import android.content.DialogInterface;

import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.ui.MessageDialog;
import sk.galsato.esocrm.views.SubfileView;

public class ShowMessageSH implements SubfileHandler, DialogInterface.OnClickListener {

	private SubfileView view;
	public String message;
	
	public ShowMessageSH(String message) {
		this.message = message;
	}
	
	@Override
	public void handle(final SubfileView view) {
		// The view is kept so onClick, which runs later, can restore it; a null or blank message
		// changes nothing.
		this.view = view;
		if (!StringUtil.isNullOrBlank(message)) {
			view.setProgressDialogVisible(false);
			MessageDialog.show(view, message, MessageDialog.MessageDialogType.INFO, this);
		}
	}

	/**
	 * Znovu zobrazi progress dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(this.view != null){
			this.view.setProgressDialogVisible(true);
		}
	}
}
