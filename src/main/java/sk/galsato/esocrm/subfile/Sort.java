/*
 * Describes an ordered multi-column sort: an id, a localisation id, an optional filter column, and
 * column ids each with an ascending or descending flag. Columns sit in one flat list alternating
 * id and Boolean, and every accessor maps column index i to positions 2i and 2i+1. The definition
 * travels three ways: Java externalization, a Storage under a key prefix, and a text form such as
 * "Name+ Date-" made by toString and parsed by addColumns. Equality and hash codes look only at
 * columns and directions.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import sk.galsato.esocrm.util.storage.StorableItem;
import sk.galsato.esocrm.util.storage.Storage;
import sk.galsato.esocrm.util.storage.StorageException;

/**
 * This allows keeping information about how to sort a subfile.
 */
public final class Sort implements Externalizable, Cloneable {
  private static final long serialVersionUID = -7509103946353940191L;
  public static final boolean ASC = true;
  public static final String CUSTOM_ID = "CustomSort";

  public static final boolean DESC = false;

  // Standard sorts
  public static final Sort NULL_SORT = new Sort( "Null" , "" );
  public static final Sort ID_SORT = new Sort( "Id" , "" , "Id" , ASC );

  private static final String KEY_COLUMNS = "columns";

  private static final String KEY_ID = "id";

  private static final String KEY_LOCID = "locid";

  private static final String KEY_THIS = "sort";

  /**
   * Even size: entry 2i is the id of column i and 2i+1 its Boolean direction; e.g. [Name, TRUE,
   * Date, FALSE] prints as "Name+ Date-".
   */
  private List data;
  private String filterColumnId; // A column id which should be used for filtering
  private String id;
  private String locId;

  /**
   * Externalizable needs this public no-argument constructor; readExternal then overwrites the
   * fields.
   */
  public Sort() {
    this("DefaultSort", null);
  }

  public Sort( String id , String locId , String columnId , boolean asc ) {
    this( id , locId );
    addColumn( columnId , asc );
  }

  /**
   * A null id is rejected, and a null locId becomes "" so a newly built sort has a non-null locId.
   */
  public Sort( String id, String locId ) {
    if( id == null ) {
      throw new IllegalArgumentException();
    }
    if( locId == null ) {
      locId = "";
    }
    this.id = id;
    this.locId = locId;

    data = new ArrayList( 2 );
  }

  public void addColumn( String id , boolean asc ) {
    if( id == null ) {
      throw new RuntimeException( "Column id is null" );
    }
    data.add( id );
    data.add( asc ? Boolean.TRUE : Boolean.FALSE );
  }

  /**
   * Each space-separated token is an id plus one direction character: '+' means ascending, any
   * other character descending, and the last character is always dropped. "Name+ Date-" adds Name
   * ascending, then Date descending.
   */
  public void addColumns( String columns ) {
    StringTokenizer st = new StringTokenizer( columns , " " );
    while( st.hasMoreTokens() ) {
      String s = st.nextToken();
      boolean asc = s.charAt( s.length() - 1 ) == '+' ? true : false;
      addColumn( s.substring( 0 , s.length() - 1 ) , asc );
    }
  }

  /**
   * The clone has its own column list, so changing it leaves this sort as it is.
   */
  public Object clone() {
    try {
      Sort clone = (Sort) super.clone();
      clone.data = new ArrayList( data );
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }


  /**
   * Unlike clone, this copies only id, locId and columns, so filterColumnId is left unset.
   */
  public Sort createClone() {
    Sort clone = new Sort( getId() , getLocId() );

    for( int i = 0 , l = getColumnCount() ; i < l ; i++ ) {
      clone.addColumn( getColumnId( i ) , getColumnDirection( i ) );
    }

    return clone;
  }

  /**
   * id, locId and filterColumnId are ignored, so two sorts with different ids but the same columns
   * and directions are equal.
   */
  public boolean equals( Object o ) {
    if( o == null || !(o instanceof Sort) ) {
      return false;
    }
    Sort s = (Sort) o;
    if( getColumnCount() != s.getColumnCount() ) {
      return false;
    }
    for( int i = 0 , l = getColumnCount() ; i < l ; i++ ) {
      if( getColumnDirection( i ) != s.getColumnDirection( i ) ) {
        return false;
      }
      if( !getColumnId( i ).equals( s.getColumnId( i ) ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Mixes the column count, each direction (1 ascending, 3 descending) and each id, the same
   * fields equals compares.
   */
  public int hashCode() {
    int l = getColumnCount();
    int hash = l * 37;
    for( int i = 0 ; i < l ; i++ ) {
      hash = ( hash * 37 + ( getColumnDirection( i ) ? 1 : 3 ) ) * 37 + getColumnId( i ).hashCode();
    }
    return hash;
  }

  public int getColumnCount() {
    return data.size() >> 1;
  }

  public boolean getColumnDirection( int column ) {
    return ((Boolean) data.get( column * 2 + 1 )).booleanValue();
  }

  public char getColumnDirectionChar( int column ) {
    return getColumnDirection( column ) == ASC ? '+' : '-';
  }

  public String getColumnId( int column ) {
    return (String) data.get( column * 2 );
  }

  public int getColumnIndex( String id ) {
    return getColumnOrder( id );
  }

  public int getColumnOrder( String id ) {
    for( int i = 0 ; i < getColumnCount() ; i++ ) {
      if( getColumnId( i ).equals( id ) ) {
        return i;
      }
    }
    return -1;
  }

  /**
   * An explicit value wins; otherwise the first sort column, or null for a sort with no columns.
   */
  public String getFilterColumnId() {
    if( filterColumnId != null ) {
      return filterColumnId;
    }
    else {
      if( getColumnCount() < 1 ) {
        return null; // Cannot determine filterColumnId
      }
      else {
        return getColumnId( 0 );
      }
    }
  }

  public String getId() {
    return id;
  }

  public String getLocId() {
    return locId;
  }

  /* Restores the sort definition from the given storage */
  public void loadStatus( Storage storage , String prefix ) throws StorageException {
    // Columns are cleared first, while id and locId keep their values when their items are
    // missing; keys are prefix plus "sort.id", "sort.locid" and "sort.columns", as storeStatus
    // writes them.
    data.clear();

    StorableItem si = storage.restore( prefix + KEY_THIS + "." + KEY_ID );
    if( si != null ) {
      id = si.getValue();
    }
    si = storage.restore( prefix + KEY_THIS + "." + KEY_LOCID );
    if( si != null ) {
      locId = si.getValue();
    }
    si = storage.restore( prefix + KEY_THIS + "." + KEY_COLUMNS );
    if( si != null ) {
      addColumns( si.getValue() );
    }
  }

  /**
   * Swaps the positions (with their directions) of two sort columns.
   */
  public boolean moveColumns( final String s1 , final String s2 ) {
    // protect against unsuccessful column move
    List olddata = null;
    // Each id moves with its own direction: swapping A and B in [A, TRUE, B, FALSE] gives [B,
    // FALSE, A, TRUE]; an unknown id returns false, and an exception restores the copy taken
    // first.
    try {
      olddata = (ArrayList)((ArrayList) data).clone();

      int i1 = data.indexOf( s1 ) , i2 = data.indexOf( s2 );

      if( i1 == -1 ) {
        return false;
      }
      if( i2 == -1 ) {
        return false;
      }

      Boolean b1 = (Boolean) data.get( ++i1 ) , b2 = (Boolean) data.get( ++i2 );
      data.set( i1 - 1 , s2 );
      data.set( i1 , b2 );
      data.set( i2 - 1 , s1 );
      data.set( i2 , b1 );
      return true;
    }
    catch( Exception e ) {
      data = olddata;
      return false;
    }
  }

  /**
   * Reads the fields in the same order and types that writeExternal writes them, so a change on
   * one side needs the same change on the other.
   */
  public void readExternal( java.io.ObjectInput input ) throws java.io.IOException , ClassNotFoundException {
    id = input.readUTF();
    locId = input.readUTF();
    filterColumnId = (String)input.readObject();

    int l = input.readShort();
    this.data = new ArrayList( l << 1 );

    for( int i = 0 ; i < l ; i++ ) {
      this.addColumn( input.readUTF() , input.readBoolean() );
    }
  }

  public void removeColumn( String id ) {
    int n = getColumnCount();
    for( int i = 0 ; i < n ; i++ ) {
      if( getColumnId( i ).equals( id ) ) {
        // The second remove at the same index takes the direction, which shifted into that slot
        // when the id was removed.
        data.remove( i * 2 );
        data.remove( i * 2 );
        break;
      }
    }
  }

  public void setColumnDirection( int column , boolean asc ) {
    data.set( column * 2 + 1 , asc ? Boolean.TRUE : Boolean.FALSE );
  }


  public void setColumnDirection( String columnId , boolean asc ) {
    int ord = getColumnOrder( columnId );
    data.set( ord * 2 + 1 , asc ? Boolean.TRUE : Boolean.FALSE );
  }

  public void setFilterColumnId( String filterColumnId ) {
    this.filterColumnId = filterColumnId;
  }

  /**
   * Stores the sort definition.
   */
  public void storeStatus( final Storage storage , final String prefix ) throws StorageException {
    storage.store( prefix + KEY_THIS + "." + KEY_ID , id );
    storage.store( prefix + KEY_THIS + "." + KEY_LOCID , locId );
    storage.store( prefix + KEY_THIS + "." + KEY_COLUMNS , this.toString() );
  }

  /**
   * @return one line string listing all sort column ids.
   */
  public String toString() {
    // Writes each id with its direction character, separated by single spaces, which is the format
    // addColumns parses, so storeStatus and loadStatus round-trip.
    StringBuffer sb = new StringBuffer();
    for( int i = 0 , l = getColumnCount() ; i < l ; i++ ) {
      sb.append( getColumnId( i ) );
      sb.append( getColumnDirectionChar( i ) );

      if( i < l - 1 ) {
        sb.append( ' ' );
      }
    }
    return sb.toString();
  }


  public void writeExternal( java.io.ObjectOutput output ) throws java.io.IOException {
    output.writeUTF( id );
    output.writeUTF( locId );
    output.writeObject( filterColumnId );

    int l = getColumnCount();
    output.writeShort( l );

    for( int i = 0 ; i < l ; i++ ) {
      output.writeUTF( getColumnId( i ) );
      output.writeBoolean( getColumnDirection( i ) );
    }
  }
}
