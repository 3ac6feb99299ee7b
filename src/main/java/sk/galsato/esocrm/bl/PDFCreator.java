/*
 * Single entry point: builds a PDF for a row, returns a message.
 */
package sk.galsato.esocrm.bl;

public interface PDFCreator {
  public String process(Object selectedRow);
}
