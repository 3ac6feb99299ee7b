/*
 * Row-level attribute store that adds typed static readers for fixed keys such as status,
 * exception, parameters and the page flags. It also keeps a child flag that decides whether a row
 * is a leaf.
 */
package sk.galsato.esocrm.subfile;

import java.util.Map;

import sk.galsato.esocrm.util.Message;

public final class RowAttributes extends Attributes {
    private static final long serialVersionUID = -1923385394989774042L;

    final static String PARENT_ID = "parentId";
    private final static int FLAG_HAS_CHILDREN = 0x10000; // bit 16
    public final static String FETCHED_DATA = "fetchedData";
    public final static String ICON_ID = "iconId";

    public static DialogInfo getDialogInfo(Row row) {

        return (DialogInfo) row.getAttribute("DialogInfo");
    }

    public static Exception getException(Row row) {

        return (Exception) row.getAttribute("exception");
    }

    /**
     * Accepts a null row. When the row is null or has no status attribute, a new Message for
     * common$writeError is returned instead of null.
     */
    public static Message getMessage(Row row) {

        Message msg = null;
        if (row != null) {
            msg = (Message) row.getAttribute("status");
        }
        if (msg == null) {
            msg = new Message("common$writeError");
        }
        return msg;
    }

    public static String getHeaderFooterClassName(Row row) {
        return (String) row.getAttribute("HeaderFooterClassName");
    }

    public static Map getParameters(Row row) {
        return (Map) row.getAttribute("parameters");
    }

    /**
     * Only an attribute equal to Boolean.TRUE gives true; a missing key or any other value gives
     * false.
     */
    public static boolean getPageFormat(Row row) {

        return Boolean.TRUE.equals(row.getAttribute("PageFormat"));

    }

    public static boolean getPageBreak(Row row) {
        return Boolean.TRUE.equals(row.getAttribute("PageBreak"));
    }

    public RowAttributes() {
    }

    public RowAttributes(Map properties) {
        super(properties);
    }

    public boolean isLeaf() {
        return !getFlag(FLAG_HAS_CHILDREN);
    }

    /**
     * Passing true returns at once, so it never clears a child flag set by an earlier false call.
     */
    public void setLeaf(boolean value) {
        if (value) {
            return;
        }
        setFlag(FLAG_HAS_CHILDREN, true);
    }

    public void setPageBreak(boolean enable) {
        set("PageBreak", Boolean.valueOf(enable));
    }

    public void setPageFormat(boolean enable) {
        set("PageFormat", Boolean.valueOf(enable));
    }
}
