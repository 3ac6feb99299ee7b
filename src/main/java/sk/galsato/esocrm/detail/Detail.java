/*
 * Detail maps a submitted action name to a handler and returns the same DataTransfer, possibly
 * changed. Insert and update complete and store the row, delete removes it, and cancel and show
 * only close the view. Each of these adds the CLOSE_AND_REFRESH handler and sets completed.
 * Refresh applies view visibility lists read from string-array resources, while clear, cancelDoc
 * and signDoc return the data unchanged so that subclasses can override them. DetailBase.submit
 * wraps onSubmit, resetting completed before the call and setting it true after it returns.
 */
package sk.galsato.esocrm.detail;

import android.database.Cursor;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.subfile.SubfileOpen;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DetailViewUtil;
import sk.galsato.esocrm.util.Message;
import sk.galsato.esocrm.util.RequiredException;

public class Detail extends DetailBase {
	
	/**
	 * Metoda vykona spracovanie nastalej udalosti a naviaze akciu k nasledovnej udalosti.
	 */
	public DataTransfer onSubmit(String actionName, DataTransfer data) throws DBException {
		// Matched actions return early, so the matching end log below runs only for an action name
		// that no branch handles.
		logDebugTime("Base OnSubmit - "+actionName+" Start");
		if (DetailActionConst.INSERT_ACTION.equals(actionName)){ //spracuj akciu
			return insert(data);
		}else if (DetailActionConst.UPDATE_ACTION.equals(actionName)) {
			return update(data);
		}else if ((DetailActionConst.CANCEL_ACTION.equals(actionName)) || (DetailActionConst.SHOW_ACTION.equals(actionName))){
			return close(data);
		}else if (DetailActionConst.DELETE_ACTION.equals(actionName)) {
			return delete(data);
		}else if (DetailActionConst.REFRESH_ACTION.equals(actionName)) {
			return refresh(data);					
		}else if (DetailActionConst.CLEAR_ACTION.equals(actionName)) {
			return clear(data);
		}else if (DetailActionConst.CANCEL_DOC_ACTION.equals(actionName)) {
			return cancelDoc(data);		
		}else if (DetailActionConst.SIGN_DOC_ACTION.equals(actionName)) {
			return signDoc(data);			
		}
		// Reached only for an unknown action name, which leaves the data untouched.
		logDebugTime("Base OnSubmit - "+actionName+" End:");
		return data;
	}

	protected DataTransfer insert(DataTransfer data) throws DBException {
		// The reference checks run before storing, so a WrongValueException from completeData
		// stops the row from being written.
		completeData(data);
		storeRow(data);
		data.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
		data.setCompleted(true);
		return data;
	}

	protected DataTransfer update(DataTransfer data) throws DBException {
		//doplnime k datam aj id
		data.setObjValue("_id", data.getId());
		completeData(data);
		storeRow(data);
		data.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
		data.setCompleted(true);
		return data;
	}

	protected DataTransfer refresh(DataTransfer data) throws DBException {
		return makeVariantChanges(data);
	}
	
	private DataTransfer makeVariantChanges(DataTransfer data) {		
		try {			
			// The general lists run first and the variant-specific lists for
			// Variants.getVariant(context) run after them, so a variant list can override a
			// general one for the same view. A ClassNotFoundException skips every pass that has
			// not run yet.
			processViewChanges("array/invisible_views", DetailViewUtil.METHOD_INVISIBLE);
			processViewChanges("array/visible_views", DetailViewUtil.METHOD_VISIBLE);
			processViewChanges("array/invisible_views_" + Variants.getVariant(context), DetailViewUtil.METHOD_INVISIBLE);
			processViewChanges("array/visible_views_" + Variants.getVariant(context), DetailViewUtil.METHOD_VISIBLE);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Real do zadaneho pola vyhlada zadane viacrozmerne pole, ktore reprezentuje
	 * id-cka view, ktora ma mat dany stav (parameter <code>viewVisibility<code>)
	 * 
	 * @param namesArrayName - nazov viacrozmerneho pola, ktore reprezentuje zoznam id-cok, ktore maju mat danu viditelnost.
	 * @param viewVisibility - aky stav ma prvkom z pola namesArrayName nastavit.
	 * @throws ClassNotFoundException 
	 */
	private void processViewChanges(String namesArrayName, Integer viewVisibility) throws ClassNotFoundException {
		// A negative id means no such array resource exists, and that list is skipped.
		int arrayId = DetailViewUtil.getResId(namesArrayName, context);
		if ( arrayId >= 0 ) {
			String[] names = context.getResources().getStringArray(arrayId);
			if (names != null) 
				for (int i = 0; i < names.length; i++) {  
					DetailViewUtil.processView(names[i], viewVisibility, context);
				}
		}
	}
	
	protected DataTransfer delete(DataTransfer data) throws DBException {
		//doplnime k datam aj id
		data.setObjValue("_id", data.getId());
		// deleteRow turns a SQLiteConstraintException into a DBException, so the lines after it
		// are not reached in that case.
		deleteRow(data);
		data.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
		data.setCompleted(true);
		return data;
	}

	protected DataTransfer close(DataTransfer data) throws DBException {	
		data.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
		data.setCompleted(true);
		return data;
	}	

	protected void checkRequired(DataTransfer data, String fieldName) throws RequiredException {		
		if (data != null && fieldName != null) {
			Object value = data.getObjValue(fieldName);
			// Only null counts as missing, so an empty string passes this check.
			if (value == null) {
				throw new RequiredException((String) null, fieldName);
			}
		}
	}
	
	/**
	 * 
	 * @param tableName - databazova tabulka nad ktorou sa ma vytvorit select pomocou count
	 */
	protected void checkNoOfRowsForDemoVariant(String tableName) throws DBException {
		// Outside the demo variant no row limit applies, and no query is run.
		if (!Variants.isDemoVariant(context)) {
			return;
		}
		String query =" Select count(_ID) from " + tableName + " ";
		Cursor cIns = storage.executeQuery(query);		 
		if (cIns.moveToFirst()) {
			int noOfRows = cIns.getInt(0);
			// A count of 9 passes, while a count of 10 or more throws with the demo row limit
			// message.
			if (noOfRows > 9) {
				throw new DBException(new Message(context.getString(R.string.demo_variant_max_no_of_rows)));
			}
		}
		cIns.close();
	}
	
	protected DataTransfer cancelDoc(DataTransfer data) throws DBException {		
		return data;
	}
	
	protected DataTransfer signDoc(DataTransfer data)throws DBException{		
		return data;
	}
	
	/**
	 * Metoda vymaze vsetky udaje v detaili.
	 * @param data
	 * @return
	 */
	protected DataTransfer clear(DataTransfer data) throws DBException {
		return data;
	}
		
	/**
	 * An empty prefix leaves the field ids from the detail settings unchanged.
	 */
	protected String getFieldPrefix() {
		return "";
	}

	public void onTabSubfileOpenInit(SubfileOpen subfileOpen) {		
	}
	
}
