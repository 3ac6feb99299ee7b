/*
 * Shows alert dialogs with a single OK button, titled by one of four severities whose string
 * resource id becomes the title. Overloads that take a message resource id resolve it with
 * context.getString and pass it to the string-and-type form, and the forms without a listener pass
 * null, so OK only closes the dialog. Each build-and-show is wrapped in a try/catch that prints
 * the stack trace, so a failure to show a dialog never reaches the caller.
 */
package sk.galsato.esocrm.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import sk.galsato.esocrm.R;

public class MessageDialog {
	/**
	 * The title is always ERROR and the message is e.toString(), which puts the exception class
	 * name before its message.
	 */
	public static void show(Context context, Exception e) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(MessageDialogType.ERROR.typeId);
			alertDialogBuilder.setMessage(e.toString());
			alertDialogBuilder.setNeutralButton(R.string.ok, null);
			alertDialogBuilder.create().show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void show(Context context, int messageId, Exception e) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(MessageDialogType.ERROR.typeId);
			// The resource text comes first, then the exception message in parentheses on the next
			// line. A null message prints as "null".
			alertDialogBuilder.setMessage(context.getString(messageId) + "\r\n(" + e.getMessage() + ")");
			alertDialogBuilder.setNeutralButton(R.string.ok, null);
			alertDialogBuilder.create().show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void show(Context context, int messageId, MessageDialogType type) {
		show(context, context.getString(messageId), type);
	}

	public static void show(Context context, String message, MessageDialogType type, android.content.DialogInterface.OnClickListener listener) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(type.typeId);
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setNeutralButton(R.string.ok, listener);
			alertDialogBuilder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void show(Context context, String message, MessageDialogType type) {
		show(context, message, type, null);
	}

	public static void show(Context context, int messageId, MessageDialogType type, android.content.DialogInterface.OnClickListener listener) {
		show(context, context.getString(messageId), type, listener);
	}
	public static enum MessageDialogType {
		RESULT(R.string.error_typeResult),
		INFO(R.string.error_typeInfo),
		WARNING(R.string.error_typeWarning),
		ERROR(R.string.error_typeError);

		/**
		 * typeId is a string resource id, passed straight to setTitle.
		 */
		private int typeId;
		private MessageDialogType(int typeId) {
			this.typeId = typeId;
		}
	}
}
