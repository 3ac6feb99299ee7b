/*
 * Drives a list screen backed by a database cursor: init wires the SQL generator and custom-filter
 * map, the no-argument init reads the subfile's XML definition, paginator and settings store, and
 * openResult builds the ordered list of columns to send, asks the generator for the query, maps
 * its read columns onto send positions and opens the cursor through the storage.
 * getFilterExpression and getHavingExpression combine the selection, user and keyed custom
 * filters. Row selection, deletion and cursor size are delegated to the storage, while date-range
 * custom filters are built from "filterDate" property-change events.
 */
package sk.galsato.esocrm.subfile;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.AbstractEntityController;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.db.SQLSubfileGenerator;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.ExpUtil;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.subfile.handlers.SubfileHandler;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.IntegerKeys;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.storage.SubfileSettingsStorage;

public class Subfile extends AbstractEntityController {

	private SQLSubfileGenerator sqlGenerator;

	private Cursor resultSet;

	private Paginator paginator;

	/**
	 * Column ids in the order the generator reads them, set in openResult from getReadColumns and
	 * used by getFirstRow to find the position of "_id".
	 */
	private List columnsToRead;

	/**
	 * Parallel to columnsToRead: entry i is the send position of read column i, or -1 when that
	 * column was never added to columnsToSend.
	 */
	private int[] columnsToReadIndices;

	/**
	 * Created in init() for this subfile's id under getSettingsStoragePath().
	 */
	protected SubfileSettingsStorage settingsStorage;

	protected String	subfileInfoActionBar;

	/**
	 * Mapa id stlpca na jeho poradie v zozname poslanych stlpcov
	 */
	protected Map		columnsToSendMap;
	/**
	 * Definicia poradia collumnov v zozname poslanych columnov
	 */
	public List<String>	columnsToSend;
	/**
	 * Custom filtre podla kluca
	 */
	protected Map<String, Expression>	customFilters;

	private SubfileExtension	subfileExtension;

	/**
	 * Reset to false by openResult and invalidateFilters.
	 */
	protected boolean	filterExpressionCreated;
	/**
	 * Poradie NULL
	 */
	protected Sort nullSort;

	@Override
	public void init(Activity ctx, InitRequest request, String id) {
		super.init(ctx, request, id);
		this.customFilters = new HashMap<String, Expression>(11);
		this.sqlGenerator = new SQLSubfileGenerator(this);
	}

	@Override
	protected void init() {
		super.init();
		SubfileInitializer subfileInitializer = new SubfileInitializer();
		// The XML definition is an R.xml resource resolved through ResourceUtil from this
		// subfile's id, read by the initializer before anything else here.
		subfileInitializer.initialize(this, this.view.getResources().getXml(ResourceUtil.getResId(this.getId(),
		        this.view, R.xml.class)));
		// The paginator and settings store are created only after the definition is read;
		// subclasses can supply their own paginator by overriding loadPaginator.
		this.paginator = this.loadPaginator();
		this.settingsStorage = new SubfileSettingsStorage(this.getId(), this.getSettingsStoragePath());
	}

	protected String getSettingsStoragePath() {
		// Settings files go to a subfileSettings folder in the external storage root; subclasses
		// may override this path.
		return Environment.getExternalStorageDirectory() + "/subfileSettings/";
	}

	@Override
	protected void initSubfileSettings(SubfileSettings settings) {
		super.initSubfileSettings(settings);
		SettingsInitializer subfileSettingsInitializer = new SettingsInitializer(this);
		subfileSettingsInitializer.initColumns();
	}

	/**
	 * Opens result set and initializes column lookups.
	 */
	public SubfileDataInfo openResult(SubfileSettings subfileSettings) {
		int i;
		// Every open starts from empty send structures, so columns from a previous open never
		// carry over into the new query.
		this.filterExpressionCreated = false;
		this.subfileSettings = subfileSettings;

		this.columnsToSend = new ArrayList<String>();
		this.columnsToSendMap = new HashMap();
		if (this.subfileExtension != null) {
			this.subfileExtension.openResultsStart();
		}
		/*
		 * pridaj vsetky povinne stlpce
		 */
		List<String> mandatorySendColumns = this.getMandatorySendColumns();
		for (String columnsId : mandatorySendColumns) {
			this.addColumnToSend(columnsId);
		}
		if (this.subfileExtension != null) {
			this.subfileExtension.reinitProducers();
		}
		/*
		 * Prechadzame visible columny a pridavame ich do poslanych columnov
		 */
		int numberOfVisible = this.subfileSettings.getVisibleCount();
		// Visible ids missing from subfileInfo are skipped; a custom column brings in itself plus
		// every column its user expression references, while a plain column is added once.
		for (i = 0; i < numberOfVisible; i++) {
			String visible = this.subfileSettings.getVisible(i);
			ColumnInfo column = this.subfileInfo.getColumn(visible);
			if (column == null) {
				continue;
			}
			if (column.isCustom()) {
				this.updateSendColumnsForCustomColumn(column);
			} else if (!this.columnsToSendMap.containsKey(visible)) {
				this.addColumnToSend(visible);
			}
		}
		// Columns the extension requires are added only if subfileInfo knows them and they are not
		// already sent; the extension's init runs after the column set is complete.
		if (this.subfileExtension != null) {
			java.util.Set<String> requiredColumns = this.subfileExtension.getRequiredColumns();
			for (String element : requiredColumns) {
				String id = element;
				if (this.subfileInfo.containsColumn(id) && !this.columnsToSendMap.containsKey(id)) {
					this.addColumnToSend(id);
				}
			}
		}
		if (this.subfileExtension != null) {
			this.subfileExtension.init();
		}

		/** create query sql */
		StringBuffer sql;
		try {
			sql = this.sqlGenerator.getQuerySql();
			// cols to select
			this.columnsToRead = this.sqlGenerator.getReadColumns();
			this.columnsToReadIndices = new int[this.columnsToRead.size()];
			for (i = 0; i < this.columnsToRead.size(); ++i) {
				Integer index = (Integer) this.columnsToSendMap.get(this.columnsToRead.get(i));
				this.columnsToReadIndices[i] = index != null ? index.intValue() : -1;
			}
		} catch (Exception e) {
			this.handleException(e);
			return null;
		}
		// Cleared before opening the cursor, so if openCursor throws, no info from a previous open
		// is kept.
		this.subfileDataInfo = null;
		/** get result set */
		try {
			String s = sql.toString();
			// The data info is built only after openCursor returns; on failure the error is
			// logged, shown as a toast and null returned.
			this.resultSet = this.storage.openCursor(s);
			this.subfileDataInfo = new SubfileDataInfo(this.columnsToSend);
		} catch (Exception e) {
			Log.exception(this, e);
			this.handleException(e);
			return null;
		}
		// The extension receives the info created above, but the caller gets a fresh
		// SubfileDataInfo built again from columnsToSend after the extension has run.
		if (this.subfileExtension != null) {
			this.subfileExtension.completeCustomData(this.subfileDataInfo);
		}

		/* znovu vytvor data info */
		this.subfileDataInfo = new SubfileDataInfo(this.columnsToSend);
		return this.subfileDataInfo;
	}

	/**
	 * Shows the exception's localized message as a short toast on the current view; nothing is
	 * rethrown, so callers see only the null result.
	 */
	private void handleException(Exception e) {
		/* zobraz chybu uzivatelovi */
		String exceptionMsg = e.getLocalizedMessage();
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this.view, exceptionMsg, duration);
		toast.show();
	}

	/**
	 * The selectEntities overloads read through the storage using the data info set by the last
	 * successful openResult and the current subfile info.
	 */
	public SubfileData selectEntities(int from) {
		return this.storage.selectEntities(this.getSubfileDataInfo(), this.getSubfileInfo(), from);
	}

	public SubfileData selectEntities(Paginator paginator) {
		return this.storage.selectEntities(this.getSubfileDataInfo(), this.getSubfileInfo(), paginator);
	}

	public SubfileData selectEntities(int from, SubfileData dest) {
		return this.storage.selectEntities(this.getSubfileDataInfo(), this.getSubfileInfo(), from, dest);
	}

	public SubfileData selectEntities(int from, String removed, String searchColumnId, String action) {
		/* ostatne parametre sa nepouzivaju */
		return this.storage.selectEntities(this.getSubfileDataInfo(), this.getSubfileInfo(), from);
	}

	public int getActualCursorSize() {
		return this.storage.getActualCursorSize();
	}

	/**
	 * @param entityName
	 *            entity name
	 * @param id
	 *            id entity
	 */
	public void deleteEntity(String entityName, Serializable id) {
		// Deletion goes through the storage with this controller's SQL generator and subfile info,
		// keyed only by id.
		this.storage.deleteEntity(sqlGenerator, this.getSubfileInfo(), id);
	}

	@Override
	public SubfileInfo getSubfileInfo() {
		return this.subfileInfo;
	}

	@Override
	public Expression getFilterExpression() {
		// Builds selection AND user AND custom, skipping any null part. Example: selection S, user
		// U and custom filters A and B give (S AND U) AND (B AND A) or (A AND B) depending on
		// HashMap iteration order; the meaning is the same either way.
		Expression ret = this.subfileSettings.getSelectionFilter();
		if (ret == null) {
			ret = null;
		}
		Expression userFiler = this.subfileSettings.getUserFilter();
		if (userFiler != null) {
			// The user filter object is renamed in place on each call, so that instance carries
			// the name "@userFilter" afterwards.
			userFiler.setName("@userFilter");
			if (ret == null) {
				ret = userFiler;
			} else {
				ret = new BinExpression(ret, userFiler, Operator.AND);
			}
		}
		// pozri na custom filtre
		Expression allCustomFilter = null;
		// Keys starting with "Union" are skipped here and handled by the next loop; entries
		// holding null are ignored, so storing null disables a filter.
		for (String key : this.getCustomFilters().keySet()) {
			if (key.startsWith("Union")) {
				continue;
			}
			Expression filter = this.getCustomFilter(key);
			if (filter == null) {
				continue;
			}
			if (allCustomFilter == null) {
				allCustomFilter = filter;
			} else {
				allCustomFilter = new BinExpression(filter, allCustomFilter, Operator.AND);
			}
		}
		// pozri sa na vsetky unionove filtre
		// ak sa jedna o union filter a je aktualny pre dato view
		// pridaj ho do vyslednej AND podmienky
		for (String key : this.getCustomFilters().keySet()) {
			boolean isFilterForView = false;
			if (key.startsWith("Union")) {
				// A Union key counts only when it starts with "Union" followed by the database
				// subfile id; Union filters keyed for other views are left out.
				isFilterForView = key.startsWith("Union" + this.databaseSubfileInfo.getId());
			}
			if (isFilterForView) {
				Expression filter = this.getCustomFilter(key);
				if (filter == null) {
					continue;
				}
				if (allCustomFilter == null) {
					allCustomFilter = filter;
				} else {
					allCustomFilter = new BinExpression(filter, allCustomFilter, Operator.AND);
				}
			}
		}
		// Each newly found custom filter became the left operand above, and the combined custom
		// part is ANDed after the selection and user part.
		if (allCustomFilter != null) {
			if (ret == null) {
				ret = allCustomFilter;
			} else {
				ret = new BinExpression(ret, allCustomFilter, Operator.AND);
			}
		}
		return ret;
	}

	public Expression getCustomFilter(String key) {
		return this.customFilters.get(key);
	}

	/**
	 * @return text info baru, nikdy null
	 */
	public String getSubfileInfoActionBar() {
		if (this.subfileInfoActionBar == null) {
			this.subfileInfoActionBar = "";
		}
		return this.subfileInfoActionBar;
	}

	public void setSubfileInfoActionBar(String subfileInfoActionBar) {
		this.subfileInfoActionBar = subfileInfoActionBar;
	}

	public Map<String, Expression> getCustomFilters() {
		return this.customFilters;
	}

	public void setCustomFilter(String key, Expression filter) {
		// A null filter is stored as is; getFilterExpression skips null entries, so this disables
		// a filter without removing its key.
		this.customFilters.put(key, filter);
	}

	@Override
	public Expression getHavingExpression() {
		// Without group by there is no having clause; with group by the user filter is returned
		// here as well as being part of getFilterExpression.
		if (!this.databaseSubfileInfo.isUsingGroupBy()) {
			return null;
		}
		Expression ret = null;
		ret = this.subfileSettings.getUserFilter();
		return ret;
	}

	@Override
	public void invalidateFilters() {
		this.filterExpressionCreated = false;
	}

	protected int getColumnsToSendCount() {
		return this.columnsToSend.size();
	}

	protected void addColumnToSend(String id) {
		this.columnsToSend.add(id);
		// Position is the map size before the put, so ids get 0, 1, 2 in the order added. Apart
		// from the mandatory-column loop, callers check containsKey first; a repeated id would add
		// a second list entry while the map keeps the newer position.
		int index = this.columnsToSendMap.size();
		this.columnsToSendMap.put(id, IntegerKeys.INSTANCE.get(index));
	}

	protected List<String> getMandatorySendColumns() {
		// Collects ids of columns flagged mandatory, in subfileInfo column order.
		List<String> sendColumns = new ArrayList<String>(20);
		int columnCount = this.subfileInfo.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			ColumnInfo column = this.subfileInfo.getColumn(i);
			if (!column.isMandatory()) {
				continue;
			}
			sendColumns.add(column.getId());
		}
		return sendColumns;
	}

	private void updateSendColumnsForCustomColumn(ColumnInfo custColumn) {
		// Adds the custom column, then each column its user expression references. Example: custom
		// C over A and custom D, where D uses B, sends C, D, B, A or C, A, D, B depending on the
		// reference set's iteration order.
		if (!this.columnsToSendMap.containsKey(custColumn.getId())) {
			this.addColumnToSend(custColumn.getId());
		}
		if (custColumn.getUserExp() == null) {
			return;
		}
		java.util.Set<String> references = ExpUtil.getAllReferences(custColumn.getUserExp());
		for (String ref : references) {
			ColumnInfo column = this.subfileInfo.getColumn(ref);
			// The custom check runs before the reference is added, so a nested custom column not
			// yet sent is expanded recursively.
			if (column.isCustom() && !this.columnsToSendMap.containsKey(ref)) {
				this.updateSendColumnsForCustomColumn(column);
			}
			if (!this.columnsToSendMap.containsKey(ref)) {
				this.addColumnToSend(ref);
			}
		}
	}

	protected void setNullSort(Sort sort) {
		this.nullSort = sort;
	}

	public DBDataStorage getStorage() {
		return this.storage;
	}

	public void propertyChanged(PropertyChangeEvent evt) {
		this.propertyFilterDateChanged(evt);
	}

	private void propertyFilterDateChanged(PropertyChangeEvent evt) {
		// Reacts only to "filterDate" events; the column to filter comes from the filterColumn
		// parameter of the subfile's filterDate action, and dates are written as yyyy-MM-dd
		// strings.
		String propertyName = evt.getPropertyName();
		if (!"filterDate".equals(propertyName)) {
			return;
		}
		String filterColumn = this.getSubfileInfo().getAction(propertyName).getParameter("filterColumn");
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
		Object value = evt.getNewValue();
		// Spinner selections arrive as SpinItem, so their inner value is unwrapped before
		// matching.
		if (value != null && value instanceof SpinItem) {
			value = ((SpinItem) value).getValue();
		}
		// AktD, AktD-1 and AktD+1 filter on a single day, today, the day before and the day after,
		// each as column EQUAL that date.
		if ("AktD".equals(value)) {
			String filterValue = myFormat.format(DateTimeUtil.getSystemDate());
			this.setCustomFilter("filterDate", new BinExpression(new Reference(filterColumn), new Value(filterValue), Operator.EQUAL));
		} else if ("AktD-1".equals(value)) {
			Calendar c = DateTimeUtil.getSystemCalendar();
			c.add(Calendar.DAY_OF_MONTH, -1);
			String filterValue = myFormat.format(DateTimeUtil.getDate(c));
			this.setCustomFilter("filterDate", new BinExpression(new Reference(filterColumn), new Value(filterValue), Operator.EQUAL));
		} else if ("AktD+1".equals(value)) {
			Calendar c = DateTimeUtil.getSystemCalendar();
			c.add(Calendar.DAY_OF_MONTH, +1);
			String filterValue = myFormat.format(DateTimeUtil.getDate(c));
			this.setCustomFilter("filterDate", new BinExpression(new Reference(filterColumn), new Value(filterValue), Operator.EQUAL));
		} else if ("AktM".equals(value)) {
			/* nastav prvy den aktualneho mesiaca */
			Calendar c = DateTimeUtil.getSystemCalendar();
			// AktM filters from the first to the last day of the current month, both ends
			// inclusive.
			c.set(Calendar.DAY_OF_MONTH, 1);
			String filterValue1 = myFormat.format(DateTimeUtil.getDate(c));
			Calendar lastDay = this.getCalendarLastDayOfCurrentMonth();
			String filterValue2 = myFormat.format(DateTimeUtil.getDate(lastDay));
			BinExpression exp1 = new BinExpression(new Reference(filterColumn), new Value(filterValue1), Operator.GREATER_EQUAL);
			BinExpression exp2 = new BinExpression(new Reference(filterColumn), new Value(filterValue2), Operator.LESS_EQUAL);
			this.setCustomFilter("filterDate", new BinExpression(exp1, exp2, Operator.AND));
		} else if ("Akt2M".equals(value)) {
			/* nastav prvy den predchadzajuceho mesiaca */
			Calendar c = DateTimeUtil.getSystemCalendar();
			// Calendar is lenient by default, so in January month 0 minus 1 rolls back to December
			// of the previous year. The range then ends on the last day of the current month,
			// covering two months.
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
			c.set(Calendar.DAY_OF_MONTH, 1);
			String filterValue1 = myFormat.format(DateTimeUtil.getDate(c));
			Calendar lastDay = this.getCalendarLastDayOfCurrentMonth();
			String filterValue2 = myFormat.format(DateTimeUtil.getDate(lastDay));
			BinExpression exp1 = new BinExpression(new Reference(filterColumn), new Value(filterValue1), Operator.GREATER_EQUAL);
			BinExpression exp2 = new BinExpression(new Reference(filterColumn), new Value(filterValue2), Operator.LESS_EQUAL);
			this.setCustomFilter("filterDate", new BinExpression(exp1, exp2, Operator.AND));
		} else if ("AktR".equals(value)) {
			/* nastav prvy den aktualneho roka */
			Calendar c = DateTimeUtil.getSystemCalendar();
			// AktR covers the first day of the year through December 31, both inclusive.
			c.set(Calendar.DAY_OF_YEAR, 1);
			String filterValue1 = myFormat.format(DateTimeUtil.getDate(c));
			Calendar lastDay = this.getCalendarLastDayOfCurrentYear();
			String filterValue2 = myFormat.format(DateTimeUtil.getDate(lastDay));
			BinExpression exp1 = new BinExpression(new Reference(filterColumn), new Value(filterValue1), Operator.GREATER_EQUAL);
			BinExpression exp2 = new BinExpression(new Reference(filterColumn), new Value(filterValue2), Operator.LESS_EQUAL);
			this.setCustomFilter("filterDate", new BinExpression(exp1, exp2, Operator.AND));
		} else {
			// Any other value, including null, stores null under filterDate, which
			// getFilterExpression ignores.
			this.setCustomFilter("filterDate", null);
		}
	}

	private Calendar getCalendarLastDayOfCurrentMonth() {
		// getActualMaximum gives the length of the current month, e.g. 28 or 29 for February; the
		// time of day is kept because only the date part is formatted.
		int lastDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar ret = Calendar.getInstance();
		ret.set(ret.get(Calendar.YEAR), ret.get(Calendar.MONTH), lastDay, ret.get(Calendar.HOUR_OF_DAY), ret.get(Calendar.MINUTE), ret.get(Calendar.SECOND));
		return ret;
	}

	private Calendar getCalendarLastDayOfCurrentYear() {
		Calendar ret = Calendar.getInstance();
		// Same as the month variant but fixed to December 31 of the current year.
		ret.set(ret.get(Calendar.YEAR), Calendar.DECEMBER, 31, ret.get(Calendar.HOUR_OF_DAY), ret.get(Calendar.MINUTE), ret.get(Calendar.SECOND));
		return ret;
	}

	public SQLSubfileGenerator getSQLGenerator() {
		return this.sqlGenerator;
	}

	public Paginator getPaginator() {
		return this.paginator;
	}

	public void setPaginator(Paginator paginator) {
		// A null argument is ignored so the paginator is never replaced by null; reloadPaginator
		// follows the same rule.
		if (paginator != null) {
			this.paginator = paginator;
		}
	}

	protected Paginator loadPaginator() {
		return new Paginator(this.getContext());
	}

	public void reloadPaginator() {
		Paginator paginator = this.loadPaginator();
		if (paginator != null) {
			this.paginator = paginator;
		}
	}

	public void savePaginator() {
	}

	public boolean isActionVisibled(String actionName, Object param) {
		// Every action is reported visible; the two-argument form forwards with a null second
		// parameter.
		return this.isActionVisibled(actionName, param, null);
	}

	public boolean isActionVisibled(String actionName, Object param, Object param2) {
		return true;
	}

	public void setActionActivityFilter(String actionName, String actionActivity) {
	}

	public Cursor getResultSet() {
		return this.resultSet;
	}

	public long getFirstRow() {
		// Assumes openResult succeeded and set resultSet; a null cursor fails here. The row id is
		// read through the read-column index of "_id".
		if (this.resultSet.isClosed()) {
			return -1;
		}
		// moveToFirst repositions the shared cursor, so code iterating resultSet afterwards starts
		// from the first row; -1 marks a closed or empty cursor.
		if (!this.resultSet.moveToFirst()) {
			return -1;
		}
		return this.resultSet.getLong(this.columnsToRead.indexOf("_id"));
	}

	protected void showErrorMessage(String errorMsg) {
	}

	public SubfileSettingsStorage getSettingsStorage() {
		return this.settingsStorage;
	}

	public boolean showAllRows() {
		// Default hooks for subclasses: no show-all mode, custom values and parameters passed
		// through unchanged, and fixed row background and text color resources.
		return false;
	}

	public String getCustomColumnValue(Row row, String columnId, String value) {
		return value;
	}

	public String getCustomParameterValue(String param) {
		return param;
	}

	public int getRowColor(Row row) {
		return R.drawable.subfile_table_rows_shape;
	}

	/*
	 * Zakladna implementacia nema co obnovit, navrati null.
	 */
	public List<SubfileHandler> resume() {
		return null;
	}

	public int getRowTextColor(Row row) {
		return R.color.tableText;
	}

}
