package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public final class ColumnGroup implements Externalizable {
  /**
   * Constant for reference type which indicates reference in ENT which has right members as users.
   */
  public static final int REFERENCE_TYPE_FULL_OUTER = 5;
  /**
   * Constant for reference type which indicates right column is not able to reference any left column.
   */
  public static final int REFERENCE_TYPE_RIGHT = 6;
  /**
   * Constant for reference type which indicates cross reference between elements i.e. each left element
   * might be referenced from any right element (which also means each right element might be referenced
   * from any left element).
   */
  public static final int REFERENCE_TYPE_CROSS = 4;
  /**
   * Constant for reference type which indicates left column has at most one column on right side.
   */
  public static final int REFERENCE_TYPE_0OR1 = 1;
  /**
   * Constant for reference type which indicates left column is not able to reference any right column.
   */
  public static final int REFERENCE_TYPE_UNKNOWN = 0;
  /**
   * Constant for reference type which indicates left column has right column.
   */
  public static final int REFERENCE_TYPE_1 = 2;
  /**
   * Constant for reference type which indicates left column has more than one column on right side.
   */
  public static final int REFERENCE_TYPE_N = 3;
  /**
   * SerialVersionUID.
   */
  private static final long serialVersionUID = -651538515749292900L;
  private String id;
  private String parentId;
  private String entityId;
  /**
   * Not written by writeExternal, so this value is lost across serialization.
   */
  private String distinctAgKeyColumns;
  private String referenceId;
  private List referenceIds;
  private List elementIds;
  /**
   * Stored as a short but serialized as a byte, so only values from -128 to 127 survive a round
   * trip. All REFERENCE_TYPE constants are in that range.
   */
  private short referenceType;

  /**
   * Default constructor.
   */
  public ColumnGroup() {
  }

  public ColumnGroup(String id) {
    this.id = id;
  }

  public void addElementId(String id) {
    if (elementIds == null) {
      elementIds = new ArrayList(4);
    }
    elementIds.add(id);
  }

  public void addReferenceId(String id) {
    if (referenceIds == null) {
      referenceIds = new ArrayList(4);
    }

    referenceIds.add(id);
  }

  public int getElementCount() {
    if (elementIds == null) {
      return 0;
    }
    return elementIds.size();
  }

  public String getElementId(int i) {
    if (elementIds == null) {
      return null;
    }
    return (String) elementIds.get(i);
  }

  public String getEntityId() {
    return entityId;
  }

  /**
   * Id is optional, so it can be null.
   * @return if id is used to reference column group, return
   * id of group, else null is returned.
   */
  public String getId() {
    return id;
  }

  public String getParentId() {
    return parentId;
  }

  public String getReferenceId() {
    return referenceId;
  }

  /**
   * Throws NullPointerException when no reference id has been added. Check hasMultipleReferences
   * or getReferencesCount first.
   */
  public String getReferenceId(int i) {
    return (String) referenceIds.get(i);
  }

  public int getReferencesCount() {
    if (referenceIds == null) {
      return 0;
    }
    return referenceIds.size();
  }

  public int getReferenceType() {
    return referenceType;
  }


  /**
   * True as soon as the list has been created by addReferenceId, or when one was read from a
   * stream. This holds even if the list ends up empty.
   */
  public boolean hasMultipleReferences() {
    return referenceIds != null;
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // The field order must match writeExternal exactly: id, entityId, parentId, elementIds,
    // referenceId, referenceIds, and then the type byte.
    this.id = (String) in.readObject();
    this.entityId = (String) in.readObject();
    this.parentId = (String) in.readObject();
    this.elementIds = (List) in.readObject();
    this.referenceId = (String) in.readObject();
    this.referenceIds = (List) in.readObject();
    // readByte sign-extends the value, so a byte written from a short above 127 comes back
    // negative.
    this.referenceType = in.readByte();
  }

  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public void setReferenceId(String referenceId) {
    this.referenceId = referenceId;
  }

  public void setReferenceType(int referenceType) {
    this.referenceType = (short) referenceType;
  }

  /**
   * The format is id, then the element ids in brackets, then the single referenceId. The
   * referenceIds list is not printed.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(id);
    sb.append(" [");
    int count = getElementCount();
    for (int i = 0; i < count; i++) {
      sb.append(getElementId(i));
      if (i < count - 1) {
        sb.append(", ");
      }
    }
    sb.append("] [");
    sb.append(referenceId);
    sb.append("]");

    return sb.toString();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(id);
    out.writeObject(entityId);
    out.writeObject(parentId);
    out.writeObject(elementIds);
    out.writeObject(referenceId);
    out.writeObject(referenceIds);
    out.writeByte(referenceType);
  }

  public String getDistinctAgKeyColumns() {
    return distinctAgKeyColumns;
  }

  public void setDistinctAgKeyColumns(String distinctAgKeyColumns) {
    this.distinctAgKeyColumns = distinctAgKeyColumns;
  }
}
