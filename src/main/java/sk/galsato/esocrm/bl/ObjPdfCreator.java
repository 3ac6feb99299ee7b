/*
 * Creates the PDF for one order record, identified by the _ID passed as the selected row.
 * initialize reads the order's header fields from CRM_OBJ into instance fields, which then name
 * the file and fill the metadata, title and header. addOOitems reads the order's lines from
 * CRM_OBJP straight into a four-column table. Because the fields survive between calls, an
 * instance describes the last order it loaded.
 */
package sk.galsato.esocrm.bl;

import android.content.Context;
import android.database.Cursor;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.util.DateTimeUtil;

public class ObjPdfCreator extends AbstractPdfCreator {
  
  /**
   * Order header values filled by initialize; on a fresh instance they stay null if no CRM_OBJ row
   * matches.
   */
  private String obj;
  private String ici;
  private Date dtVys;
  private Date dtRoz;  
  
  public ObjPdfCreator(Context ctx){
    super();
    this.context = ctx;
  }
  
  public static PDFCreator getInstance(final Context ctx){
    return new ObjPdfCreator(ctx);
  }

  @Override
  protected String getFileName(Object obj) {
    String fileName;
    // Falls back to the argument's text when no order name was loaded, e.g. an unmatched id 42
    // gives the file name "42".
    if (this.obj == null) {
      fileName = obj != null ? obj.toString() : "";
    } else {
      fileName = this.obj;
    }
    return fileName;
  }

  @Override
  protected void initialize(Object obj) {
    // Reads only the first matching row; the cursor is closed through the helper in finally even
    // if the query or date parsing throws.
    DBAccess dbHelper = new DBAccess(context);
    Cursor c = null;
    try {
      c = dbHelper.executeQuery("select obj, ici, dtvys, dtroz from CRM_OBJ where _ID=" + obj.toString());
      if (c.moveToNext()) {
        this.obj = c.getString(0);
        this.ici = c.getString(1);
        // Dates are stored as text yyyy-MM-dd; a missing one stays empty.
        Calendar vys = DateTimeUtil.getCalendarFromSQLString(c.getString(2));
        Calendar roz = DateTimeUtil.getCalendarFromSQLString(c.getString(3));
        this.dtVys = vys == null ? null : vys.getTime();
        this.dtRoz = roz == null ? null : roz.getTime();
      }
    } finally {
      dbHelper.close(c);
    }
  }

  @Override
  protected void addMetaData(Document document, Object obj) {
    // Title and subject both carry the order name.
    document.addTitle(this.obj);
    document.addSubject(this.obj);
    document.addKeywords("Ordres");
    document.addAuthor("eso CRM");
    document.addCreator("eso CRM");
  }
  
  @Override
  protected void addTitlePage(Document document, Object obj) throws DocumentException {
    Paragraph paragraph = new Paragraph();
    addEmptyLine(paragraph, 1);
    paragraph.add(new Paragraph("Title of the document:" + this.obj, timesRoman18Bold));
    addEmptyLine(paragraph, 1);
    document.add(paragraph);
  }
  
  @Override
  protected void addContent(Document document, Object obj) throws DocumentException {
    addOOheader(document, obj);
    addOOitems(document, obj);
  }
  
  private void addOOheader(Document document, Object obj) throws DocumentException {
    Paragraph paragraph = new Paragraph();
    paragraph.add(new Paragraph(getString(R.string.obj_obj) + ": " + this.obj));
    paragraph.add(new Paragraph(getString(R.string.obj_ici) + ": " + this.ici));
    paragraph.add(new Paragraph(getString(R.string.obj_dtvys) + ": " + formatDate(this.dtVys)));
    paragraph.add(new Paragraph(getString(R.string.obj_dtroz) + ": " + formatDate(this.dtRoz)));
    
    addEmptyLine(paragraph, 5);
    document.add(paragraph);
  }
 
  private void addOOitems(Document document, Object obj) throws DocumentException {
    // Cells fill the table left to right, four per row, so each order line must add exactly four
    // cells in column order to keep rows aligned.
    PdfPTable table = new PdfPTable(4);
    table.addCell(centerAlignmentCell(getString(R.string.objp_kprod)));
    table.addCell(centerAlignmentCell(getString(R.string.objp_mnoz)));
    table.addCell(centerAlignmentCell(getString(R.string.objp_kmj)));
    table.addCell(centerAlignmentCell(getString(R.string.objp_cenmj)));
    // Marks the first row as a header so iText repeats the column titles when the table breaks
    // across pages.
    table.setHeaderRows(1);
    DBAccess dbHelper = new DBAccess(context);
    Cursor c = null;
    try {
      c = dbHelper.executeQuery("select KPROD, MNOZS, KMJ, CENMJ from CRM_OBJP where IDOBJ=" + obj.toString());
      while (c.moveToNext()) {
        table.addCell(centerAlignmentCell(c.getString(0)));
        // Quantity and unit price are read as doubles and converted with BigDecimal.valueOf before
        // being formatted as an amount and a currency.
        table.addCell(rightAlignmentCell(formatAmount(BigDecimal.valueOf(c.getDouble(1)))));
        table.addCell(leftAlignmentCell(c.getString(2)));
        table.addCell(rightAlignmentCell(formatCurrency(BigDecimal.valueOf(c.getDouble(3)))));
      }
    } finally {
      dbHelper.close(c);
    }
    document.add(table);
  }
}
