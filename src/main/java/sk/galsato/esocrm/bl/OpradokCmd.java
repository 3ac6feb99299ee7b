package sk.galsato.esocrm.bl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import sk.galsato.esocrm.util.Opradok;

/**
 * za?iato?n? abstractn? trieda kde sa defin?u z?kladn? vlastnosti po?iato?n?ho objektu aby ich nemusel defin?va? ka?d? komannd zvl?? ale mohol ich dedi? a
 * teda ich ? defnin?va?.
 * 
 */
public abstract class OpradokCmd {
  /**
   * Copied from the Opradok once at construction; later changes to the Opradok are not seen.
   */
  protected Context context;
  protected Handler subfileHandler;
  protected Handler opradokHandler;
  protected Object selectedRow;

  /**
   * Base for commands. Results go back as handler messages, not by direct UI calls.
   */
  public OpradokCmd(Opradok opradok) {
    this.context = opradok.getContext();
    this.subfileHandler = opradok.getSubfileHandler();
    this.opradokHandler = opradok.getOpradokHandler();
    this.selectedRow = opradok.getSelectedRow();
  }

  /**
   * The subfile handler receives both Intents and dialog builders in msg.obj, so it must tell them
   * apart by type.
   */
  protected void onCallIntent(Intent intent) {
    Message msg = subfileHandler.obtainMessage();
    msg.obj = intent;
    subfileHandler.sendMessage(msg);
  }

  protected void onCallDialog(AlertDialog.Builder builder) {
    Message msg = subfileHandler.obtainMessage();
    msg.obj = builder;
    subfileHandler.sendMessage(msg);
  }

  // asks the opradok handler to start the given operation
  protected void onCallOpradok(String operation) {
    Message msg = opradokHandler.obtainMessage();
    msg.arg1 = Opradok.OPRADOK_ACTION_START;
    msg.obj = operation;
    opradokHandler.sendMessage(msg);
  }

}
