/*
 * Holds one-letter STS_EXP status codes; Opradok writes and compares the same letters N, B and E
 * in CRM_OBJ.
 */
package sk.galsato.esocrm.util;

public class ObjConst {
    
    public static final String STS_EXP_BLOKOVANA = "B";
    public static final String STS_EXP_DUPLICATE = "D";
    public static final String STS_EXP_EXPORT_FAILED ="F";
    public static final String STS_EXP_EXPORTED = "E";
    public static final String STS_EXP_NOVA = "N";

    
    /**
     * Private, so this constants holder cannot be instantiated.
     */
    private ObjConst() {
        super();
    }
    
}
