/*
 * Describes how a fetch is opened from a detail form. It holds the detail field it serves, a
 * foreign key, a map from sub-model fields to mapped values, and window, column-order, mode and
 * cancel-action options. The name goes to the superclass, and DetailInfo.addFetch files the
 * instance by that name and by the fetch field.
 */
package sk.galsato.esocrm.detail;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import sk.galsato.esocrm.subfile.SubfileOpen;

public class FetchOpen extends SubfileOpen implements Serializable {

  private String fetchField;

  private String foreignKey;

  /**
   * A Hashtable, so addField throws NullPointerException for a null field or value.
   */
  private Map<String, String> fields;

  private boolean _maximized;

  /**
   * True unless setFetchColumnFirst(false) is called.
   */
  private boolean _orderFetchColumn = true;

  private String mode;

  private String cancelAction;

  public FetchOpen() {
    fields = new Hashtable();
  }

  public FetchOpen(String name) {
    super(name);
    fields = new Hashtable();
  }

  /**
   * @param field -
   *          subModel field
   * @param value -
   *          mapped value
   */
  public void addField(String field, String value) {
    this.fields.put(field, value);
  }

  public String getFetchField() {
    return fetchField;
  }

  public Map<String, String> getFields() {
    return fields;
  }

  public String getForeignKey() {
    return foreignKey;
  }

  public boolean isMaximized() {
    return _maximized;
  }

  public void setFetchField(String fetchField) {
    this.fetchField = fetchField;
  }

  public void setForeignKey(String foreignKey) {
    this.foreignKey = foreignKey;
  }

  public void setMaximized(boolean b) {
    _maximized = b;
  }

  public boolean isFetchColumnFirst() {
    return _orderFetchColumn;
  }

  /**
   * Sets whether the fetch column is ordered first.
   */
  public void setFetchColumnFirst(boolean b) {
    _orderFetchColumn = b;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getCancelAction() {
    return cancelAction;
  }

  public void setCancelAction(String cancelAction) {
    this.cancelAction = cancelAction;
  }

  /**
   * True only when the mode is exactly "graphic"; a null mode gives false.
   */
  public boolean openInGraphicMode() {
    return "graphic".equals(getMode());
  }

}
