/*
 * Fills the '?' marks of a SQL text with literal values, one at a time from left to right, and
 * runs the finished text as a query. Each typed setter wraps its value in a ControlEntry with a
 * java.sql.Types code. format turns that value into SQL text, and swapMarkWithValue puts it in
 * place of the next mark at or after nextMark. Setters must be called in the order their marks
 * appear, and before executeSql or getStmt, because the statement string itself is rewritten.
 */
package sk.galsato.esocrm.db;

import android.database.Cursor;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;

public class SQL {
    private String stmt;
    private DBDataStorage dbDataStore;
    private DBAccess dbAccess;
    /**
     * Index in stmt where the search for the next '?' starts. It begins at 0 and then points just
     * past the last inserted value.
     */
    private int nextMark;
    
    public SQL(String aStmt) {
        this.stmt=aStmt;
        this.dbAccess=Singleton.getDBAccess();
    }
    
    /**
     * Uses dbDataStore when it is set, otherwise the dbAccess taken at construction, and returns
     * null when neither exists. The text runs exactly as filled so far.
     */
    public Cursor executeSql() {
        if (this.dbDataStore!=null) {
            return dbDataStore.executeQuery(this.stmt);
        }
        else if (this.dbAccess!=null) {
            return dbAccess.executeQuery(this.stmt);
        }
        else {
            return null;
        }
    }

    public void setString(String s) {
        swapMarkWithValue(new ControlEntry(Types.VARCHAR, s));
    }

    public void setBigDecimal(BigDecimal b) {
        swapMarkWithValue(new ControlEntry(Types.DECIMAL, b));
    }
    
    public void setDate(Date d) {
        swapMarkWithValue(new ControlEntry(Types.DATE, d));
    }
    
    public void setTime(Time t) {
        swapMarkWithValue(new ControlEntry( Types.TIME, t));
    }
  
    /**
     * The calendar's instant is kept through its epoch milliseconds. A null calendar is passed on,
     * so it becomes SQL null.
     */
    public void setCalendarAsDate(Calendar c) {
        if(c==null) { setDate(null); } 
        else { setDate(new Date(c.getTime().getTime())); }
     }
	  
    public void setCalendarAsTime(Calendar c) {
        if(c==null) { setTime(null); } 
        else { setTime(new Time(c.getTime().getTime())); }
    }  
    public void setDouble(double aValue) {
	  swapMarkWithValue(new ControlEntry(Types.DOUBLE, new Double(aValue)));
    }	  
    
    public void setDouble(Double aValue) {
        swapMarkWithValue(new ControlEntry( Types.DOUBLE, aValue));
}

    public void setInt(int aValue) {
        swapMarkWithValue(new ControlEntry(Types.INTEGER, new Integer(aValue)));
    }

    public void setInt(Integer aValue) {
        swapMarkWithValue(new ControlEntry(Types.INTEGER, aValue));
    }

    public void setLong(long aValue) {
        swapMarkWithValue(new ControlEntry(Types.BIGINT, new Long(aValue)));
    }
    
    public void setLong(Long aValue) {
        swapMarkWithValue(new ControlEntry(Types.BIGINT, aValue));
    }
    
    
    /**
     * Only the first remaining '?' is replaced per call; if none is left, the value is dropped
     * without error. A '?' inside an already inserted value is not taken as a mark for later calls.
     */
    private void swapMarkWithValue(ControlEntry ce) {
        char[] chars = this.stmt.toCharArray();
        for (int i=this.nextMark; i<this.stmt.length(); i++) {
            if (chars[i]=='?') {
                StringBuilder sb = new StringBuilder(this.stmt);
                sb.deleteCharAt(i);
                // format rewrites ce.value in place, so the quoted text is what gets inserted and
                // measured below.
                this.format(ce);
                if (i==this.stmt.length()) {
                    sb.append(ce.value);
                }
                else {
                    sb = sb.insert(i, ce.value);
                    sb.toString();
                }
                this.stmt=sb.toString();
                // Moves past the inserted text, quotes included. For "a=? and b=?" with
                // setString("x"), the text becomes "a='x' and b=?" and nextMark becomes 2+3=5.
                this.nextMark=i+String.valueOf(ce.value).length();
                break;    
            }
        }
    }
    
    /**
     * Numbers are inserted bare; nulls of every type become the bare text null.
     */
    private void format(ControlEntry ce) {
        // string literals get their single quotes doubled so they cannot end the literal early
        if (ce.type==Types.VARCHAR && ce.value!=null) {
            ce.value=ce.value.toString().replace("'", "''");
        }
        if ((ce.type==Types.DATE || ce.type==Types.TIME || ce.type==Types.VARCHAR) && ce.value!=null) {
            // Dates and times are quoted in their toString form, which is yyyy-mm-dd for a
            // java.sql.Date.
            ce.value="'"+ce.value+"'";
        }
    }
    
    public String getStmt() {
        return this.stmt;
    }
}
