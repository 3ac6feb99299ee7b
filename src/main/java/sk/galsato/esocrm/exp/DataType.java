/*
 * Named column type with an optional length and precision, where -1 marks a part as unset. The
 * text form appends only the parts that are set, so a bare name needs no brackets.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;

public class DataType implements Serializable {
	public static final String BIGINT = "BIGINT";
    public static final String GRAPHIC = "GRAPHIC";
    public static final String VARGRAPHIC = "VARGRAPHIC";
    public static final String CHAR = "CHAR";
    public static final String VARCHAR = "VARCHAR";
    public static final String DATE = "DATE";
    public final static String INTEGER = "INTEGER";
    
    private static final long serialVersionUID = 1L;
    
    private String _name;

    private int _length;

    private int _precision;

    /**
     * Length and precision both default to -1, so toString gives only the name.
     */
    public DataType(String name) {
	this(name, -1, -1);
    }

    public DataType(String name, int length) {
	this(name, length, -1);
    }

    public DataType(String name, int length, int precision) {
	this._name = name;
	this._length = length;
	this._precision = precision;
    }

    /**
     * Precision is written only inside a set length. Example: ("DECIMAL",10,2) gives
     * "DECIMAL(10,2)", ("CHAR",5) gives "CHAR(5)", and ("X",-1,3) gives just "X".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(this._name);
        if (this._length > -1) {
            buff.append("(");
            buff.append(this._length);
            if (this._precision > -1) {
                buff.append(",");
                buff.append(this._precision);
            }
            buff.append(")");
        }
        return buff.toString();
    }

	public int getLength() {
		return this._length;
	}

	public String getName() {
		return this._name;
	}

	public int getPrecision() {
		return this._precision;
	}
}
