/*
 * Carries one dialog and its answer: a message and title, a button combination named by a Q_
 * constant, four response flags and four flags saying which responses count as valid. Optional
 * input fields, a memo, an init string, a record id and a Handler travel with it. Dialogs chain
 * through nextInfo, and isCanceledAtLeastOne, isResponseValidForAll and getDialogInfoItem walk
 * that chain from the current node. writeExternal and readExternal move the fields in one fixed
 * order and write the next node as a nested object.
 */
package sk.galsato.esocrm.subfile;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.util.Message;

/**
 * Informacie o dialogu.
 */
public final class DialogInfo implements Serializable {
    private static final long serialVersionUID = 3649007907965488032L;

    public static final String Q_OK = "ok";
    public static final String Q_YES_NO = "yes_no";
    public static final String Q_YES_NO_CANCEL = "yes_no_cancel";
    public static final String Q_OK_CANCEL_IGNORE = "ok_cancel_ignore";
    public static final String Q_OK_CANCEL = "ok_cancel";
    public static final String Q_YES = "yes";
    public static final String Q_NO = "no";
    public static final String Q_CANCEL = "cancel";
    public static final String Q_IGNORE = "ignore";
    public static final String Q_NONE = "none";

    public static final String PROPERTY_KEY = "DialogInfo";

    /**
     * One of the Q_ combination names; the convenience constructors default it to Q_OK.
     */
    private String combination;
    private String actionId;
    private String title;
    private Message message;
    /**
     * Each response flag is set on its own; nothing here keeps them mutually exclusive.
     */
    private boolean confirmed;
    private boolean canceled;
    private boolean ignored;
    private boolean rejected;

    private Message memoTitle;
    private String memo;

    /**
     * Each flag pairs with the response flag of the same name above, and isResponseValid checks
     * every pair.
     */
    private boolean cancelValidResponse;
    private boolean ignoreValidResponse;
    private boolean confirmValidResponse;
    private boolean rejectValidResponse;
    
    /**
     * Next dialog in the chain, with null ending it. The walking methods follow this link until
     * they reach null, so the chain must not loop.
     */
    private DialogInfo nextInfo;
    
    /**
     * Created on the first addFieldInput; null means no inputs.
     */
    private List fieldInputs;
    private String init;
    
    private Handler handler;
    
    private Long recordId; 
    
    private boolean usingOldRequestFocus;
    
    public DialogInfo() {
    }

    public DialogInfo(String message) {
        // Without a combination or title, the dialog uses Q_OK and the title "common$info". A
        // String message is wrapped in a new Message.
        this(message, Q_OK, "common$info");
    }

    public DialogInfo(String message, String combination) {
        this(message, combination, "common$info");
    }

    public DialogInfo(String message, String combination, String title) {
        this.title = title;
        this.message = new Message(message);
        this.combination = combination;
    }

    public DialogInfo(Message message) {
        this(message, Q_OK, "common$info");
    }

    public DialogInfo(Message message, String combination) {
        this(message, combination, "common$info");
    }

    public DialogInfo(Message message, String combination, String title) {
        this.title = title;
        this.message = message;
        this.combination = combination;
    }
    
    
    //Informacie o vstupnych poliach dialogu
    public void addFieldInput(DialogInfoFieldDef dd) {
    	// The list is created lazily, so a dialog without inputs keeps fieldInputs null, also in
    	// the serialized form.
    	if (fieldInputs == null)
    		fieldInputs = new ArrayList();
    	fieldInputs.add(dd);
    }

    public void addFieldInput(Message label) {
    	// Only the label is set; name and value stay null and length stays 0.
    	DialogInfoFieldDef dd = new DialogInfoFieldDef();
    	dd.fieldLabel = label;
    	addFieldInput(dd);
    }
    
    public String getActionId() {
        return actionId;
    }

    public String getCombination() {
        return combination;
    }

    public int getFieldInputCount() {
    	return fieldInputs == null ? 0 : fieldInputs.size();
    }
    
    public DialogInfoFieldDef getFieldInputDef(int idx) {
    	// Null when no inputs were ever added. An index outside the list throws from List.get.
    	return fieldInputs == null ? null : (DialogInfoFieldDef)fieldInputs.get(idx);
    }
    
    public Handler getHandler() {
        return handler;
    }

    public String getId() {
        // The dialog id is its message id, which is what getDialogInfoItem matches on.
        return message == null ? null : message.getMsgId();
    }

    
    public String getInit() {
        return init;
    }
    
    public String getMemo() {
        return memo;
    }

    public Message getMemoTitle() {
        return memoTitle;
    }

    public Message getMessage() {
        return message;
    }

    public DialogInfo getNextInfo() {
        return nextInfo;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasHandler() {
        return handler != null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCanceledAtLeastOne() {
        // Checks this node, then each following node, and returns true at the first canceled one.
        DialogInfo e = this;
        
        while (e != null) {
            if (e.isCanceled())
                return true;
            e = e.getNextInfo();
        }
        return false;
    }

    public boolean isCancelValidResponse() {
        return cancelValidResponse;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isConfirmValidResponse() {
        return confirmValidResponse;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public boolean isIgnoreValidResponse() {
        return ignoreValidResponse;
    }

    public boolean isRejected() {
        return rejected;
    }

    public boolean isRejectValidResponse() {
        return rejectValidResponse;
    }

    /**
     * True when at least one given response is also marked valid. Example: confirmed with
     * confirmValidResponse false, plus canceled with cancelValidResponse true, gives true through
     * the cancel pair. A dialog with no response set gives false.
     */
    public boolean isResponseValid() {
        return  (isConfirmed() && isConfirmValidResponse())
            || (isRejected() && isRejectValidResponse())
            || (isIgnored() && isIgnoreValidResponse())
            || (isCanceled() && isCancelValidResponse()); 
    }
    
    public boolean isResponseValidForAll() {
        // Each node from this one onward must pass isResponseValid, and the first failing node
        // makes the result false.
        DialogInfo e = this;
        
        while (e != null) {
            if (!e.isResponseValid())
                return false;
            e = e.getNextInfo();
        }
        return true;
    }

	/**
	 * Must read in the same order writeExternal writes. recordId and usingOldRequestFocus are not
	 * in the stream, so they keep whatever value this instance already had.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.title     = (String) in.readObject();
        this.message   = (Message) in.readObject();
    	this.combination = (String) in.readObject();
    	this.actionId     = (String) in.readObject();
    	this.confirmed = in.readBoolean();
    	this.canceled  = in.readBoolean();
    	this.ignored   = in.readBoolean();
    	this.rejected  = in.readBoolean();
    	this.memoTitle = (Message) in.readObject();
    	this.memo      = (String) in.readObject();
    	this.cancelValidResponse = in.readBoolean();
    	this.ignoreValidResponse = in.readBoolean();
    	this.confirmValidResponse = in.readBoolean();
    	this.rejectValidResponse = in.readBoolean();
    	// The next node is read as a whole nested object, so the rest of the chain comes back with
    	// it.
    	this.nextInfo = (DialogInfo) in.readObject();
    	this.fieldInputs = (List) in.readObject();
    	this.init      = (String) in.readObject();
    	this.handler   = (Handler)in.readObject();
	}

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setCancelValidResponse(boolean cancelValidResponse) {
        this.cancelValidResponse = cancelValidResponse;
    }

    public void setCombination(String combination) {
        this.combination = combination;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setConfirmValidResponse(boolean confirmValidResponse) {
        this.confirmValidResponse = confirmValidResponse;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setIgnoreValidResponse(boolean ignoreValidResponse) {
        this.ignoreValidResponse = ignoreValidResponse;
    }

    public void setInit(String init) {
    	this.init = init;
    }
    
    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMemoTitle(Message memoTitle) {
        this.memoTitle = memoTitle;
    }

    public void setMessage(String message) {
        this.message = new Message(message);
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setNextInfo(DialogInfo nextInfo) {
        this.nextInfo = nextInfo;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public void setRejectValidResponse(boolean rejectValidResponse) {
        this.rejectValidResponse = rejectValidResponse;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(title);
        out.writeObject(message);
    	out.writeObject(combination);
    	out.writeObject(actionId);
    	out.writeBoolean(confirmed);
    	out.writeBoolean(canceled);
    	out.writeBoolean(ignored);
    	out.writeBoolean(rejected);
    	out.writeObject(memoTitle);
    	out.writeObject(memo);
    	
    	out.writeBoolean(this.cancelValidResponse);
    	out.writeBoolean(this.ignoreValidResponse);
    	out.writeBoolean(this.confirmValidResponse);
    	out.writeBoolean(this.rejectValidResponse);
    	
    	// Writes the following node recursively, so the whole chain from here is written.
    	out.writeObject(this.nextInfo);
    	
    	out.writeObject(this.fieldInputs);
    	out.writeObject(this.init);
    	out.writeObject(this.handler);
	}
    
    public DialogInfo getDialogInfoItem(String id) {        
        // id must not be null because equals is called on it. Each chained node adds one level of
        // recursion, and the result is the first match or null.
        if (id.equals(getId())) {
            return this;
        }
        
        if (nextInfo != null) {
            return nextInfo.getDialogInfoItem(id);
        }
        
        return null;
    }

	public boolean isUsingOldRequestFocus() {
		return usingOldRequestFocus;
	}

	public void setUsingOldRequestFocus(boolean requestFocus) {
		this.usingOldRequestFocus = requestFocus;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
    
}
