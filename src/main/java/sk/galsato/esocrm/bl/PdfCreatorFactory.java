/*
 * Maps a PDF_VERSION to its creator; OBJ gives a new ObjPdfCreator on every call.
 */
package sk.galsato.esocrm.bl;

import android.content.Context;

public abstract class PdfCreatorFactory {
  
  public enum PDF_VERSION {
    OBJ("OBJ");

    private String key;
  
    private PDF_VERSION(String key) {
      this.key = key;
    }
    
    public String getText() {
      return this.key;
    }
  }
  
  public static PDFCreator getPdfCreator(final PDF_VERSION type, final Context ctx) {
    switch (type) {
    case OBJ:
      return ObjPdfCreator.getInstance(ctx);
    }
    
    // Reached only by a type with no case, giving null.
    return null;
  }  

}
