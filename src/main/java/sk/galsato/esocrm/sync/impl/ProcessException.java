/*
 * A SAXException that carries an ErrorDO, letting a SAX handler abort parsing and hand a
 * structured error record to whoever catches it.
 */
package sk.galsato.esocrm.sync.impl;

import org.xml.sax.SAXException;

import sk.galsato.esocrm.sync.dataobjects.ErrorDO;

public class ProcessException extends SAXException
{

  private static final long serialVersionUID = 7930954351270135708L;

  private ErrorDO errorDO;

  /**
   * No message is passed to SAXException, so getMessage gives null and the ErrorDO is the only
   * detail.
   */
  public ProcessException(ErrorDO errorDO)
  {
    this.errorDO = errorDO;
  }

  public ErrorDO getErrorDO()
  {
    return this.errorDO;
  }
}
