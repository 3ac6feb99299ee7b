/*
 * Wraps a long as a Number so subfile rows that have no database record can carry a temporary id
 * that differs from a Long by type. Equality, hashing and Externalizable serialization all use
 * only the wrapped value.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** Pomocny objekt pre identifikaciu riadkov v subfile,
 *  ktore este nemaju identifikaciu DB zaznamu.
 *  Objekt sa navonok tvari ako cislo Long. */
public final class TmpId extends Number implements Externalizable {
	
	private static final long serialVersionUID = 918263241818208916L;
	
	private long value;
	
	/**
	 * Externalizable needs a public no-arg constructor; value stays 0 until readExternal sets it.
	 */
	public TmpId () {
		
	}
	
	public TmpId (long value) {
		this.value = value;
	}
	
	public double doubleValue () {return value;}
	
	public boolean equals (Object obj) {
		// A Long holding the same number is never equal, because the object must be a TmpId.
		return obj!=null && obj instanceof TmpId && value == ((TmpId)obj).longValue();
	}
	
	public float floatValue () {return value;}
	
	public int hashCode () {return (int)(value^(value>>32));}
	
	public int intValue () {return (int)value;}
	
	public long longValue () {return value;}
	
	public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException {
		value = in.readLong();
	}
	
	public String toString () {return "TmpId [" + value + "]";}
	
	public static String toString (long l) {return Long.toString(l);}
	
	public static String toString (long l,int i) {return Long.toString(l,i);}
	
	public void writeExternal (ObjectOutput out) throws IOException {
		out.writeLong(value);
	}
	
}
