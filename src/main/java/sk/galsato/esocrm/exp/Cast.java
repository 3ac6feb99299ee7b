/*
 * Expression that converts an argument expression to a DataType. It renders as SQL-style CAST(arg
 * AS type) text or as a "cast" XML element holding the argument's own XML. The name and class
 * attributes are emitted only when set.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.util.xml.XmlElement;

public class Cast implements Expression, Serializable {
    private static final long serialVersionUID = 1L;

    private Expression _argument;

    private DataType _dataType;

    String _className;

    String _name;

    public Cast(Expression argument, DataType dataType) {
	this._argument = argument;
	this._dataType = dataType;
    }

    @Override
    public String getClassName() {
        return _className;
    }

    @Override
	public String getName() {
		return _name;
	}

    @Override
	public void setName(String name) {
		_name = name;	
	}

	public DataType getDataType() {
	return this._dataType;
    }

    public Expression getArgument() {
	return this._argument;
    }

    @Override
	public XmlElement toXml() {
		XmlElement xml;
		Map<String,Object> attrs = new HashMap<String,Object>(3);
		String name = this._name;
		if (name!=null) attrs.put("name", name);
		String className = this._className;
		if (className!=null) attrs.put("class",className);
		
		
		// A null data type or null argument throws NullPointerException here, so both must be set
		// before export.
		DataType type = this.getDataType();
		attrs.put("type", type.getName());
        if (type.getLength() > -1) {
        	attrs.put("typeLength",new Integer(type.getLength()));
            if (type.getPrecision() > -1) {
            	attrs.put("typePrecision",new Integer(type.getPrecision()));
            }
        }
		
		xml = new XmlElement("cast",attrs);
		xml.addElement(this.getArgument().toXml());
		return xml;
	}
	
	@Override
	public String toString() {
    	StringBuilder buff = new StringBuilder();
		buff.append("CAST(");
		buff.append(this._argument);
		buff.append(" AS ");
		buff.append(this._dataType);
		buff.append(")");
		return buff.toString();
	}
	
	@Override
    public int getType() {
		return TYPE_CAST;
	}

}
