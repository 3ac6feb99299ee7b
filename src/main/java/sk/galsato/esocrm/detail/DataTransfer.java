package sk.galsato.esocrm.detail;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.comps.EsoData;
import sk.galsato.esocrm.detail.handlers.DTHandler;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.Util;

/**
 * 
 * Trieda reprezentuje data, ktore sa prenasaju medzi rozdielnymi vrstvami
 * aplikacie.
 * Su tiez prenasane medzi detailom a klientom.
 **/
public class DataTransfer implements Externalizable {

	/** Premenna reprezentujuca zoznam dat prenasaneho objektu.
	 * Kluc je nazov prislusneho atributu.
	 **/
	private Map<String, EsoData> objects = new HashMap<String, EsoData>();
	/** Id selectovaneho riadka v notifikacii**/
	private Object id;
	/** Zdrojove informacie noitifkacie**/
	private SourceInfo sourceInfo;
	/** actionId je id detailovej akcie, ktoru iniciuje klient. **/
	private String actionId;
	/** initActionId je defaultnou akciou, ktoru vykona client pri inicializacii detailu. **/
	private String initActionId;
	/** dtHandlers su klienstke handlery **/
	private List<DTHandler> dtHandlers = new ArrayList<DTHandler>(5);
	/**
	 * Priznak, ci bolo prave spracovanie akcie ukoncene, chybou alebo exceptionom
	 */
	private boolean completed;

	/**
	 * Metoda nastavi cely prvok.
	 * @param obj prvok
	 */
	public void setItem(EsoData obj){
		// The map is keyed by the item's own name, so an item with the same name replaces the
		// earlier one.
		objects.put(obj.getName(),obj);
	}

	/**
	 * Metoda vrati prvok zo zadaneho nazvu
	 * @param key
	 * @return
	 */
	public EsoData getItem(String key){
		return objects.get(key);
	}

	/** Metoda nastavi hodnotu daneho objektu
	 * @param key - kluc je nazov prislusneho objektu
	 * @param obj - uchovavany objekt
	 **/
	public void setObjValue(String key, Object obj){
		// A missing item is created on first write, so setting a value never fails for an unknown
		// key.
		EsoData data = getItem(key);
		if (data==null){
			data=new DefaultEsoData();
			data.setName(key);
			objects.put(key,data);
		}
		data.setObjValue(obj);
	}

	/** Metoda vrati hodnotu zo zadanej polozky**/
	public Object getObjValue(String key){
		EsoData data = getItem(key);
		if (data==null){
			return null;
		}else{
			return data.getObjValue();
		}
	}

	/** Metoda vrati String hodnotu zo zadanej polozky. */
	public String getStringValue(String key){
		// Only a String, or null, is accepted; any other stored type throws ClassCastException.
		return (String)getObjValue(key);
	}

	/** Metoda vrati BigDecimal hodnotu zo zadanej polozky */
	public BigDecimal getBigDecimalValue(String key){
		Object value = getObjValue(key);
		if ((value==null)){
			return null;
		}else if ((String.class.equals(value.getClass()))||(Long.class.equals(value.getClass()))||(Integer.class.equals(value.getClass()))){
			return Util.stringToBigDecimal(value.toString());	
		}else if (value instanceof BigDecimal)	
			return (BigDecimal)getObjValue(key);
		else
			return null;
	}

	/** Metoda vrati Boolean hodnotu zo zadanej polozky.*/
	public Boolean getBooleanValue(String key){
		Object value = getObjValue(key);
		// A missing or null value reads as false, not null, unlike the other typed getters.
		if ((value==null)){
			return false;
		}else if (Boolean.class.equals(value.getClass()))	
			return (Boolean)value;
		else if (String.class.equals(value.getClass()))	{
			String valStr = (String)value;
			// Case is ignored: "y", "True" and "FALSE" are all recognised; any other text throws
			// ClassCastException.
			if (("Y".equals(valStr.toUpperCase())) || ("TRUE".equals(valStr.toUpperCase()))){
				return true;
			}else if (("N".equals(valStr.toUpperCase())) || ("FALSE".equals(valStr.toUpperCase()))){
				return false;
			}else{
				throw new ClassCastException();
			}
		}else
			return false;
	}

	/** Metoda vrati long hodnotu zo zadanej polozky*/
	public Long getLongValue(String key){
		Object value = getObjValue(key);
		if ((value==null)){
			return null;
		}else if (value instanceof Long)	
			return (Long)value;
		else if (value instanceof Integer)	
			return new Long(((Integer)value).intValue());
		else if (value instanceof String){
			return Long.parseLong(((String) value).replaceAll("\u00A0", ""));
		}else
			return null;
	}

	/** Metoda vrati Calendar hodnotu zo zadanej polozky*/
	public Calendar getCalendarValue(String key){
		Object value = getObjValue(key);
		if ((value == null)){
			return null;
		}else if ((value instanceof Date)){
			return DateTimeUtil.getCalendar((Date)value);
		}else if ((value instanceof Calendar)){
			return (Calendar)value;
		} else if (value instanceof String) {
			// Text is read in day.month.year form, for example "05.03.2020".
			return DateTimeUtil.getCalendarFromString((String) value, "dd.MM.yyyy");
		}else{
			return null;
		}
	}

	/** Metoda vrati Date hodnotu zo zadanej polozky*/
	public Date getDateValue(String key){
		Object value = getObjValue(key);		
		if ((value == null)){
			return null;
		}else{
			if (value instanceof Calendar)	
				return ((Calendar)value).getTime();
			else if  ((value instanceof Date))	
				return (Date)value;
			else if  (value instanceof String){
				// Uses the same day.month.year form as getCalendarValue.
				return DateTimeUtil.getCalendarFromString((String) value, "dd.MM.yyyy").getTime();
			}else
				return null;
		}		
	}	

	/** Metoda vrati hodnotu ID objektu to ako transfer objekt*/
	public Object getId() {
		return id;
	}

	/** Metoda nastavi id objektu pre transfer objekt*/
	public void setId(Object id) {
		this.id = id;
	}

	/** Metoda vrati informaciu o zdroji notifikacie */
	public SourceInfo getSourceInfo() {
		return sourceInfo;
	}
	
	public void setSourceInfo(SourceInfo sourceInfo) {
		this.sourceInfo = sourceInfo;
	}

	/**
	 * Metoda vrati nazvy objektov v datach.
	 * @return
	 */
	public Set<String> getObjNames(){
		// This returns the live key view of the map, so removing from it removes items.
		return objects.keySet();
	}

	/**
	 * Metoda prida handler, ak nie je null.
	 * @param dth - handler (musi extendovat DTHandler triedu)
	 */
	public void addDTHandler(DTHandler dth){
		if (dth != null) dtHandlers.add(dth);
	}
	
	/**
	 * Metoda zmaze handler podla danej triedy
	 * @param dt - trieda handlera
	 */
	public void removeDTHandler(Class dt){
		// Only the first handler whose class equals the argument exactly is removed; subclasses do
		// not match.
		DTHandler remDth = this.getDTHandler(dt);
		if (null!=remDth) dtHandlers.remove(remDth);
	}
		
	/**
	 * Metoda vrati <code>DTHandler</code> podla hladanej triedy.
	 * @param dt trieda, ktora je hladana.
	 * @return <code>DTHandler</code> alebo null, ak sa nenajde.
	 */
	public DTHandler getDTHandler(Class dt){
		if (dtHandlers != null){
			Iterator<DTHandler> dth = dthIterator();
			while(dth.hasNext()){
				DTHandler handler = dth.next();
				// The match is on the exact runtime class, so a subclass of the requested class is
				// not found.
				if (handler.getClass().equals(dt)) return handler;
			}
		}
		return null;
	}
	
	/**
	 * Metoda vrati iterator na dtHandler objekty.
	 * @return
	 */
	public Iterator<DTHandler> dthIterator() {
		return dtHandlers.iterator();
	}

	/**
	 * Metoda vrati zoznam dtHandlerov.
	 * @return
	 */
	public List<DTHandler> getDTHList() {
		// The live list is returned; changes made by the caller affect this object.
		return dtHandlers;
	}

	/**
	 * Vrati id akcie pre inicializaciu detailu
	 * @return
	 */
	public String getInitActionId() {
		return initActionId;
	}

	/**
	 * Vrati aktualnu id akcie 
	 * @return
	 */
	public String getActionId() {
		return actionId;
	}

	/**
	 * Nastavi id aktualnej akcie
	 * @param actionId
	 */
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	/**
	 * Nastavi id akcie pre inicializaciu detailu
	 * @param initActionId
	 */
	public void setInitActionId(String initActionId) {
		this.initActionId = initActionId;
	}

	/**
	 * Nastavi priznak, ci bolo spracovanie ukoncene, chybou alebo exceptionom
	 * @param completed.
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/**
	 * Vrati priznak, ci bolo spracovanie ukoncene, chybou alebo exceptionom
	 * @return completed.
	 */
	public boolean isCompleted() {
		return completed;
	}

	/**
	 * Vrati nazvy prvkov v datach
	 * @return
	 */
	public Collection<String> getItemNames(){
		return objects.keySet();
	}
	
	/**
	 * Metoda vrati hlbku kopiu data transferu
	 * @return
	 */
	public DataTransfer copy(){
		// The whole object graph is copied, so handlers and items must be copyable by
		// Util.cloneUsingDeepCopy.
		return (DataTransfer)Util.cloneUsingDeepCopy(this);
	}

	/**
	 * Implementacia metody z interfacu Externalizable
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields must be read in exactly the order writeExternal writes them; changing either
		// method alone breaks serialised data.
		objects = (Map<String,EsoData>)in.readObject();
		id=in.readObject();
		sourceInfo=(SourceInfo) in.readObject();
		actionId=(String)in.readObject();
		initActionId=(String)in.readObject();
		dtHandlers=(List<DTHandler>)in.readObject();	
		completed=in.readBoolean();
	}

	/**
	 * Implementacia metody z interfacu Externalizable
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(objects);
		out.writeObject(id);
		out.writeObject(sourceInfo);
		out.writeObject(actionId);
		out.writeObject(initActionId);
		out.writeObject(dtHandlers);
		out.writeBoolean(completed);
	}
	
	 /**
	 * toString() Method
	 */
	public String toString() {		
	    return valuesToString();
	}

	public String valuesToString(){
		StringBuffer data = new StringBuffer();	
		data.append("DATATRANSFER");
		data.append("\nActionId: "+actionId);
		data.append("\n\nOBJECTS: "+objects.size());
		// Keys are sorted so the printed output is stable whatever the hash map order is.
		TreeSet<Object> sortedObjects = new TreeSet<Object>(objects.keySet());
		Iterator<Object> i = sortedObjects.iterator();
		while(i.hasNext()) {
			Object key= i.next();
			Object obj= objects.get(key);
			data.append("\n"+key+" = ");
			if  (obj instanceof EsoData){	
				data.append(((EsoData)obj).getObjValue());
			}else{
				data.append(obj);
			}		
		}
		data.append("\n");
		return data.toString();	
	}
}
