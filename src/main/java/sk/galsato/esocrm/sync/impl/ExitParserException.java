/*
 * A bare SAXException subtype with no message or data, so a SAX handler can throw it and callers
 * can catch it apart from other parse errors.
 */
package sk.galsato.esocrm.sync.impl;

import org.xml.sax.SAXException;

public class ExitParserException extends SAXException
{
  private static final long serialVersionUID = 7930967231270135708L;
}
