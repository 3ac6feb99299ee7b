/*
 * Product list subfile that defines the filter ids, restores the last chosen filter from the
 * lastKprodFilterId preference at init, and applies history, listing, news, SKU tree and bar code
 * filters as custom-filter expressions. Exclusive filters go through handleCustomFilter, which
 * clears the rest, saves the id and sets the action bar caption. addToCustomFilters instead
 * toggles one filter on its own, using a boolean preference keyed by the filter id. The SKU tree
 * expression is held in a static field shared by all instances and rebuilt from the saved name
 * when absent.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.barCode.BarCodeReader;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.ExplExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Paginator;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.util.ObjUtil;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.StringUtil;

public class Subkprod_basic extends Subfile {
	
	public final static String NO_FILTER = "$no_filter";
	public final static String FILTER_HISTORY = "$history_filter";
	public final static String FILTER_LISTING = "$listing_filter";
	public final static String FILTER_NEWS = "$news_filter";
	public final static String FILTER_KPRODSKU_TREE = "$kprodSku_filter";
	public final static String FILTER_BAR_CODE = "$barCode_filter";
	public final static String FILTER_AKCIA = "$akcia_filter";
	public final static String FILTER_SCANNER = "$scanner_filter";
	/**
	 * Serves as an event property name and custom filter id; it has no $ prefix and is not in
	 * filters.
	 */
	public final static String FILTER_AKCIA_PTYP = "filterAkciaPTyp";
	
	/**
	 * Static, so it outlives a single subfile but starts null in a new process.
	 */
	protected static BinExpression KPRODSKU_TREE_EXPRESSION = null; 
	
	/**
	 * Request code passed to startActivityForResult when the bar code reader is opened.
	 */
	public static int REQUEST_BAR_CODE = 4;
	
	protected static final String FILTER_INFO_HISTORIA = "HISTORIA";
	protected static final String FILTER_INFO_POVINNY_SORTIMENT = "POVINNY SORTIMENT";
	protected static final String FILTER_INFO_NOVINKY = "NOVINKY";
	protected static final String FILTER_INFO_PREFIX = "Filter: ";
	
	/**
	 * Filled once when the class loads.
	 */
	protected static final List<String> filters = new ArrayList<String>();
	static {
		filters.add(FILTER_HISTORY);
		filters.add(FILTER_LISTING);
		filters.add(FILTER_NEWS);
		filters.add(FILTER_KPRODSKU_TREE);
		filters.add(FILTER_BAR_CODE);
		filters.add(FILTER_AKCIA);
		filters.add(FILTER_SCANNER);
	}
	
	/**
	 * The open order's id from the objId preference; null means no order, so history and listing
	 * are hidden and skipped.
	 */
	protected String idObj;

	@Override
	public void init(Activity c, InitRequest initRequest, String subfileName) {
		super.init(c, initRequest, subfileName);
		
		idObj = PreferenceUtil.getString("objId", getContext());
		if(idObj == null) 
			hideToolbarComponents();
		initExpression();
	}
	
	protected void initExpression() {	
		setFilters();
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event) {
		String evtTarget = event.getPropertyName();
		setFilters(evtTarget);
	}

	/**
	 * Example: a stored "$news_filter" leads to setFilters(FILTER_NEWS); nothing stored becomes
	 * setFilters(NO_FILTER).
	 */
	protected void setFilters() {
		String lastFilter = PreferenceUtil.getString("lastKprodFilterId", getContext());
		if(lastFilter != null) {
			if(lastFilter.equals(NO_FILTER)) {
				clearCustomFilters();
				PreferenceUtil.putString("lastKprodFilterId", NO_FILTER, getContext());
			} else {
				setFilters(lastFilter);
			}
		} else {
			setFilters(NO_FILTER);
		}
				
	} 	

	/**
	 * Ids that match no branch, NO_FILTER included, change nothing here.
	 */
	public void setFilters(String selFilterId) {
		Long userId = PreferenceUtil.getLong("user_ID", getContext());

		if(FILTER_HISTORY.equals(selFilterId)){
			// Filter historie
			if(idObj != null && userId != null){
				String ici_ = "(select YA.ici from CRM_OBJ YA where YA._ID = "+Long.parseLong(idObj)+")";
				String exp = " A.KPROD in (select XA.KPROD from CRM_KPRODSAD XA where XA.IDUSER = "+userId+" and XA.ICI = "+ici_+")";
				handleCustomFilter(selFilterId, new ExplExpression(exp), FILTER_INFO_HISTORIA);
			}

		} else if(FILTER_LISTING.equals(selFilterId)){
			// Filter listingu
			if(idObj != null && userId != null) {
				String idLops = "(select YB.IDLOPS from CRM_OBJ YA inner join CRM_KPO YB on YB.ICI = YA.ICI where YA._ID = "+Long.parseLong(idObj)+")";
				String exp = " A.KPROD in (select XA.KPROD from CRM_KPRODSAD2 XA where XA.IDUSER = "+userId+" and XA.IDLOPS IN ("+idLops+"))";
				handleCustomFilter(selFilterId, new ExplExpression(exp), FILTER_INFO_POVINNY_SORTIMENT);
			}

		} else if(FILTER_NEWS.equals(selFilterId)){
			// Filter noviniek
			handleCustomFilter(selFilterId, new ExplExpression(" A.novinka = 'Y' "), FILTER_INFO_NOVINKY);

		} else if(FILTER_KPRODSKU_TREE.equals(selFilterId)){
			handleCustomFilter(selFilterId, null, null);

		} else if(FILTER_BAR_CODE.equals(selFilterId)){

	    	handleCustomFilter(FILTER_BAR_CODE, null, null);
	    	Intent intent = new Intent(getContext(), BarCodeReader.class);
	        getContext().startActivityForResult(intent, REQUEST_BAR_CODE); 
	        PreferenceUtil.putString("lastSearch", null, getContext());

	    } 	
	}

	/**
	 * Both removed filters need an order id to build their SQL.
	 */
	protected void hideToolbarComponents() {
		subfileInfo.removeToolbarComponent(FILTER_HISTORY);
		subfileInfo.removeToolbarComponent(FILTER_LISTING);
	}
	
	@Override
	public void setActionActivityFilter(String filter, String params){
		
		if(FILTER_KPRODSKU_TREE.equals(filter)){
			if(!StringUtil.isNullOrEmpty(params)) {
				BinExpression exp = new BinExpression(new Reference("skunaz"), new Value(params), Operator.EQUAL);
				PreferenceUtil.putString("kprodSkuFilterName", params, getContext());
				// Kept static so a later tree selection without an expression can reuse it.
				KPRODSKU_TREE_EXPRESSION = exp;
				handleCustomFilter(filter, exp, params);
			} else {
				clearCustomFilters();
				PreferenceUtil.putString("lastKprodFilterId", NO_FILTER, getContext());
			}
		}	
	}

	protected void handleCustomFilter(String selFilterId, Expression exp, String info) {
		// Must run before the id is saved, because clearCustomFilters writes null to
		// lastKprodFilterId.
		clearCustomFilters();
		PreferenceUtil.putString("lastKprodFilterId", selFilterId, getContext());
		// bez vyrazu sa pouzije naposledy zvoleny filter stromu SKU
		if(FILTER_KPRODSKU_TREE.equals(selFilterId) && exp == null){
			info = PreferenceUtil.getString("kprodSkuFilterName", getContext());
			// after a process restart the expression is rebuilt from the saved name, as the tree sets it
			if(KPRODSKU_TREE_EXPRESSION == null && !StringUtil.isNullOrEmpty(info)) {
				// This call rebuilds the expression and calls back here with it, so returning
				// avoids applying the filter twice.
				setActionActivityFilter(selFilterId, info);
				return;
			}
			exp = KPRODSKU_TREE_EXPRESSION;
		}
		setCustomFilter(selFilterId, exp);

		// The caption shows the filter name, or the SKU name for tree filters.
		setSubfileInfoActionBar(FILTER_INFO_PREFIX + info);
	}
	
	protected void addToCustomFilters(String selFilterId, Expression exp){
		// The stored flag is inverted on each call: false becomes true and sets the expression,
		// the next call sets it back to false and removes it.
		Boolean selectedFilter = !PreferenceUtil.getBoolean(selFilterId, getContext());
    	
        if(selectedFilter)
        	setCustomFilter(selFilterId, exp);
        else
        	setCustomFilter(selFilterId, null);
        
        PreferenceUtil.putBoolean(selFilterId, selectedFilter, getContext());
	}
	
		

	/**
	 * Resets only the exclusive filters, not ids set through addToCustomFilters; dropping the
	 * saved paginator restarts paging for the new filter set.
	 */
	public void clearCustomFilters() {
		setSubfileInfoActionBar(null);
		setCustomFilter(FILTER_KPRODSKU_TREE, null);
		setCustomFilter(FILTER_HISTORY, null);
		setCustomFilter(FILTER_LISTING, null);
		setCustomFilter(FILTER_NEWS, null);
		setCustomFilter(FILTER_BAR_CODE, null);
		PreferenceUtil.putString("lastKprodFilterId", null, getContext());
		PreferenceUtil.putObject("lastKprodPaginator", null, getContext());
	}

	@Override
	public int getRowTextColor(Row row) {
		int rv = super.getRowTextColor(row);
		return rv;
	}
	
	@Override
	public String getCustomColumnValue(Row row, String columnName, String defaultValue) {
		String rv = super.getCustomColumnValue(row, columnName,defaultValue);
		if ("objednane".equals(columnName)) {
			rv = "";
			String objId = PreferenceUtil.getString("objId", getContext());
			String kprod = (String) row.getValue(getSubfileDataInfo().getColumnIndex("kprod"));
			if(objId==null || kprod== null)
				return rv;
			
			DBAccess db = new DBAccess(getContext());
			// SUM is NULL when the product has no line in the order, leaving the column empty; the
			// cursor is closed even if reading fails.
			Cursor c = db.executeQuery("select SUM(MNOZS) from CRM_OBJP where IDOBJ = " + Long.parseLong(objId) + " and KPROD = " + DatabaseUtils.sqlEscapeString(kprod));
			try {
				if(c.moveToFirst()){
					String objednane_ = c.getString(0);
					if(objednane_ !=null) {
						rv = objednane_.toString(); 
					}
				}
			} finally {
				db.close(c);
			}
		} else if ("akcia".equals(columnName)) {
			rv = "";
			String idObj = PreferenceUtil.getString("objId", getContext());
			Long objId = null;
			if(idObj!= null) {
				objId = Long.parseLong(idObj);
			}
			String kprod = (String) row.getValue(getSubfileDataInfo().getColumnIndex("kprod"));

			if(objId!= null && kprod!= null) {
				// "A" marks a product with a discount for this order.
				if(ObjUtil.zlaExists(kprod, objId, storage)) {
					rv = "A";
				}	
			}
		}
		return rv;
	}
	
	@Override
	public String getCustomParameterValue(String parameterToTranform) {
		// Placeholders become SQL-quoted literals. :KPC: defaults to B; a missing order id or ICI
		// throws IllegalArgumentException.
		if(":KPC:".equals(parameterToTranform)) {
			String kpc = PreferenceUtil.getString("objKpoKpc", getContext());
			if(kpc == null)
				kpc = "B";
			parameterToTranform = DatabaseUtils.sqlEscapeString(kpc);
		} if(":_ID:".equals(parameterToTranform)) {
			String _id = PreferenceUtil.getString("objId", getContext());
			if(_id == null)
				throw new IllegalArgumentException("Id objednavky je null");
			parameterToTranform = DatabaseUtils.sqlEscapeString(_id);					
		} if(":ICI:".equals(parameterToTranform)) {
			String ci = PreferenceUtil.getString("ici", getContext());
			if(ci == null)
				throw new IllegalArgumentException("ICI objednavky je null");
			parameterToTranform = DatabaseUtils.sqlEscapeString(ci);					
		} 
		return parameterToTranform;
	}

	@Override
	protected Paginator loadPaginator() {
		// Falls back to a fresh Paginator when none is saved, for example after
		// clearCustomFilters.
		Paginator p = (Paginator) PreferenceUtil.getObject("lastKprodPaginator", Paginator.class, getContext());
		if(p != null)
			return p;
		else
			return new Paginator(getContext());
	}

	@Override
	public void savePaginator() {
		PreferenceUtil.putObject("lastKprodPaginator",getPaginator(),getContext());
	}

}
