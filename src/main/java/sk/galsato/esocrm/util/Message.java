package sk.galsato.esocrm.util;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Date;

/**
 * Encapsulates message's id with its parameters.
 */
public final
class Message implements Serializable {
/**
 * Creates empty instance.
 */
public Message() {}
/**
 * Creates message without parameters.
 * @param msgId - message id
 */
public Message(String msgId) {
  this(msgId, null);
}

/**
 * Creates message with parameters.
 * @param msgId - message id
 * @param msgParms - array of parameters
 */
public Message(String msgId, Object[] msgParms) {
  this.msgId = msgId;
  this.msgParms = msgParms;
}

/**
 * Creates message with parameters.
 * @param msgId - message id
 * @param parm1 - first parameter
 */
public Message(String msgId, Object parm1) {
  this.msgId = msgId;
  this.msgParms = new Object[] {parm1};
}

/**
 * Compare two instances. If have the same id and parameters then return true.
 * @param other - other instance
 * @return true if have the same id and parameters.
 * @see java.lang.Object#equals(java.lang.Object)
 */
@Override
public boolean equals(Object other) {
  if (!(other instanceof Message))
    return false;

  Message otherM = (Message)other;
  Object[] parms = otherM.getMsgParms();

  // Two null parameter arrays count as equal parameters, so only the ids decide.
  if ((parms == null) && (msgParms == null))
    return Util.equalObjects(otherM.getMsgId(), msgId);

  // Exactly one null array, or arrays of different length, can never be equal; the length check is
  // only reached once both arrays are known to be non-null.
  if (((parms == null) && (msgParms != null)) ||
      ((parms != null) && (msgParms == null)) ||
      (parms.length != msgParms.length))
    return false;

  for (int i = 0; i < msgParms.length; i++) {
    if (!Util.equalObjects(msgParms[i], parms[i]))
      return false;
  }

  return Util.equalObjects(otherM.getMsgId(), msgId);
}

/**
 * Gets message with id and parameters like:<br>
 * id=msgid;parms[parm1, parm2, parm3, parm4]
 * @return message
 * @see java.lang.Object#toString()
 */
@Override
public String toString() {
  StringBuffer message = new StringBuffer();

  message.append("id=");
  message.append(getMsgId());

  if (msgParms != null) {
    message.append(";parms[");
    for (int i = 0; i < msgParms.length; i++) {
      message.append(msgParms[i]);
      // Appends the separator after every parameter but the last, so "a, b" never gets a trailing
      // ", ".
      if ((msgParms.length - i) > 1)
        message.append(", ");
    }
    message.append("]");
  }

  return message.toString();
}

/**
 * Gets message's id
 * @return message's id
 */
public String getMsgId() {
  return msgId;
}

/**
 * Gets message's parameters
 * @return message's parameters.
 */
public Object[] getMsgParms() {
  return msgParms;
}

/**
 * Sets message's id
 * @param msgId
 */
public void setMsgId(String msgId) {
  this.msgId = msgId;
}

/**
 * Sets message's parameters
 * @param msgParms - array of strings, which contains message's parameters
 */
public void setMsgParms(String[] msgParms) {
  this.msgParms = msgParms;
}

/**
 * Sets message's parameters
 * @param msgParms - array of objects, which contains message's parameters
 */
public void setMsgParms(Object[] msgParms) {
  this.msgParms = msgParms;
}

/**
 * Serialization.
 */
public void writeExternal(ObjectOutput out) throws IOException {
  out.writeObject(msgId);
  out.writeObject(msgParms);
}

/**
 * Serialization.
 */
public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
  // Fields are read back in the same order writeExternal writes them: id first, then the parameter
  // array.
  msgId = (String)in.readObject();
  msgParms = (Object[])in.readObject();
}

/**
 * Substitutes potential message replacements with real parameters.<br>
 * Example:<br>
 * param = "Slovakia"<br>
 * msg = "Current country is &1"<br>
 * result is "Current country is Slovakia"<br>
 * <br>
 * Example 2:<br>
 * param1 = Slovakia<br>
 * param2 = Hungary<br>
 * msg = "Your visited only &2 and &1"<br>
 * result is "Your visited only Hungary and Slovakia"<br>
 * <br>
 * Example 3:<br>
 * msg = "Your visited only &2 and &1"<br>
 * result is "Your visited only &2 and &1" (parameters are missing)
 * @param loc - localizer of the message id
 * @return localized message. Replacements without a matching parameter are left as they are.
 */
public String getLocalized(StringLocalizer loc) {
  return getLocalized(loc, null);
}

public String getLocalized(StringLocalizer loc, Formats formats) {
  String message = loc.localize(msgId);
  String localized = getLocalized(message, msgParms, formats);

  // When the localizer gives no text for the id, the raw id itself is returned.
  if (localized == null)
    localized = msgId;

  return localized;
}

/**
 * Replaces "&n" markers (n counted from 1) with the n-th parameter, optionally prefixed by a, c or
 * d to apply the amount, currency or date format. Example: "Sum &a2" with two parameters formats
 * parms[1] as an amount.
 */
public static String getLocalized(String message, Object[] parms, Formats formats) {
  if (message == null)
    return null;

  if (parms == null)
    return message;

  final String REPL_CHAR = "&";

  int pos = message.indexOf(REPL_CHAR);

  if (pos == -1)
    return message;

  StringBuffer inputBuf = new StringBuffer(message);
  StringBuffer outputBuf = new StringBuffer();
  StringBuffer numBuffer = new StringBuffer();
  int strBeg = 0;
  char formatC = 0;

  while (pos != -1) {
    // position on last char "&'"
    pos++;

    // A trailing "&" has nothing after it, so the message is returned unchanged, including any
    // replacements already made.
    if (pos >= inputBuf.length()) {
      // & is the last char - it is not replacement char, nothing to replace
      return message;
    }

    final int beg = pos;
    char cc = inputBuf.charAt(pos);
    numBuffer.delete(0, numBuffer.length());

    // format codes Amount, Currency, date, all uppercase or lowercase
    if ((cc == 'a') || (cc == 'A') ||
        (cc == 'c') || (cc == 'C') ||
        (cc == 'd') || (cc == 'D')) {
      formatC = cc;
      pos++;
    } else
      formatC = 0;

    // pull number between & and first no-digit
    while (pos < inputBuf.length()) {
      cc = inputBuf.charAt(pos);

      if (!Character.isDigit(cc)) {
        break;
      }

      numBuffer.append(cc);
      pos++;
    }

    String num = numBuffer.toString();
    int ndx;

    // "&" followed by no digits is not a replacement marker, skip over it.
    if (num.length() == 0) {
      pos = message.indexOf(REPL_CHAR, pos);
      continue;
    }

    ndx = Integer.parseInt(num);

    // An index larger than the parameter count leaves the marker in the output. Index 0 passes
    // this check and reads parms[-1].
    if (parms.length >= ndx) {
      // append what in message is before pos
      outputBuf.append(message.substring(strBeg, beg - 1));

      // retrieve parameter
      String parm = null;

      if (formats == null) {
        // Without formats a null parameter is written as the text "null".
        parm = (parms[ndx - 1] == null) ? "null" : parms[ndx - 1].toString();
      } else if (formatC != 0) {
        String svalue = (parms[ndx - 1] != null) ? parms[ndx - 1].toString() : null;
        parm = svalue;

        switch (formatC) {
        case 'A':
        case 'a':

          // Amount
          if (svalue != null)
            parm = formats.getAmountFormat().format(Double.parseDouble(svalue));
          break;
        case 'C':
        case 'c':

          // Currency
          if (svalue != null)
            parm = formats.getCurrencyFormat().format(Double.parseDouble(svalue));
          break;
        case 'D':
        case 'd':

          // Date/time - value is milliseconds
          if (svalue != null) {
            // The parameter's text must be a count of milliseconds since the epoch.
            Date d = new Date(Long.parseLong(svalue));
            parm = formats.getDateFormat().format(d);
          }
          break;
        }
      } else
        parm = formats.format(parms[ndx - 1]);

      if (parm != null)
        outputBuf.append(parm);

      // prepare for appending what is located at the end of message
      strBeg = pos;
      pos = message.indexOf(REPL_CHAR, pos);
    } else {
      // &parm not found, skip over
      pos = message.indexOf(REPL_CHAR, pos);
    }
  }

  // append what is located at the end of message
  outputBuf.append(message.substring(strBeg));

  return outputBuf.toString();
}

// members
private String msgId;
private Object[] msgParms;

private static final long serialVersionUID = -6617928448944475860L;
}
