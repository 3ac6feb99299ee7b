package sk.galsato.esocrm.detail;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.db.SQLDetailGenerator;
import sk.galsato.esocrm.detail.comps.EsoData;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.EsoCRMSession;
import sk.galsato.esocrm.util.RequiredException;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.WrongValueException;

/**
 * Abstraktna trieda detailovej triedy. 
 */
public abstract class DetailBase implements DetailActionConst {
	
	/**
	 * Premenna pouzivana pre debugovanie casovu rychlost detailu.
	 */
	protected static Calendar debugTime;
	
	/** Aktivita, ktora vytvorila dany detail **/
	protected Activity context;
	
	/** Ukazatat do databazy **/
	protected DBDataStorage storage;
	
	/** Session application**/
	protected EsoCRMSession session;
	
	/** Subfile info prisluchajuce k danemu detailu **/
	protected SubfileInfo subfileInfo;
	
	/** Id detailu **/
	protected String detailId;

	/** Id filtra pre ktory sa uskutocnuje vyber dat**/
	protected String groupId;

	/** ID riadku v ktorom sa nachadza fokus**/
	protected String rowId;
	
	/** SubfileDataInfo pre aktualny zoznam atributov daneho detailu**/
	protected SubfileDataInfo sdi;
	
	/** Generator podla ktoreho sa vytvaraju SQL prikazy**/
	protected SQLDetailGenerator sqlGenerator;

	
	/**
	 * Inicializacna metoda.
	 * @param subfileInfo
	 * @param detailId
	 */
	public void init(Activity context, SubfileInfo subfileInfo, String detailId){
		// Initialises fields and storage; must be called before any other method uses them.
		this.detailId = detailId;
		this.subfileInfo = subfileInfo;
		
		// The "iduser" column is added before building sdi so that storeRow can write the current
		// user id with each row.
		subfileInfo.addColumn(new ColumnInfo("iduser", null, 1));
		// Only columns without a group id become detail fields.
		sdi = new SubfileDataInfo(getDetailFieldNames(subfileInfo.getFieldNames()));
		sqlGenerator = new SQLDetailGenerator(this);
		storage = new DBDataStorage(context);
		if (context instanceof EsoCRMActivity) {
			this.session = ((EsoCRMActivity) context).getSession();
		}
		this.context = context;
	}
		
	
	/**
	 * Metoda je volana pri otvoreni Detail view.
	 * @param actionName - nazov akcie ktora ide spustit.
	 * @param data vstupne data detailu
	 * @return Transferove data detailu.
	 */
	public final DataTransfer init(String actionName, DataTransfer data) throws DBException{
		// The id must be a String or null; other types throw ClassCastException.
		rowId = (String)data.getId();

		//ak mame zmazat nejake data, naplnime ich zo subfilovych dat
		if ((DetailActionConst.DELETE_ACTION.equals(actionName))){
			// For delete, current row values are loaded and submit runs at once; onInit and
			// disableFields are not called.
			Row currRow=storage.loadRow(this,rowId);
			// For delete, a missing row gives currRow null and this call then throws
			// NullPointerException.
			data = currRow.fillDetailDataTransferBySubfileData(data,currRow,sdi);
			return submit(actionName, data);
		}else{
			// Input parameter info is set on items before row data is loaded.
			applyIP(data);	

			//ak to nie je insert
			if (!(DetailActionConst.INSERT_ACTION.equals(actionName))){	
	 			Row currRow=storage.loadRow(this,rowId);
				// Unlike delete, a missing row is tolerated here and data stays as passed.
				if (currRow != null) {
					data = currRow.fillDetailDataTransferBySubfileData(data,currRow,sdi);
				}
				
				//dopocet select tabulky
				selectData(data);
			}			
		}
		
		// nastavenie zneaktivnenia vsetkych poloziek pre prezeranie
		if (DetailActionConst.SHOW_ACTION.equals(actionName)){
			disableFields(data);
		}
		
		return onInit(actionName,data);
	}
	
	/**
	 * Metoda vykonava onSubmit akcie a nastavuje priznak ukoncenia spracovania.
	 * @param actionName
	 * @param data
	 * @return
	 */	
	public final DataTransfer submit(String actionName, DataTransfer data) throws DBException{
		// Completed is forced false first, so it only ends true when onSubmit returns normally.
		data.setCompleted(false);
		
		try{
			data = onSubmit(actionName, data);
			// Set true even when the subclass left it false.
			data.setCompleted(true);
			return data;
		}catch(DBException e){
			// Any failure leaves completed false before the exception propagates.
			data.setCompleted(false);
			throw e;
		}catch(RuntimeException e){
			data.setCompleted(false);
			throw e;
		}
	}
		
	/**
	 * Metoda ktora sa vola z onSubmit ak dojde na doplnenie/kompletizovanie dat pred ulozenim.
	 * @param data
	 */
	protected void completeData(DataTransfer data) throws RequiredException{
		completeFields(data);
	}
	
	/**
	 * Metoda vybere z iných databázových tabuliek požadované údaje a uloží si ich do
	 * úložného miesta alebo dátového objektu
	 * @param data - data ktore sa naplnia hodnotami z vybranych
	 * 
	 */
	protected void selectData(DataTransfer data) {
		selectFields(data);
	}
	
	
	/**
	 * Metoda sluzi ako abstraktne rozhranie ukladaneia dat jednotlivych detailov.
	 * V podstate vola metodu storeRow z uloziska dat.
	 * @param data
	 */
	protected void storeRow(DataTransfer data) throws DBException{
		// The current user's record id is stored with the row; with no session or no user it is
		// null.
		data.setObjValue("iduser", session == null ? null : (session.getUser() == null ? null : session.getUser().recordId));
		storage.storeRow(this,data);
	}
	
	
	/**
	 * Metoda sluzi ako abstraktne rozhranie pre mazanie dat jednotlivych detailov.
	 * Vola deleteRow z uloziska dat.
	 * @param data data s ktorymi chceme specifikovat mazanie podotdielov
	 */
	protected void deleteRow(DataTransfer data) throws DBException{
		
		try{
			storage.deleteRow(this, data);
		}catch (SQLiteConstraintException e){
			// On a constraint violation the detail still asks the client to close and refresh, but
			// is marked not completed.
			data.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
			data.setCompleted(false);
			throw new DBException(context.getString(R.string.constraints_violation));
		}
	}
	
	/**
	 * Nastavi zneaktivnenie vsetkych poloziek pre prezeranie
	 */
	protected void disableFields(DataTransfer data){
		if ((data != null) && (data.getItemNames() != null)) {
			for (String key:data.getItemNames()){
				EsoData item = data.getItem(key);
				if (item != null) {
					item.setEnabled(false);
					
				}
			}
		}
		// The keyboard is kept hidden because all fields are read-only in show mode.
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
	}
	
	/**
	 * Metoda postupne prejde polozky v datach a nastavi im priradeny IP zo zoznam, kde je vylistovany zoznam
	 * @param data
	 */
	private void applyIP(DataTransfer data){
		// With no detail settings nothing is changed.
		DetailInfo currDetail=getSubfileInfo().getDetail();
		if (currDetail!=null){
			//zoberieme zoznam vsetkych poloziek v datach
			Collection<String> items = data.getItemNames();
			if (items != null) {
				for (String key : items) {
					EsoData item = data.getItem(key);
	
					if (item != null) {
						item.setIP(currDetail.getIPInfo(key));
					}
				}
			}
		}
	}
	
	private void completeFields(DataTransfer data) throws RequiredException{
		DetailInfo detail = getSubfileInfo().getDetail();
		if (detail!=null){
			Collection<CompleteInfo> cis=detail.getCompleteInfos();
			if (cis!=null){
				for (CompleteInfo ci:cis)
					completeField(data,ci);
			}
		}
	}
	
	
	/**
	 * Metoda vyhlada v nastaveniach detail zoznam poloziek, ktore si chce vytiahnut.
	 * Po tom ich nacita zo zmeneneho zdroja a nastavi ich.
	 * @param data
	 */
	private void selectFields(DataTransfer data) {		
		DetailInfo detail = getSubfileInfo().getDetail();
		if (detail!=null){
			Collection<SelectInfo> selectInfos =detail.getSelectInfos();
			if (selectInfos !=null){
				for (SelectInfo ci:selectInfos){
					selectField(data,ci);
				}
			}
		}
	}

	
	/**
	 * Overi, ze referencovany zaznam existuje.
	 * @param data
	 * @param complInfo
	 */
	private void completeField(DataTransfer data, CompleteInfo complInfo)throws RequiredException {
		boolean error=false;
		String sql = createSQL(data,complInfo); 
		Cursor result = storage.executeQuery(sql);
		// A null cursor or an empty result both mean the referenced record does not exist.
		if (result==null){
			error=true;
		}else{
			// A fresh cursor sits before the first row, so isAfterLast is true only when the
			// result has no rows.
			if (result.isAfterLast()){
				error=true;
			}
			result.close();
		}		
		//ak je nulove data
		if (error){
			// The error names the first reference key, or "" when it is blank.
			throw new WrongValueException("",(!StringUtil.isNullOrBlank(complInfo.getRerefenceBy(0))?complInfo.getRerefenceBy(0):""));
		}
	}

	/**
	 * Metoda nastavi na vsetky zoznamy hodnoty z tabuliek.
	 * @param data
	 * @param selectInfo
	 */
	private void selectField(DataTransfer data, SelectInfo selectInfo) {
		String sql = createSQL(data,selectInfo); 
		Cursor result = storage.executeQuery(sql);
		// Only the first row is used; with no rows the data is left unchanged.
		if ((result != null) && (!result.isAfterLast())) {
			result.moveToFirst();
			for (String fldOfFields:selectInfo.getFields().keySet()) {
				String field=selectInfo.getField(fldOfFields);
				if (field == null) {
					Log.info(this, "DetailBase.selectField() sa snazi vratit stlpec na ktory nema odkaz.");
				}else{
					// A column missing from the result gives index -1, and getString then fails.
					data.setObjValue(fldOfFields, result.getString(result.getColumnIndex(field)));
				}
			}
		}
		if (result != null) {
			result.close();
		}
	}	
	
	
	/**
	 * Vytvori SQL SELECT prikaz pre dane SelectInfo
	 * @param data
	 * @param selectInfo
	 * @return SQL prikaz
	 */
	private String createSQL(DataTransfer data, SelectInfo selectInfo){
		//vytvorenie SQL prikazu
		StringBuffer sql = new StringBuffer(30);
		sql.append("select ");
		
		boolean frst=true;
		// Null field names are skipped; if all are null the SELECT has no columns and is invalid.
		for (String field:selectInfo.getFields().values()){
			if (field==null) continue;
			if (frst){	
				frst=false;
			}else{
				sql.append(",");
			}
			sql.append(field);
			sql.append(" as ");
			sql.append(field);			
		}
		sql.append(" from ");
		sql.append(selectInfo.getTable());
		// With no references the query ends in "where " and is invalid, so each info needs at
		// least one reference.
		sql.append(" where ");
		//vytvorim podmienky
		frst=true;
		for (int i=0;i<selectInfo.getReferencesCount();i++){	
			//z dat vyberiem definovanu hodnotu
			String key=selectInfo.getReferenceBy(i);
			String column=selectInfo.getColumn(i);

			if (frst){	
				frst=false;
			}else{
				sql.append(" and ");
			}
			sql.append(column);
			sql.append("=");
			sql.append("'");
			//apostrofy v hodnote sa zdvojia, aby neukoncili retazec
			sql.append(String.valueOf(data.getObjValue(key)).replace("'", "''"));
			sql.append("'");
		}
		return sql.toString();
	}

	
	/**
	 * Metoda vracia hodnotu Expression.
	 * Metoda vrati vyrazovy atom tvaru: _id = rowId. Tento Expr atom sa pouziva pre 
	 * filtrovanie detailovych dat.
	 * @return
	 */
	public Expression getFilterExpression() {
		if (rowId!=null){
			// Builds the condition _id = rowId; with no row id there is no filter.
			BinExpression be=new BinExpression(new Reference("_id"),new Value(rowId));
			return be;
		}
		return null;
	}
	
	/**
	 * Vrati objekt subfileInfo. Je to potrebne pouzit z dovodu urcenia potomkov 
	 * v detailovy hierarchii.  Za norkmalnych okolnosti je to referencia na 
	 * subfileInfo, patriace k prislusnemu detailu (detailId).
	 * @return
	 */
	public SubfileInfo getSubfileInfo() {
		return subfileInfo;
	}

	/**
	 * Metoda vrati objekt SubfileDataInfo, ktory obsahuje vsetky mena stlpcov, ktore su sucastou
	 * tohto detailu.
	 * @return
	 */
	public SubfileDataInfo getSubfileDataInfo() {
		return sdi;
	}	

	/**
	 * Metoda vrati SQL generator pre dany detail.
	 * @return
	 */
	public SQLDetailGenerator getSqlGenerator() {
		return sqlGenerator;
	}

	/**
	 * Zatvori ulozisko dat.
	 */
	public void destroy(){
		// After this the detail can no longer read or write the database.
		storage.close();
	}
	
	/**
	 * Metoda vrati vstupne nazvy atributov iba s tymi, ktore su sucastou specifikacie detailu
	 * @param sipNames
	 * @return
	 */
	private List<String> getDetailFieldNames(List<String> sipNames) {
		List<String> list = new ArrayList<String>();
		for (String name: sipNames) {
			ColumnInfo ci = getSubfileInfo().getColumn(name);
			if (ci != null) {
				if (ci.getGroupId() == null) {
					list.add(name);
				}
			}
		}
		return list;
	}	
	
	/**
	 * Metoda vrati id riadka, ktorý je povazovany za aktualny (nad ktorym je vykonavana akcia)
	 * @return
	 */
	public String getRowId() {
		return rowId;
	}	
	
	/**
	 * Metoda vrati id detailu, ktory sluzi na identifikaciu jeho metadat.
	 * @return
	 */
	public String getDetailId() {
		return detailId;
	}	
	
	/**
	 * Metoda vrati id skupiny do ktorej paisi tekuci riadok.
	 * @return
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * Metoda nastavi id skupiny do ktorej paisi tekuci riadok.
	 * @param groupId
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}	
	
	/**
	 * Metoda vrati retazec pre dane id zo zdrojov.
	 * @param id
	 * @return
	 */
	protected String getString(int id) {
		return context.getString(id);
	}	
	
	/**
	 * Metoda vrati activitu, ku ktorej patri detail.
	 * @return
	 */
	public Activity getContext() {
		return context;
	}

	/**
	 * Zaloguje spravu s casom v milisekundach od posledneho volania.
	 * @param mess
	 * @return
	 */
	public String logDebugTime(String mess){
		// The first call measures from itself, so its difference is 0.
		if (debugTime ==null){
			debugTime =DateTimeUtil.getSystemCalendar();
		}
		Log.info(this,"DebugTime Dif  - "+mess+": "+(DateTimeUtil.getSystemCalendar().getTimeInMillis()-debugTime.getTimeInMillis()));
		// The reference time resets on every call, and it is static, so times are between calls
		// from any detail.
		debugTime =DateTimeUtil.getSystemCalendar();
		return DateTimeUtil.getCalendarToStringTime(debugTime);
	}
	
	
	////////////////////// zoznam abstraktnych vyzadovanych metod ///////////////////
	
	/**
	 * Metoda vracia prefix, ktory sa prida k ID-ckam nastavenym v nastaveni detailu
	 */
	protected abstract String getFieldPrefix();
	public abstract DataTransfer onSubmit(String actionName, DataTransfer data) throws DBException;
	protected void showErrorMessage(String mes) {
	}
	
	/**
	 * Metoda je volana na konci inicializacie detailu.
	 * @param actionName
	 * @param data
	 * @return
	 */	
	public DataTransfer onInit(String actionName, DataTransfer data) throws DBException{
		return data;
	}	
}
