/*
 * Builds an alert dialog from either literal message text or a string resource id. The title and
 * message are applied only when create is called, and an OK button that dismisses the dialog is
 * added.
 */
package sk.galsato.esocrm.builders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import sk.galsato.esocrm.R;

public class MessageBuilder extends AlertDialog.Builder {
	
	Integer msgId;
	String msg;
	String title;
	
	public MessageBuilder(Context context, String title, String msg) {
		super(context);
		this.title = title;
		this.msg = msg;
	}
	
	public MessageBuilder(Context context, String title, int msgId) {
		super(context);
		this.title = title;
		this.msgId = msgId;
	}
    
	public AlertDialog create() {
        this.setTitle(title);
        // A null id or -1 selects the literal text; the text constructor leaves the id null, so it
        // always takes this branch.
        if (msgId == null || msgId.intValue() == -1)
        	this.setMessage(msg);
        else
        	this.setMessage(msgId.intValue());
        this.setNeutralButton(R.string.ok,
        	new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dlg, int key) {
        			dlg.dismiss();
        		}
        	});
        return super.create();
	}
}
