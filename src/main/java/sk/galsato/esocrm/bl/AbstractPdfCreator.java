/*
 * Turns one selected record into a PDF file on external storage and returns a user-facing message
 * about the result. process drives a fixed sequence of hooks that subclasses fill in: initialize
 * loads data, getFileName names the file, then addMetaData, addTitlePage and addContent write into
 * an open iText document. The context field is read by the message and string helpers but is not
 * set here, so a subclass must assign it before process runs.
 */
package sk.galsato.esocrm.bl;

import android.content.Context;
import android.os.Environment;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.util.Formats;

public abstract class AbstractPdfCreator implements PDFCreator{
  /**
   * These fonts are static, so every creator instance and subclass shares the same three Font
   * objects.
   */
  protected static Font timesRoman16Bold = new Font(Font.TIMES_ROMAN, 16, Font.BOLD); 
  protected static Font timesRoman18Bold = new Font(Font.TIMES_ROMAN, 18, Font.BOLD); 
  protected static Font timesRoman12Normal = new Font(Font.TIMES_ROMAN, 12, Font.NORMAL); 
  
  protected Context context;
  protected Formats dataFormats;
  
  
  public AbstractPdfCreator(){
    super();
    this.dataFormats = new Formats(null);
  }

  /**
   * Returns a localized message: the created path on success, or the generic file-creation error
   * when storage is not writable or any step inside the try throws, in which case the exception is
   * logged first.
   */
  public String process(Object obj) {
    
    // Runs before the file name is chosen because a subclass may derive the name from data loaded
    // here; it sits outside the try, so an exception it throws leaves process instead of becoming
    // the error message.
    initialize(obj);
    
    String fileName = null;
    try {
      fileName = getFile(obj);
      if (fileName == null)
        return context.getString(R.string.errCreatingFile);
      
      Document document = new Document();
      PdfWriter.getInstance(document, new FileOutputStream(fileName));
      
      document.open();
      addMetaData(document, obj);
      addTitlePage(document, obj);
      addContent(document, obj);
      document.close();

      return context.getString(R.string.pdfCreated, fileName);
    } catch (Exception e) {
      Log.exception(this, e);
      return context.getString(R.string.errCreatingFile);
    }
  } 

  /**
   * Does nothing by default; subclasses override it to load data for the selected row.
   */
  protected void initialize(Object obj) {}

  /**
   * Builds the target path, e.g. the name "OBJ7" gives "<external storage dir>/OBJ7.pdf"; returns
   * null unless the storage state is MEDIA_MOUNTED, so read-only media also counts as unavailable.
   */
  private String getFile(Object obj) throws DocumentException {
    String state = Environment.getExternalStorageState();
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      mExternalStorageAvailable = true;
      mExternalStorageWriteable = false;
    } else {
      // Something else is wrong. It may be one of many other states, but all we need to know is we can
      // neither read nor write
      mExternalStorageAvailable = mExternalStorageWriteable = false;
    }
    if (mExternalStorageAvailable && mExternalStorageWriteable) {
      return Environment.getExternalStorageDirectory().getPath() + File.separator + getFileName(obj) + ".pdf";
    } else {
      return null;
    }
  }
  
  abstract protected String getFileName(Object obj) throws DocumentException;
  abstract protected void addMetaData(Document document, Object obj);
  abstract protected void addTitlePage(Document document, Object obj) throws DocumentException;
  abstract protected void addContent(Document document, Object obj) throws DocumentException;
  
  /**
   * Adds one single-space paragraph per requested line; a zero or negative count adds nothing.
   */
  protected static void addEmptyLine(Paragraph paragraph, int number) {
    for (int i = 0; i < number; i++) {
      paragraph.add(new Paragraph(" "));
    }
  }
  
  protected String getString(int resId) {
    return context.getString(resId);
  }
  
  protected String getString(int resId, Object... formatArgs) {
    return context.getString(resId, formatArgs);
  }
  
  /**
   * Passes the Class.toString form of BigDecimal, "class java.math.BigDecimal", as the format key.
   */
  protected String formatBigdecimal(Object value) {
    return dataFormats.format(value, BigDecimal.class.toString());
  }
  
  protected String formatAmount(Number amount) {    
    return dataFormats.formatAmount(amount);
  }
  
  protected String formatCurrency(Number amount) {    
    return dataFormats.formatCurrency(amount);
  }
  
  protected String formatPercent(Number amount) {    
    return dataFormats.formatPercent(amount);
  }
  
  protected String formatDate(Date date) {    
    return dataFormats.format(date);
  }
  
  /**
   * Each cell helper wraps the text in a default-font paragraph and sets only its horizontal
   * alignment.
   */
  protected PdfPCell rightAlignmentCell(String content) {
    PdfPCell cell = new PdfPCell(new Paragraph(content));
    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    return cell;
  }
  
  protected PdfPCell centerAlignmentCell(String content) {
    PdfPCell cell = new PdfPCell(new Paragraph(content));
    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    return cell;
  }
  
  protected PdfPCell leftAlignmentCell(String content) {
    PdfPCell cell = new PdfPCell(new Paragraph(content));
    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
    return cell;
  }

}
