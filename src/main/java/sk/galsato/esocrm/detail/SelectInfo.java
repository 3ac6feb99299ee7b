/*
 * Describes a select against one table. It keeps two parallel lists, referencing names and
 * columns, plus a map of copied fields. addReference appends to both lists together, so index i in
 * each belongs to the same reference. setReferenceBy and setColumn replace one list alone. The
 * fields map is created only by putField or setFields, and containsField and getField need one of
 * them first.
 */
package sk.galsato.esocrm.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectInfo implements Serializable {

  private String table;

  /**
   * Parallel to column: entry i of each list forms one reference pair.
   */
  private List /* [ String ] */referenceBy;

  private List /* [ String ] */column;

  private Map<String, String> fields; // copied fields

  public String getTable() {
    return table;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public List getReferenceBy() {
    return referenceBy;
  }

  public String getReferenceBy(int i) {
    return (String) referenceBy.get(i);
  }

  public void setReferenceBy(List referenceBy) {
    this.referenceBy = referenceBy;
  }

  public List getColumn() {
    return column;
  }

  public String getColumn(int i) {
    return (String) column.get(i);
  }

  public void setColumn(List column) {
    this.column = column;
  }

  public Map<String, String> getFields() {
    return fields;
  }

  public void setFields(Map<String, String> fields) {
    this.fields = fields;
  }

  public boolean containsField(Object key) {
    return fields.containsKey(key);
  }

  public String getField(Object key) {
    return (String) fields.get(key);
  }

  public String putField(String key, String value) {
    if (fields == null) {
      fields = new HashMap();
    }
    // Returns the value previously stored under the key, or null if there was none.
    return (String) fields.put(key, value);
  }

  public void addReference(String referenceBy, String column) {
    if (this.referenceBy == null)
      this.referenceBy = new ArrayList();
    if (this.column == null)
      this.column = new ArrayList();
    this.referenceBy.add(referenceBy);
    this.column.add(column);
  }

  /**
   * Counts only referenceBy; gives 0 before any reference is added.
   */
  public int getReferencesCount() {
    return referenceBy == null ? 0 : referenceBy.size();
  }

  /**
   * Returns the same entry as getReferenceBy(int).
   */
  public String getRerefenceBy(int idx) {
    return (String) referenceBy.get(idx);
  }

  public String getReferenceColumn(int idx) {
    return (String) column.get(idx);
  }
}
