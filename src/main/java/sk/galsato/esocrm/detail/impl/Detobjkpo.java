/*
 * Builds and saves a client's order during today's visit, working on a local database through SQL
 * strings. onInit checks that the CRM_DNES visit row exists and has started, resolves the client
 * identifier, and loads any order issued today. It then fills the transfer with one numbered block
 * of keys for each product in the client's price list that is valid today. onSubmit either
 * rewrites that order's lines or inserts a new order, recomputing net and VAT totals, and then
 * sets the visit row's STAV. The ici and idObj fields carry state from onInit to onSubmit, so
 * onInit must run first on the same instance.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.text.ExtendedDateFormat;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.DneskonUtil;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.ObjUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;

public class Detobjkpo extends Detail {
	/**
	 * Client identifier resolved in onInit; the order lookup, the product queries and every insert
	 * filter on it, so submit depends on onInit having set it.
	 */
	private String ici;
	/**
	 * MNPRED of each product row, indexed from 0 in the same SKU and name order as the numbered
	 * keys, which start at 1; filled in onInit.
	 */
	private Float []mnPred;
	
	/**
	 * _ID of today's order for the client, or 0 when none exists; onSubmit uses it to choose
	 * between updating and inserting.
	 */
	private Integer idObj = 0;
	/**
	 * Created on the first call of generateNextObjVal and reused after that.
	 */
	private SimpleDateFormat formater;
	
	/**
	 * Returns early with only CLOSE when the visit row is missing or the client can't be resolved.
	 * Returns with SHOW_MESSAGE and CLOSE when the visit has no start time or the client has no
	 * priced products. Otherwise it adds GENERATE_OBJKPO and hands the filled transfer on to the
	 * parent.
	 */
	@Override
	public DataTransfer onInit(String filterName, 
			DataTransfer transfer) throws DBException  {
		
        	//zistenie stavu dnesnej navstevy 
		final String queryString = "SELECT ZAC, KON FROM "+
			"CRM_DNES WHERE _ID="+transfer.getId();			

		// ZAC is read as the visit start; a blank value means the visit hasn't begun.
		Cursor cursor = storage.executeQuery(queryString);
		cursor.moveToFirst();
		if (cursor.getCount()>0) {
			
                    	if (StringUtil.isNullOrBlank(cursor.getString(0))){
                        	transfer.setObjValue("msg", getString(R.string.visitNotStarted));
                        	transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;
                        }
	                // The client id is stored under the prefixed key and read straight back, so a
	                // null from the helper is caught by the check below.
	                ici = DneskonUtil.getIciFromRow(new Long((String)transfer.getId()));
			
			transfer.setObjValue( getFieldPrefix() + "ici", ici);
			
			//zisti, ci existuje objednavka					
			ici = (String) transfer.getObjValue(getFieldPrefix() + "ici");     
			
			if (ici == null) {
				//znak, ze to zlyhalo
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;				
			}
						
			//ziskaj rozpracovanu objednavku daneho klienta v danom dni
			final String query = "SELECT _ID, DTROZ, POZ FROM CRM_OBJ WHERE ICI='"+ sqlText(this.ici)+"' AND DTVYS='"+DateTimeUtil.getTodayAsString()+"'";

			// Only an order issued today counts, where DTVYS must equal today's date string; an
			// older order for the same client leads to a new one on submit.
			cursor = storage.executeQuery(query);
			cursor.moveToFirst();
			
			if (cursor.getCount() > 0) {
											
				idObj  = cursor.getInt(0);
				DefaultEsoData d = new DefaultEsoData();
				d.setName("idObj");
				d.setObjValue(idObj);
				transfer.setItem(d);				
				
				String sDtRoz = cursor.getString(1);
				Calendar calDtRoz = DateTimeUtil.getCalendarFromString(sDtRoz, "yyyy-MM-dd");
				String datumRozvozu = DateTimeUtil.getCalendarToString(calDtRoz, "dd.MM.yyyy");				
				// Key "999" carries the delivery date from DTROZ, shown as dd.MM.yyyy. On submit it
				// is read back and parsed as dd.MM.yyyy, so the two formats must stay in step.
				transfer.setObjValue( "999", datumRozvozu);
				
				// Key "998" carries the order note POZ, which both submit paths read back.
				transfer.setObjValue( "998", cursor.getString(2));
				
			}
			
			cursor.close();
			
			
			//informacie o KPO			
			final String queryString_KPO = "SELECT NAZ, _ID FROM "+
			"CRM_KPO WHERE ICI='"+ sqlText(this.ici)+"'";				
				
			// The KPO row's _ID is kept in idKPO for the CRM_STAT lookup; with no row it stays
			// null, and the SQL comparison idkpo = null matches nothing.
			cursor = storage.executeQuery(queryString_KPO);
			cursor.moveToFirst();
			DefaultEsoData d = null;
			Long idKPO = null;	
		
			if (cursor.getCount()>0) {
												
				d = new DefaultEsoData();
				d.setName("nazIci");
				d.setObjValue(cursor.getString(0)); 
				transfer.setItem(d);
				
				idKPO = cursor.getLong(1);
			}
			
			cursor.close();
			
			//informacie o produkte a cene z cennika daneho klienta									
			final String query2 =  "SELECT A.SKU, A.NAZ, B.CENA, B.KMJ, A.KPROD, " +
					"A.MNPRED, A.EAN, A.KPROD "+
					"FROM CRM_KPRODSAD S " +
					"JOIN CRM_KPROD A ON A.KPROD=S.KPROD " +
					"JOIN CRM_LOKPC B ON B.KPROD=A.KPROD " +					
					"JOIN CRM_KPO C ON C.KPC= B.KPC " +
					"WHERE S.ICI='"+sqlText(this.ici)+"' "+
					"AND C.ICI = '"+sqlText(this.ici)+"' "+	
					"AND DATE(B.DTOD) <= DATE('now') " +
					"AND (DATE(B.DTDO) >= DATE('now') OR B.DTDO IS NULL) " +
					"ORDER BY A.SKU, A.NAZ";
			
		
			// The product query lists products assigned to the client in CRM_KPRODSAD that have a
			// price in the client's price list (KPC) valid today, where a null DTDO means no end
			// date. Both submit methods repeat the same joins and ORDER BY, because the form keys
			// are numbered by position in this list.
			int countSadzkpc = 0;
			int i = 0;
				
			cursor = storage.executeQuery(query2);
			cursor.moveToFirst();	
			mnPred = new Float[cursor.getCount()];				
				
			if (cursor.getCount()>0) {
					
				while(i<cursor.getCount()) { 
						
					// Keys are numbered from 1, so the first product gets sku1, naz1 and ean1,
					// while mnPred uses index 0.
					countSadzkpc++;
					mnPred[i] = cursor.getFloat(5); 							
									
					d = new DefaultEsoData();
					d.setName("sku"+countSadzkpc);
					d.setObjValue( ( cursor.getString(0))); 
					transfer.setItem(d);
					
					d = new DefaultEsoData();
					d.setName("naz"+countSadzkpc);
					d.setObjValue((cursor.getString(1))); 
					transfer.setItem(d);
					
					d = new DefaultEsoData();
					d.setName("ean"+countSadzkpc);
					d.setObjValue((cursor.getString(6)) ); 
					transfer.setItem(d);
					
					Long propKPROD = cursor.getLong(7);
					
					String cenmj = null;
					String kmj = null;
					
					//objednavka existuje
					if (idObj > 0) {
						
						// For an existing order, the saved line for this product supplies price,
						// unit and quantity in place of the price list.
						final String query2_1 =  "SELECT A.CENMJ, A.KMJCEN\t, A.MNOZS, B.MNPRED "+
						"FROM CRM_OBJP A " +
						"JOIN CRM_KPROD B ON B.KPROD=A.KPROD " +
						"WHERE A.IDOBJ="+idObj+	" " +
							"AND A.KPROD='"+sqlText(cursor.getString(4))+"'";
					
						Cursor cursor2 =  storage.executeQuery(query2_1);
						cursor2.moveToFirst();
						
						if (cursor2.getCount()>0) {
						
							cenmj = cursor2.getString(0);
							kmj = cursor2.getString(1);
							String mnozs = cursor2.getString(2);
							
							
							if (!StringUtil.isNullOrBlank(mnozs)) {
																								
								transfer.setObjValue( "mnozs"+countSadzkpc, mnozs);
								// mnozsAlt is the quantity expressed in MNPRED units, rounded to
								// three significant digits half up: a quantity of 12 with MNPRED 5
								// gives 2.4, shown as 2.40.
								BigDecimal mnozsAltValue = new BigDecimal(MathUtil.divideConsiderNulls(Float.parseFloat(mnozs), cursor2.getFloat(3)).floatValue()).round(new MathContext(3,RoundingMode.HALF_UP));								
								transfer.setObjValue( "mnozsAlt"+countSadzkpc, mnozsAltValue.toString());
								
							}												
				
						}
						
						cursor2.close();																		
					}
					
					d = new DefaultEsoData();
					d.setName("cena"+countSadzkpc);
					// A saved line price is used over the price list only when it is non-blank.
					if ( StringUtil.isNullOrBlank(cenmj )) {
						//cenu nacitaj z cennika						
						d.setObjValue(cursor.getString(2));
					} else {
						//cenu nacitaj z objp						
						d.setObjValue(cenmj);
					}
					transfer.setItem(d);
					
					d = new DefaultEsoData();
					d.setName("mj"+countSadzkpc);
					// The unit also falls back to the price list when the saved KMJCEN is the
					// literal text null.
					if ( StringUtil.isNullOrBlank(kmj ) || "null".equals(kmj)) {
						
						d.setObjValue(cursor.getString(3));
					} else {
						d.setObjValue(kmj);
					}
					transfer.setItem(d);
					
						//ziskaj informacie z CRM_STAT pre posledny odber daneho produktu
						final String query_stat =
							"select HOD1 as hod1, DATUM1 as datum1 from CRM_STAT "+
							"where kod = 'LAST' and idkpo = "+idKPO + " and kprod = "+ propKPROD;
					
						// The client's last purchase of this product (kod LAST) fills hod1N and
						// datum1N; with no row, these keys stay unset.
						Cursor cursor_stat = storage.executeQuery(query_stat);
						cursor_stat.moveToFirst();	
						
						if (cursor_stat.getCount()>0) {
							d = new DefaultEsoData();
							d.setName("hod1"+countSadzkpc);
							d.setObjValue(cursor_stat.getString(0));
							transfer.setItem(d);
							
							d = new DefaultEsoData();
							d.setName("datum1"+countSadzkpc);
							d.setObjValue(cursor_stat.getString(1));
							transfer.setItem(d);
						}
						
						cursor_stat.close();	
						
																		
					// The loop counts rows with i and advances the cursor by hand, so both must
					// move together.
					cursor.moveToNext();	
					i++;	
				}
			
					
			} else {
				//ak je KPRODSAD prazdny -> zobraz hlasku a zatvor
				transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;				
			}
			cursor.close();
			
			// GENERATE_OBJKPO is added only after the products are loaded; the parent onInit then
			// runs with the filled transfer.
			transfer.addDTHandler(DTHandlers.GENERATE_OBJKPO);
			
			return super.onInit(filterName, transfer);
		} else {
			// No visit row for this id, so the screen closes without loading anything.
			transfer.addDTHandler(DTHandlers.CLOSE);
			return transfer;			
		}		
	}
	

	/**
	 * Runs the parent refresh, then adds the REFRESH handler to its result.
	 */
	@Override
	protected DataTransfer refresh(DataTransfer dt) throws DBException {
		dt = super.refresh(dt);
		dt.addDTHandler(DTHandlers.REFRESH);
		return dt;
	}

	/**
	 * Only $actionObj is handled here; other actions go to the parent. The branch relies on idObj
	 * from onInit: above 0 rewrites the existing order, otherwise a new one is inserted. In both
	 * cases the visit state is updated before CLOSE_AND_REFRESH.
	 */
	@Override
	public DataTransfer onSubmit(String actionName, DataTransfer transfer)
			throws DBException {
		
		if ("$actionObj".equals(actionName)) {
			
			if (idObj > 0) {
			
				upravObjednavku(transfer);
			} else {
				
				pridajNovuObjednavku(transfer);
			}

                        aktualizujStavDnesnejTrasy(transfer);

			transfer.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
			return transfer;
		}
		
		return super.onSubmit(actionName, transfer);
	}

	
	/**
	 * Rewrites today's order in place: it sets the delivery date and note, deletes every existing
	 * line and inserts one line per product the form filled, then stores new totals. Because the
	 * old lines are deleted first, a product whose keys are all absent is dropped from the order.
	 */
	@SuppressWarnings("deprecation")
	private void upravObjednavku(DataTransfer transfer){
				
		String datum = (String) transfer.getItem("999").getObjValue();
		
		// A blank delivery date defaults to the nearest working day, formatted like the form value
		// so the parse below accepts it.
		if (StringUtil.isNullOrBlank(datum)) {
			Calendar najblPracDen = DateTimeUtil.getCalendar(DateTimeUtil.getNajblPracDen());
			datum = DateTimeUtil.getCalendarToString(najblPracDen, "dd.MM.yyyy");
		}
		
		ExtendedDateFormat dateFormat = new ExtendedDateFormat(new SimpleDateFormat("dd.MM.yyyy"));		
		java.util.Date date  = dateFormat.parse(datum, new ParsePosition(0));
		Calendar cal = DateTimeUtil.getCalendar(date);
		// Converted back to yyyy-MM-dd, the format onInit expects when reading DTROZ.
		String dtRoz = DateTimeUtil.getCalendarToString(cal, "yyyy-MM-dd");
		
		String poz = (String) transfer.getItem("998").getObjValue();
		if (StringUtil.isNullOrBlank(poz))
			poz = "";
		
		Object zakladnaSuma = 0;
		Object dphSuma = 0;
						
		// The note's single quotes are doubled inline here, the same escaping sqlText applies.
		String q = "UPDATE CRM_OBJ SET DTROZ='"+dtRoz+"', POZ='"+poz.replace("'", "''")+"' WHERE _ID=" + idObj;

		storage.executeUpdate(q);
		
		q = "DELETE FROM CRM_OBJP WHERE IDOBJ="+idObj;
		storage.executeUpdate(q);

		// bd stays zero; it is written as MNDL for each status row.
		BigDecimal bd = new BigDecimal(0);
		
		//tova polozka
		
		final String queryString = "SELECT A.KPROD, A.SKU, A.NAZ, A.MNPRED, A.KMJ "+
			"FROM CRM_KPRODSAD S " +
			"JOIN CRM_KPROD A ON A.KPROD=S.KPROD " +
			"JOIN CRM_LOKPC B ON B.KPROD=A.KPROD " +					
			"JOIN CRM_KPO C ON C.KPC= B.KPC " +
			"WHERE S.ICI = '"+sqlText(this.ici)+"' "+
			"AND C.ICI = '"+sqlText(this.ici)+"' "+
			"AND DATE(B.DTOD) <= DATE('now') " +
			"AND (DATE(B.DTDO) >= DATE('now') OR B.DTDO IS NULL) " +
			"ORDER BY A.SKU, A.NAZ";

		// This query must return products in the same order as in onInit, because form key number
		// i refers to the i-th row of that list.
		Cursor cursor = storage.executeQuery(queryString);
	    cursor.moveToFirst();
	   
	    if (cursor.getCount() > 0) {
	
		    int i = 0;
		    
		    Object mnozsObj = null;
		    String kprod = null;
		    Float cenMj = null;
		    String kmj = null;
		    Number mnozs = null;
		    String kmjCen = null;
		    Number csstm = null;
		    Number csdm = null;
		    BigDecimal dph = null;
		    
		    while(i < cursor.getCount()) { 
		    	
		    	i++;
		    	
		    	// A product is saved only if its quantity key i or its alternative key i+1000 is
		    	// present. For row i, key i is the quantity, i+1000 the quantity in MNPRED units,
		    	// i+2000 the unit price and i+3000 the price unit, so the third product uses 3,
		    	// 1003, 2003 and 3003.
		    	if ((transfer.getObjValue("" + i) != null) ||
					(transfer.getObjValue("" + (i + 1000)) != null)
										
				){
		    	
			    	mnozsObj = transfer.getObjValue("" + i);
			    	kprod = cursor.getString(0);
				    	if (mnozsObj != null) {
				    		mnozs = new BigDecimal((String)mnozsObj);
				    	} else {
				    		// With only the alternative key present, the quantity is converted
				    		// back: 2 with MNPRED 6 gives 12.
				    		mnozsObj = transfer.getObjValue("" + (i + 1000));
				    		if (mnozsObj != null) {
				    			mnozs = MathUtil.multiplyConsiderNulls(new BigDecimal((String)mnozsObj), cursor.getFloat(3));
				    		} else {
				    			mnozs = new BigDecimal(0);
				    		}
				    	}
			    	kmj = cursor.getString(4);
			    	
			    	Object object = transfer.getObjValue("" + (i + 2000));
			    	if (object != null) {
			    		cenMj = Float.parseFloat((String)object);
			    	} 
			    	
			    	object = transfer.getObjValue("" + (i + 3000));
			    	if (object != null)  {
			    		kmjCen = (String)object;
			    	} 
			    	
		    		// csstm is the net line amount, quantity times unit price.
		    		csstm = MathUtil.multiplyConsiderNulls(mnozs, cenMj);
		    		
		    		//dph
		    		dph = GlobalSettings.getDph(this.context);
		    		
		    		// The product's VAT code overrides the default rate: O sets 0 and N sets 10,
		    		// while any other non-blank code keeps the default.
		    		String kdphUr = ObjUtil.getKdphUr(kprod, this.storage); 
		    		if (!StringUtil.isNullOrBlank(kdphUr)) {
		    			if ("O".equals(kdphUr)){
		    				dph = Util.ZERO_BIG_DECIMAL;
		    			} else {
		    				if ("N".equals(kdphUr)){
		    					dph = Util.TEN_BIG_DECIMAL;
		    				}
		    			}	    			
		    		}
		    		
		    		// csdm is the gross amount, csstm times (1 + rate/100): net 50 at rate 20
		    		// gives 60.
		    		csdm = MathUtil.multiplyConsiderNulls(csstm, MathUtil.sum(MathUtil.divideConsiderNulls(dph, Util.HUNDRED_BIG_DECIMAL),Util.ONE_BIG_DECIMAL));

		    		// The running totals start as Integer 0 and grow through MathUtil.sum with
		    		// each saved line.
		    		zakladnaSuma = MathUtil.sum((Number)zakladnaSuma,csstm);
		    		dphSuma = MathUtil.sum((Number)dphSuma,csdm);
		    		
		    		q = "INSERT INTO CRM_OBJP"+
		    			"(IDOBJ,KPROD,MNOZS,KMJ,CENMJ,RC,KMJCEN,CSZAK,CSDM) "+
		    			"VALUES (" + idObj+", '"+sqlText(kprod)+"', "+mnozs+", "+"'"+sqlText(kmj)+"', "+cenMj+", 'N', '" +sqlText(kmjCen)+"', "+csstm+", "+csdm+")";
		    		storage.executeUpdate(q);
		    		
		    		//aktualizacia stavu objednavky pre Oasis
		    		
		    		final String queryString2 = "SELECT A._ID, A.CISDP, B.STAV "+
		    			"FROM CRM_OBJ A "+
		    			"LEFT JOIN CRM_OBJ_STAV B ON A.CISDP = B.DOK AND B.KPROD = '"+sqlText(kprod)+"' "+
		    			"WHERE A._ID="+idObj;					

	
				    // Looks up the order's CISDP and any status already stored for this product;
				    // the LEFT JOIN still returns the order row when no status exists.
				    Cursor cursor2 = storage.executeQuery(queryString2);				    
				    Long id = null;
				    String cisDP = null;
				    String stav = null;
				    
				    if (cursor2.moveToFirst())  {
				    	
				    	id = cursor2.getLong(0);
				    	cisDP = cursor2.getString(1);
				    	stav = cursor2.getString(2);
				    
				    	// The status row is replaced rather than updated: the old STAV is kept, or
				    	// N when none existed, and MNDL is reset to zero.
				    	q = "DELETE FROM CRM_OBJ_STAV WHERE DOK='"+sqlText(cisDP)+"' AND KPROD = '"+sqlText(kprod)+"'";
				    	storage.executeUpdate(q);
				    	
					    q = "INSERT INTO CRM_OBJ_STAV (DOK, KPROD, MNDL, STAV) VALUES ('"+ sqlText(cisDP)+"', '"+ sqlText(kprod) +"', "+ bd +", '"+sqlText(stav == null ? "N" : stav)+"')";
					    storage.executeUpdate(q);
				    }
		    
		    		
				}
								    		
	    		cursor.moveToNext();		    	 
		    }
						
	    }		
	    
	    cursor.close();
	    
	    // Totals are written after all lines, from the sums built in the loop.
	    q = "UPDATE CRM_OBJ SET CSZAK="+zakladnaSuma +", CSDM="+dphSuma+" WHERE _ID='"+idObj+"'";
	    storage.executeUpdate(q);
	}
	
	/**
	 * Inserts a new order for the client with today as the issue date, zero totals, PREK N, the
	 * user's record id and the current GPS position. It then inserts lines as upravObjednavku does
	 * and finally sets the totals.
	 */
	@SuppressWarnings("deprecation")
	private void pridajNovuObjednavku(DataTransfer transfer){
		String systemDate = DateTimeUtil.getTodayAsString();
		
		String datum = (String) transfer.getItem("999").getObjValue();
		
		if (StringUtil.isNullOrBlank(datum)) {
			Calendar najblPracDen = DateTimeUtil.getCalendar(DateTimeUtil.getNajblPracDen());
			datum = DateTimeUtil.getCalendarToString(najblPracDen, "dd.MM.yyyy");
		}
		
		ExtendedDateFormat dateFormat = new ExtendedDateFormat(new SimpleDateFormat("dd.MM.yyyy"));		
		java.util.Date date  = dateFormat.parse(datum, new ParsePosition(0));
		Calendar cal = DateTimeUtil.getCalendar(date);
		String dtRoz = DateTimeUtil.getCalendarToString(cal, "yyyy-MM-dd");
		
		
		Object zakladnaSuma = 0;
		Object dphSuma = 0;
		
		String poz = (String) transfer.getItem("998").getObjValue();
		// Only null is replaced here; unlike in upravObjednavku, a blank note is kept as it is.
		if (poz == null)
			poz = "";
		
		// obj is the generated order code; each line finds the new order by this code because its
		// _ID is not read back.
		String obj = (String) generateNextObjVal();
		
		UserDO user = session.getUser();
		
		// CISDP comes from the user and is also the DOK of each status row inserted below.
		String cisDp = Util.getCisDP(user, this.storage);
		
		String q = "INSERT INTO CRM_OBJ(OBJ, CISDP, ICI, DTVYS, DTROZ, CSZAK, CSDM, "+
	   		"POZ, PREK, IDUSER, LATITUDE, LONGITUDE) VALUES ('" +obj+"', '"+sqlText(cisDp)+"', '"+sqlText(this.ici)+"', '"+systemDate+"', '" +
	   		dtRoz+"', "+zakladnaSuma+", "+dphSuma+", '"+poz.replace("'", "''")+"', 'N', "+user.recordId+", "+
	   		Util.getGPS(context, "LATITUDE")+", "+Util.getGPS(context, "LONGITUDE")+
	   		")";
		
		storage.executeUpdate(q);

		BigDecimal bd = new BigDecimal(0);
		
		//tova polozka
		final String queryString = "SELECT A.KPROD, A.SKU, A.NAZ, A.MNPRED, A.KMJ "+
			"FROM CRM_KPRODSAD S " +
			" JOIN CRM_KPROD A ON A.KPROD=S.KPROD " +
			"JOIN CRM_LOKPC B ON B.KPROD=A.KPROD " +
			"JOIN CRM_KPO C ON C.KPC= B.KPC " +
			"WHERE S.ICI = '"+sqlText(this.ici)+"' "+
			"AND C.ICI = '"+sqlText(this.ici)+"' "+
			"AND DATE(B.DTOD) <= DATE('now') " +
			"AND (DATE(B.DTDO) >= DATE('now') OR B.DTDO IS NULL) " +
			"ORDER BY A.SKU, A.NAZ";

		Cursor cursor = storage.executeQuery(queryString);
	    cursor.moveToFirst();
	   
	    if (cursor.getCount() > 0) {
	
		    int i = 0;
		    
		    Object mnozsObj = null;
		    String kprod = null;
		    Float cenMj = null;
		    String kmj = null;
		    Number mnozs = null;
		    String kmjCen = null;
		    Number csstm = null;
		    Number csdm = null;
		    BigDecimal dph = null;
		    
		    while(i < cursor.getCount()) { 
		    	
		    	i++;
		    	
		    	// Same key scheme and quantity conversion as in upravObjednavku, relying on the
		    	// same product order.
		    	if ((transfer.getObjValue("" + i) != null) ||
		    			(transfer.getObjValue("" + (i + 1000)) != null)
		    			
		    	){
	
		    		mnozsObj = transfer.getObjValue("" + i);
			    	kprod = cursor.getString(0);
			    	
			    	if (mnozsObj != null) {
			    		mnozs = new BigDecimal((String)mnozsObj);
			    	} else {
			    		mnozsObj = transfer.getObjValue("" + (i + 1000));
			    		if (mnozsObj != null) {
			    			mnozs = MathUtil.multiplyConsiderNulls(new BigDecimal((String)mnozsObj), cursor.getFloat(3));
			    		} else {
			    			mnozs = new BigDecimal(0);
			    		}
			    	}
			    	
			    	kmj = cursor.getString(4);
			    	
			    	Object object = transfer.getObjValue("" + (i + 2000));
			    	if (object != null) {
			    		cenMj = Float.parseFloat((String)object);
			    	}
			    	
			    	object = transfer.getObjValue("" + (i + 3000));
			    	if (object != null)  {
			    		kmjCen = (String)object;
			    	} 
			    	
		    		csstm = MathUtil.multiplyConsiderNulls(mnozs, cenMj);
		    		
		    		//dph
		    		dph = GlobalSettings.getDph(this.context);
		    		
		    		String kdphUr = ObjUtil.getKdphUr(kprod, this.storage); 
		    		if (!StringUtil.isNullOrBlank(kdphUr)) {
		    			if ("O".equals(kdphUr)){
		    				dph = Util.ZERO_BIG_DECIMAL;
		    			} else {
		    				if ("N".equals(kdphUr)){
		    					dph = Util.TEN_BIG_DECIMAL;
		    				}
		    			}	    			
		    		}
		    		
		    		csdm = MathUtil.multiplyConsiderNulls(csstm, MathUtil.sum(MathUtil.divideConsiderNulls(dph, Util.HUNDRED_BIG_DECIMAL),Util.ONE_BIG_DECIMAL));

		    		zakladnaSuma = MathUtil.sum((Number)zakladnaSuma,csstm);
		    		dphSuma = MathUtil.sum((Number)dphSuma,csdm);
		    		
		    		q = "INSERT INTO CRM_OBJP"+
		    		"(IDOBJ,KPROD,MNOZS,KMJ,CENMJ,RC,KMJCEN,CSZAK,CSDM) "+
		    		"VALUES ((SELECT _ID FROM CRM_OBJ WHERE OBJ='"+obj+"'), '"+sqlText(kprod)+"', "+mnozs+", "+"'"+sqlText(kmj)+"', "+cenMj+
		    				", 'N', '" +sqlText(kmjCen)+"', "+csstm+", "+csdm+")";	    		
		    		storage.executeUpdate(q);
		    		
		    		//aktualizacia stavu objednavky pre Oasis
		    		
		    		//TODO vykalkulovat, ci sa poslat novu polozku, alebo pripocitat mnozstvo k existujucej?
		    		
			    	q = "INSERT INTO CRM_OBJ_STAV (DOK, KPROD, MNDL, STAV) VALUES ('"+ sqlText(cisDp) +"', '"+ sqlText(kprod) +"', "+ bd +", 'N')";
			    	// Each new line gets a fresh status row with STAV N and MNDL zero; no existing
			    	// row is looked up first.
			    	storage.executeUpdate(q);
				}
				
	    		cursor.moveToNext();		    	 
		    }

	    }
	    
		cursor.close();
	    
		// Totals are matched by OBJ, the same code the lines used.
		q = "UPDATE CRM_OBJ SET CSZAK="+zakladnaSuma+", CSDM="+dphSuma+" WHERE OBJ='"+obj+"'";
	    storage.executeUpdate(q);
	    

	}
	
	/**
	 * Builds the order code from the user kod, the date as yyyyMMdd and a sequence number. The
	 * sequence is one more than the count of orders whose code starts with that prefix, padded to
	 * two digits, so three existing orders give 04; from 100 on it has three digits. An exception
	 * or a null count returns null.
	 */
	private Object generateNextObjVal() {		
		if (formater == null) {
			formater = new SimpleDateFormat("yyyyMMdd");			
		}
	
		final String systemDate = formater.format(DateTimeUtil.getSystemDate());
		String username = session.getUser().kod;
		
		String query = "select count()+1 from crm_obj where obj like '" + sqlText(username) + systemDate+"%'";		
			
		Cursor cursor = this.storage.executeQuery(query);
		try  {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				String count = cursor.getString(0);
				if (count != null) {
					if (count.length() < 2)
						count = "0" + count;					
					return username + systemDate + count;
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Prefix for field keys, giving dnes_ici for the client id.
	 */
	@Override
	protected String getFieldPrefix() {		
		return "dnes" + '_';
	}

	/**
	 * Doubles single quotes for SQL string literals and passes null through as null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

        /**
         * Sets the visit row's STAV to V when today has both a CRM_FOR record and a CRM_ANSWERS
         * record for the client, otherwise to C. The row id comes from the transfer's source info,
         * and the client id is read from that row rather than from the field.
         */
        private void aktualizujStavDnesnejTrasy(DataTransfer transfer) {
            String querySelectDNES = "SELECT ICI FROM "+
                        "CRM_DNES WHERE _ID="+transfer.getSourceInfo().getRecordId();

            Cursor cursorDNES = storage.executeQuery(querySelectDNES);
	    // With no visit row, nothing is updated.
	    if (cursorDNES.getCount() > 0) {

                cursorDNES.moveToFirst();
                String ici = cursorDNES.getString(0);
                cursorDNES.close();

                //TODO dohladat zmysel stavu v tabulke CRM_OBJ
                //kontrola, ze existuje vyplnena navsteva FOR && VA
                String queryFor = "SELECT _ID FROM "+
                            "CRM_FOR WHERE ICI='"+sqlText(ici)+
                        "' AND DATUM='"+DateTimeUtil.getTodayAsString()+"'";
                int countFor = 0;
                cursorDNES = storage.executeQuery(queryFor);
                if (cursorDNES.getCount() > 0) {
                    countFor = 1;
                }
                cursorDNES.close();


                String queryVA = "SELECT _ID FROM "+
                        "CRM_ANSWERS WHERE ICI='"+sqlText(ici)+
                        "' AND DATUM='"+DateTimeUtil.getTodayAsString()+"'";
                int countVA = 0;
                cursorDNES = storage.executeQuery(queryVA);
                if (cursorDNES.getCount() > 0) {
                    countVA = 1;
                }
                cursorDNES.close();
                String queryDnes;
                if (countFor!=0 && countVA!= 0) {
                         queryDnes = "UPDATE CRM_DNES SET STAV='V' " +
                        "WHERE _ID=" + transfer.getSourceInfo().getRecordId();
                } else {
                        queryDnes = "UPDATE CRM_DNES SET STAV='C' " +
                                        "WHERE _ID=" + transfer.getSourceInfo().getRecordId();
                }

                 storage.executeUpdate(queryDnes);


                 cursorDNES.close();
            }
        }
     
}
