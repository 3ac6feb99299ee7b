/*
 * Asks the user to confirm logout in a yes/no dialog. On yes, it clears the owning
 * EsoCRMActivity's session, starts Login and ends the process. The args string is ignored.
 */
package sk.galsato.esocrm.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.Login;
import sk.galsato.esocrm.R;

public class LogoutAction implements Action {


    private EsoCRMActivity context;

	public LogoutAction (EsoCRMActivity mainContext) {
		
		this.context = mainContext;
		
	}

	/**
	 * Clears the session, starts Login, then terminates the whole process.
	 */
	private void logout() {
		context.clearSession();
		Intent loginIntent = new Intent(context, Login.class);
		// NO_HISTORY keeps Login out of the back stack once the user leaves it.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(loginIntent);
		// The process ends right after the start request is issued, so nothing after this line
		// runs.
		System.exit(0);
	}

	public void execute(String args) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setMessage(R.string.logout_message);
		
		alertDialogBuilder.setTitle(R.string.logout_title);
		
		// One listener serves both buttons and tells them apart by its which argument.
		CloseListener closeListener = new CloseListener(this);
		
		alertDialogBuilder.setPositiveButton(android.R.string.yes, closeListener);
		
		alertDialogBuilder.setNegativeButton(android.R.string.no, closeListener);
		
		alertDialogBuilder.show();
		
	}

	 class CloseListener implements DialogInterface.OnClickListener {

		private LogoutAction action;
		
		public CloseListener(LogoutAction action) {
			
			this.action = action;
			
		}

		public void onClick(DialogInterface dialogInterface, int which) {
			
			if (which == DialogInterface.BUTTON_POSITIVE) {			
				action.logout();
			} else {
				dialogInterface.dismiss();
			}
		
		}
		
	}
	
}
