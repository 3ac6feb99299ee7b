/*
 * Product list subfile for an order, building on Subkprod_basic. On init it reads the current
 * order id from the objId preference. If that order has no lines yet, it stores a default filter
 * id, which the inherited setFilters() then restores. Filter choices arrive from toolbar property
 * events or from setActionActivityFilter, and each ends in setFilters(String), which turns the
 * choice into SQL expressions registered as custom filters. Per-row column values report the
 * ordered quantity, whether a discount exists, and the discount's code, dates and price. Discount
 * lookups are cached per row _id in kprodZlaMap until the next init.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.LinearLayout;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.HashMap;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.barCode.BarCodeReader;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.impl.Detobjp;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.ExplExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Paginator;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.ObjUtil;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.views.ComponentFactory;

public class Subkprod extends Subkprod_basic {
	
	/**
	 * Cache udajov zlavy, kluc je _id produktu v subfile
	 */
	HashMap<Long, DataTransfer> kprodZlaMap = null;
	

	@Override
	public void init(Activity c, InitRequest initRequest, String subfileName) {
		// super.init already sets idObj and runs the overridden initExpression once; the second
		// call at the end is the one that picks up a default filter stored below.
		super.init(c, initRequest, subfileName);
		idObj = PreferenceUtil.getString("objId", getContext());
		
		kprodZlaMap = new HashMap<Long, DataTransfer>();
		
		if(idObj == null) {
			hideToolbarComponents();
		} else {
			DBAccess db = new DBAccess(getContext());
			// Long.parseLong throws if objId is not numeric; only an order with zero lines gets
			// the default filter, so once lines exist the user's last chosen filter is kept.
			Cursor c_ = db.executeQuery("SELECT COUNT(*) FROM CRM_OBJP WHERE IDOBJ = " + Long.parseLong(idObj));
			if(c_.moveToFirst()) {
				if(c_.getInt(0) == 0) {
					// ak je objednavka prazdna, nastavime defaultny filter
					PreferenceUtil.putString("lastKprodFilterId", getDefaultFilter(), getContext());
				}
			}	
		}
		// Re-applies the saved filter, now including any default written just above.
		initExpression();
	}

	private String getDefaultFilter() {
		// The TAURIS variant starts an empty order unfiltered, every other variant with the
		// purchase history filter.
		return Variants.isVariant(getContext(), "TAURIS") ? NO_FILTER : FILTER_HISTORY;
	}
	
	@Override
	protected void initExpression() {	
		// filterStavN keeps only rows with sts = 'N'; clearCustomFilters does not reset this id,
		// so it stays active under every other filter.
		setCustomFilter("filterStavN", new BinExpression( 
				new Reference("sts"), new Value("N"), Operator.EQUAL));
		setFilters();
	}
	
	@Override
	public void propertyChanged(PropertyChangeEvent event) {
		// FILTER_AKCIA_PTYP events carry SpinItem values, all others a Boolean toggle state;
		// unchecking any toggle except akcia drops all filters, while akcia always goes to
		// setFilters because addToCustomFilters flips it on and off itself.
		String evtTarget = event.getPropertyName();
		if(FILTER_AKCIA_PTYP.equals(evtTarget)){
			handleAkciaPTyp(evtTarget, event);
		} else if(!(Boolean) event.getNewValue() &&
				!FILTER_AKCIA.equals(evtTarget)){
			setFilters(NO_FILTER);
		} else {
			setFilters(evtTarget);
		}
	}

	public void handleAkciaPTyp(String evtTarget, PropertyChangeEvent event) {
		String akciaPTypOld = (String) event.getOldValue();
		String akciaPTyp = null;
		if(event.getNewValue()!=null){
			akciaPTyp = (String)((SpinItem)event.getNewValue()).getValue();
		}
		// The type filter is removed when the spinner is cleared, when the same type is chosen
		// again (old "X", new "X") or when "_" is chosen.
		if(event.getNewValue() == null
				|| akciaPTyp.equals(akciaPTypOld) 
				|| "_".equals(akciaPTyp)){
			setCustomFilter(evtTarget, null);
		}else{
			// Needs an open order, since idObj is parsed; when ici is null the existing type
			// filter is left as it was.
			String ici = PreferenceUtil.getString("ici",getContext());
			String dtPriceColumn = ObjUtil.getPriceDateColumn(getContext());
			String dtPrice = ObjUtil.getDtPrice(Long.parseLong(idObj),dtPriceColumn,storage);
			// Comes back already SQL-quoted, defaulting to 'B' (see getCustomParameterValue).
			String kpc = getCustomParameterValue(":KPC:");
			if(ici != null){
				Long idKpo = ObjUtil.getIdKpo(ici, storage);
				String akciaSQL = Detobjp.getZlavaSQLString(getContext(), storage,
						null, null, null,
						kpc, idKpo, ici, dtPrice , true, akciaPTyp);
				// Restricts kprod to the products returned by the discount query for the chosen
				// type.
				Reference er1 = new Reference("kprod");
				setCustomFilter(evtTarget, new BinExpression( 
						er1, new ExplExpression(akciaSQL), Operator.IN));
			}
		}
	}

	@Override
	public void setFilters(String selFilterId) {
		Long userId = PreferenceUtil.getLong("user_ID", getContext());

		// Only these three filters are mutually exclusive on the toolbar; akcia can be combined
		// with them, so it does not uncheck other buttons.
		if(FILTER_HISTORY.equals(selFilterId) || FILTER_NEWS.equals(selFilterId)
				|| FILTER_LISTING.equals(selFilterId))
			untoogleButtons(selFilterId);

		if(FILTER_HISTORY.equals(selFilterId)){
			// Filter historie
			if(idObj != null && userId != null){
				// Subquery for the order's customer ici, so history covers products that this user
				// has in CRM_KPRODSAD for this customer.
				String ici_ = "(select YA.ici from CRM_OBJ YA where YA._ID = "+Long.parseLong(idObj)+")";
				String exp = " A.KPROD in (select XA.KPROD from CRM_KPRODSAD XA where XA.IDUSER = "+userId+" and XA.ICI = "+ici_+")";
				handleCustomFilter(selFilterId, new ExplExpression(exp), FILTER_INFO_HISTORIA);
			}

		} else if(FILTER_LISTING.equals(selFilterId)){
			// Filter listingu
			if(idObj != null && userId != null) {
				// The listing id comes from the customer record (CRM_KPO) joined to the order by
				// ICI.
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
	    	// The scan result returns to the activity's onActivityResult under REQUEST_BAR_CODE;
	    	// lastSearch is reset so an earlier text search is not reapplied.
	    	Intent intent = new Intent(getContext(), BarCodeReader.class);
	        getContext().startActivityForResult(intent, REQUEST_BAR_CODE); 
	        PreferenceUtil.putString("lastSearch", null, getContext());

	    }   else if(FILTER_AKCIA.equals(selFilterId)){
	    	String ici = PreferenceUtil.getString("ici",getContext());
	    	String dtPriceColumn = ObjUtil.getPriceDateColumn(getContext());
	    	// Like the type filter, this requires an open order because idObj is parsed.
	    	String dtPrice = ObjUtil.getDtPrice(Long.parseLong(idObj),dtPriceColumn,storage);
	    	if(ici != null){
	    		Long idKpo = ObjUtil.getIdKpo(ici, storage);
	    		// Selects products with a discount valid on dtPrice (PLOD on or before it, PLDO on
	    		// or after it or open-ended). The discount must belong to this customer, or be
	    		// general (IDKPO 0) with IDORG and IDOKR matching or left as 0/NULL. Example:
	    		// IDKPO 0, IDORG 0, IDOKR NULL applies to every customer.
	    		String akciakTeraz = " select A.KPROD  from CRM_ZLA_VIEW A left join CRM_KPO B ON A.IDKPO = B._ID  where "+
	    				  " A.PLOD <= "+DatabaseUtils.sqlEscapeString(String.valueOf(dtPrice))+"  AND (A.PLDO >= "+DatabaseUtils.sqlEscapeString(String.valueOf(dtPrice))+" OR A.PLDO IS NULL) AND ( "+
	    				  " A.IDKPO = " + idKpo +" OR (  A.IDKPO = 0  and ( A.IDORG = "+ObjUtil.getIdorg(ici, storage)+" OR A.IDORG = 0 "+
	    				  " OR A.IDORG IS NULL \t)  and (  A.IDOKR = "+ObjUtil.getIdokr(ici, storage)+" OR A.IDOKR = 0  OR A.IDOKR"+
	    				  " IS NULL \t)  )) ";
	    		
	    		ExplExpression exp = new ExplExpression(akciakTeraz);
	    		Reference er1 = new Reference("kprod");
	    		// Toggles rather than replaces: the first call adds the akcia restriction on top
	    		// of the current filter, and the next call removes it.
	    		addToCustomFilters(selFilterId,new BinExpression( 
	    				er1, new ExplExpression(akciakTeraz), Operator.IN));
	    	}
	    } else if(selFilterId.equals(NO_FILTER)){
	    	// reset vsetkych filtrov
	    	clearCustomFilters();
	    	// clearCustomFilters leaves the stored id null; NO_FILTER records an explicit choice.
	    	// FILTER_AKCIA and filterStavN are not reset here.
	    	PreferenceUtil.putString("lastKprodFilterId", NO_FILTER, getContext());
		} 
	}		

	/**
	 * Expects the first four toolbar children to be toggle buttons and unchecks every one whose id
	 * differs from selFilterId (NO_FILTER unchecks all). Any exception, such as a missing view or
	 * another child type, ends the loop silently.
	 */
	private void untoogleButtons(String selFilterId) {
		try{
			LinearLayout tlbr = (LinearLayout) view.findViewById(R.id.subfile_toolbar);
			for (int i = 0; i < 4; i++) {
				ComponentFactory.ToolbarToogleImageButton tlbrBtn= (ComponentFactory.ToolbarToogleImageButton) tlbr.getChildAt(i);
				if(!tlbrBtn.getButtonId().equals(selFilterId)) {
					tlbrBtn.setChecked(false, 0);
				}
			}
		} catch (Exception e) {}
	}	 
	
	@Override
	public void setActionActivityFilter(String filter, String params){
		// Unchecks the toolbar first, since a tree selection replaces any toolbar filter.
		untoogleButtons(NO_FILTER);
		if(FILTER_KPRODSKU_TREE.equals(filter)){
			if(!StringUtil.isNullOrEmpty(params)) {
				BinExpression exp = new BinExpression(new Reference("skunaz"), new Value(params), Operator.EQUAL);
				PreferenceUtil.putString("kprodSkuFilterName", params, getContext());
				BinExpression expNaz = new BinExpression(new Reference("skunazpar"), new Value(params), Operator.EQUAL);
				PreferenceUtil.putString("kprodSkuFilterName", params, getContext());
				// Matches the chosen SKU name in either skunaz or skunazpar.
				BinExpression expTree = new BinExpression(exp, expNaz, Operator.OR);
				// Kept in the shared static field so a later FILTER_KPRODSKU_TREE selection
				// without an expression reuses it.
				KPRODSKU_TREE_EXPRESSION = expTree;
				handleCustomFilter(filter, expTree, params);
			} else {
				clearCustomFilters();
				PreferenceUtil.putString("lastKprodFilterId", NO_FILTER, getContext());
			}
		}	
	}
	
	@Override
	public String getCustomColumnValue(Row row, String columnName, String defaultValue) {
		String rv = super.getCustomColumnValue(row, columnName, defaultValue);
		if ("objednane".equals(columnName)) {
			rv = "";
			String objId = PreferenceUtil.getString("objId", getContext());
			String kprod = (String) row.getValue(getSubfileDataInfo().getColumnIndex("kprod"));
			if(objId==null || kprod== null)
				return rv;
			
			DBAccess db = new DBAccess(getContext());
			// SUM returns NULL when the order has no line for this product, which leaves the
			// column empty.
			Cursor c = db.executeQuery("select SUM(MNOZS) from CRM_OBJP where IDOBJ = " + Long.parseLong(objId) + " and KPROD = " + DatabaseUtils.sqlEscapeString(kprod));
			if(c.moveToFirst()){
				String objednane_ = c.getString(0);
				if(objednane_ !=null) {
					rv = objednane_.toString(); 
				}
			}
			db.close(c);
		} else if ("akcia".equals(columnName)) {
			rv = "";
			String objIdStr = PreferenceUtil.getString("objId", getContext());
			Long objId = objIdStr != null ? Long.parseLong(objIdStr) : null;
			String kprod = (String) row.getValue(getSubfileDataInfo().getColumnIndex("kprod"));

			if(objId!= null && kprod!= null) {
				// "A" marks a product with a discount for this order; anything else shows empty.
				if(ObjUtil.zlaExists(kprod, objId, storage)) {
					rv = "A";
				}	
			}
		} else if ("zlaKod".equals(columnName) || "zlaPlod".equals(columnName) || 
					"zlaPldo".equals(columnName) || "zlaCen".equals(columnName) ) {
			// All four discount columns of a row share one cached lookup; when ici is null nothing
			// is cached and zlaCen falls back to the net price.
			rv = "";
			if(idObj != null){
				Long _id = Long.valueOf((String) row.getValue(getSubfileDataInfo().getColumnIndex("_id")));
				// cena must hold a numeric string, otherwise the BigDecimal constructor throws.
				BigDecimal cena = new BigDecimal((String) row.getValue(getSubfileDataInfo().getColumnIndex("cena")));
				String cenaBezDPH = (String) row.getValue(getSubfileDataInfo().getColumnIndex("cenabezdph"));
				String type = "ALL";
				DataTransfer zlavaDT = null;
				
				if(kprodZlaMap.containsKey(_id)){
					// vysledok DT je uz v cache
					zlavaDT = kprodZlaMap.get(_id);
				}else{
					String ici = PreferenceUtil.getString("ici",getContext());
					String dtPriceColumn = ObjUtil.getPriceDateColumn(getContext());
					String dtPrice = ObjUtil.getDtPrice(Long.parseLong(idObj),dtPriceColumn,storage);
					if(ici != null){
						Long idKpo = ObjUtil.getIdKpo(ici, storage);
						String sql = Detobjp.getZlavaSQLString(
								getContext(), storage, null, _id, cena,
								null, idKpo, ici, dtPrice , false, type);
						DBAccess db = new DBAccess(getContext());
						Cursor c = db.executeQuery(sql);
						if(c.moveToFirst()){
							// Only the first result row is used.
							zlavaDT = Detobjp.copyZlavaSQLResultToDT(c, null, true, "");
						} else {
							zlavaDT = null;
						}	
						db.close(c);
						//vratane null objektu
						kprodZlaMap.put(_id, zlavaDT);
					}	
				}	
				if(zlavaDT != null){
					if ("zlaKod".equals(columnName)) {
						rv = zlavaDT.getObjValue("kod") != null ? zlavaDT.getObjValue("kod").toString() : "";
					} else if ("zlaPlod".equals(columnName)) {
						rv = zlavaDT.getObjValue("zlaPlod") != null ? zlavaDT.getObjValue("zlaPlod").toString() : "";
					} else if ("zlaPldo".equals(columnName)) {
						rv = zlavaDT.getObjValue("zlaPldo") != null ? zlavaDT.getObjValue("zlaPldo").toString() : "";
					} else if ("zlaCen".equals(columnName)) {
						// For ITALMARKET, a product with more than one discount shows the plain
						// net price instead of one discount's price.
						if(Variants.isVariant(getContext(), "ITALMARKET") && zlavaDT.getObjValue("pocetZliav") != null &&  (Integer) zlavaDT.getObjValue("pocetZliav") > 1){
							rv = cenaBezDPH;
						} else {
							BigDecimal zlaNovaCena = zlavaDT.getBigDecimalValue("cennova");
							BigDecimal zlaZla = zlavaDT.getBigDecimalValue("zla");
							String zlaTypZla = zlavaDT.getStringValue("typZla"); 
							if(zlaTypZla != null){
								// Types C or D show the discount's new price, falling back to
								// cena; types Z or X apply a percentage.
								if("CD".contains(zlaTypZla)){
									BigDecimal defcena = zlaNovaCena;
									rv = defcena!= null ? defcena.toString() : cena.toString();
								}	else if("ZX".contains(zlaTypZla)){	
									if(zlaZla != null && !BigDecimal.ZERO.equals(zlaZla) ){
										// Percentage discount: cena 10.00 with zla 15 gives 10.00
										// × (1 − 0.15) = 8.5000.
										BigDecimal defcenatmp  = 
												MathUtil.multiplyConsiderNulls(cena, BigDecimal.ONE.subtract(zlaZla.divide(new BigDecimal(100))));
										rv = defcenatmp.toString();
									}	else{
										// A zero or missing percentage, an unknown type or a
										// missing type all show cenaBezDPH.
										rv = cenaBezDPH;
									}
								}	else{	
									rv = cenaBezDPH;
								}
							}	else{	
								rv = cenaBezDPH;
							}
						}	
					}
				} else {
					if ("zlaCen".equals(columnName))
						rv = cenaBezDPH;
				}
			}	
		}
		return rv;
	}

	@Override
	public String getCustomParameterValue(String parameterToTranform) {
		// Placeholders become SQL-quoted literals. :KPC: defaults to B, and :_ID: and :ICI: throw
		// IllegalArgumentException when the preference is missing. The checks are separate ifs,
		// but a replaced value is quoted and matches no later check; other input is returned
		// unchanged.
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
		// Paging is restored from preferences; clearCustomFilters drops the saved one, so a new
		// filter starts from a fresh Paginator.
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
	
	@Override
	public boolean isActionVisibled(String actionName, Object currentData) {
		return super.isActionVisibled(actionName, currentData);	
	}
	
	
}
