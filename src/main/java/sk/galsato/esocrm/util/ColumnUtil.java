package sk.galsato.esocrm.util;

import sk.galsato.esocrm.subfile.ColumnInfo;

/**
 * Builds display titles for columns from their string properties.
 */
public class ColumnUtil {
    /**
     * Returns the column title: the user title (or the title) joined with
     * the description if present, otherwise the title or the column id.
     * 
     * @param ci
     *            the column info object
     * @return the title value
     */
    public static String getColumnTitle(ColumnInfo ci) {
        if (null == ci) {
            return "";
        }
        StringBuffer res = new StringBuffer();
        
        String title = ci.getStringProperty("userTitle");
        if (title == null) {
            title = ci.getStringProperty("title");
        }
        String description = ci.getStringProperty("description");
        if (description != null) {
            if (title != null) {
                res.append(title);
                res.append(" - ");
            }
            res.append(description);
        } else {
            // Without a description the title is used, falling back to the column id when no title
            // exists.
            res.append((title == null) ? ci.getId() : title);
        }
        return res.toString();
    }
}
