/*
 * Records where a detail was opened from. It stores an id, an optional parent SourceInfo that
 * forms a chain, a current record id, a list of record ids, a column id, per-field component
 * states, and a parent SQL with its columns. addRecordId, setRecordId and setRecordIds pass each
 * record id through getRecordId(Object), which replaces a PropertyValue with its value. The list
 * setters store a copy, not the caller's list. writeExternal and readExternal handle the same
 * fields in the same fixed order, and the parent is written as a nested object, so the whole chain
 * travels together.
 */
package sk.galsato.esocrm.detail;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.subfile.PropertyValue;

public class SourceInfo implements Externalizable {

  /** Type Serial Version UID */
  private static final long serialVersionUID = -7796323525937178882L;

  private String _id;

  private SourceInfo _parent;

  private Object _recordId;

  private Object _columnId;

  private List _recordIds;

  private Map _componentStates;

  private String _parentSQL;

  private List _parentSQLColumns;

  /**
   * Externalizable deserialization needs this public no-argument constructor; readExternal then
   * fills every field.
   */
  public SourceInfo() {

  }

  /**
   * The id is mandatory here, but the no-argument constructor leaves it null.
   */
  public SourceInfo(String id) {
    if (id == null) {
      throw new IllegalArgumentException("Id is null");
    }
    this._id = id;
  }

  /**
   * Record ids are copied through getRecordIds, but the parent, record id, component-state map and
   * parent SQL column list are shared with the source. So once the source has a state map,
   * setComponentState on either object changes both.
   */
  public SourceInfo(SourceInfo sourceInfo) {
    if (sourceInfo == null) {
      throw new IllegalArgumentException("SourceInfo is null");
    }
    this._id = sourceInfo.getId();
    this._parent = sourceInfo.getParent();
    this._recordId = sourceInfo.getRecordId();
    this._columnId = sourceInfo.getColumnId();
    this._recordIds = sourceInfo.getRecordIds();
    this._componentStates = sourceInfo._componentStates;
    this._parentSQL = sourceInfo._parentSQL;
    this._parentSQLColumns = sourceInfo._parentSQLColumns;
  }

  /**
   * Unwraps a PropertyValue to its getValue result; any other object, including null, is returned
   * unchanged.
   */
  private Object getRecordId(Object id) {
    return id instanceof PropertyValue ? ((PropertyValue) id).getValue() : id;
  }

  public void addRecordId(Object recordId) {
    if (_recordIds == null) {
      _recordIds = new ArrayList();
    }
    _recordIds.add(getRecordId(recordId));
  }

  public Object getComponentState(String fieldName) {
    return _componentStates == null ? null : _componentStates.get(fieldName);
  }

  public String getId() {
    return _id;
  }

  public SourceInfo getParent() {
    return _parent;
  }

  public Object getRecordId() {
    return _recordId;
  }

  /**
   * Needs record ids from addRecordId or setRecordIds first, and an index below getRecordIdsCount.
   */
  public Object getRecordId(int recordNumber) {
    return _recordIds.get(recordNumber);
  }

  /**
   * Returns a fresh copy, so callers cannot change the stored list through it; null when none were
   * set.
   */
  public List getRecordIds() {
    if (_recordIds == null) {
      return null;
    }
    return new ArrayList(_recordIds);
  }

  public int getRecordIdsCount() {
    return _recordIds == null ? 0 : _recordIds.size();
  }

  public String getParentSQL() {
    return _parentSQL;
  }

  public void setParentSQL(String parentSQL) {
    this._parentSQL = parentSQL;
  }

  public List getParentSQLColumns() {
    return _parentSQLColumns;
  }

  public void setParentSQLColumns(List parentSQLColumns) {
    this._parentSQLColumns = parentSQLColumns;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // Reads in exactly the order writeExternal writes; changing one order without the other breaks
    // deserialization.
    _parent = (SourceInfo) in.readObject();
    _id = (String) in.readObject();
    _recordId = in.readObject();
    _recordIds = (List) in.readObject();
    _componentStates = (Map) in.readObject();
    _parentSQL = (String) in.readObject();
    _parentSQLColumns = (List) in.readObject();
    _columnId = in.readObject();
  }

  public void setComponentState(String fieldName, Object state) {
    if (_componentStates == null) {
      _componentStates = new HashMap();
    }
    _componentStates.put(fieldName, state);
  }

  public void setParent(SourceInfo parent) {
    _parent = parent;
  }

  /**
   * A List is copied and each element unwrapped, leaving the caller's list untouched. For example,
   * [PropertyValue(7), "x"] becomes the new list [7, "x"], assuming that PropertyValue's getValue
   * returns 7. Any other value is unwrapped directly.
   */
  public void setRecordId(Object recordId) {
    if (recordId instanceof List) {
      List r = (List) recordId;
      r = new ArrayList(r);
      for (int i = 0; i < r.size(); i++) {
        r.set(i, getRecordId(r.get(i)));
      }
      _recordId = r;
    } else {
      _recordId = getRecordId(recordId);
    }
  }

  /**
   * Null clears the list; otherwise the stored copy has each element unwrapped in place.
   */
  public void setRecordIds(List recordIds) {
    if (recordIds == null) {
      _recordIds = null;
    } else {
      _recordIds = new ArrayList(recordIds);
      for (int i = 0; i < _recordIds.size(); i++) {
        _recordIds.set(i, getRecordId(_recordIds.get(i)));
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return "SourceInfo [ Id = " + _id + "]";
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    // The parent goes first, so serializing one SourceInfo also writes every ancestor; the order
    // must match readExternal.
    out.writeObject(_parent);
    out.writeObject(_id);
    out.writeObject(_recordId);
    out.writeObject(_recordIds);
    out.writeObject(_componentStates);
    out.writeObject(_parentSQL);
    out.writeObject(_parentSQLColumns);
    out.writeObject(_columnId);
  }

  /**
   * @return Returns the _columnId.
   */
  public Object getColumnId() {
    return _columnId;
  }

  /**
   * @param id
   *          The _columnId to set.
   */
  public void setColumnId(Object id) {
    _columnId = id;
  }
}
