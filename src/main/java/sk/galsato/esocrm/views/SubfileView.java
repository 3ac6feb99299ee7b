package sk.galsato.esocrm.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.galsato.esocrm.AppConst;
import sk.galsato.esocrm.Desktop;
import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.StartActivityForResult;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.ActionInfo;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Paginator;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.subfile.SubfileData;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.subfile.SubfileOpen;
import sk.galsato.esocrm.subfile.SubfileSettings;
import sk.galsato.esocrm.subfile.handlers.SubfileHandler;
import sk.galsato.esocrm.subfile.impl.Subkprod_basic;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleEdelLodlToESO;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleImagesEDEL2ESOLODL;
import sk.galsato.esocrm.util.Formats;
import sk.galsato.esocrm.util.Opradok;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.ui.MessageDialog;
import sk.galsato.esocrm.util.ui.UIUtil;

/**
 * One list (subfile): a tab of Desktop or of a detail. The controller is
 * subfile.impl.Sub&lt;subfileId&gt; chosen by name, or a plain Subfile; the view renders its rows a page
 * at a time and dispatches the toolbar actions, the detail forms and the returned handlers. Serializable
 * like Desktop, so it can travel in intents ("parentSubfile"); its Android fields are transient.
 */
public class SubfileView extends EsoCRMActivity implements Serializable {

	private static final long serialVersionUID = 3216040735370254861L;

	/**
	 * Static and not final: one value shared by every list in the process.
	 */
	public static int DEFAULT_COLUMN_WIDTH_PX = 100;

	private final static int REQUEST_DETAIL = 1;
	private final static int REQUEST_SETTINGS = 2;
	private final static int REQUEST_FILTER = 3;
	// Subkprod_basic starts the bar code reader with this request code on this activity.
	private final static int REQUEST_BAR_CODE = 4;
	private final static int REQUEST_ACTIVITY_ACTION = 5;

	/**
	 * Actions of this type open a list bound to the selected row of this one (see openBoundSubfiles).
	 */
	private static final String TYPE_SUBFILE = "subfile";

	/**
	 * A colour resource id, passed to setBackgroundResource in paintRow.
	 */
	private static final int SELECTED_ROW_COLOR = android.R.color.holo_orange_light;

	protected transient Subfile subfile;

	/**
	 * Id (_id) of the selected row. It is kept when the row is not on the shown page, so a row chosen
	 * by a handler (SetRowSelectedSH) stays the parent of bound lists.
	 */
	private Serializable selectedRowId;

	private transient EntityTableRow selectedRow;

	private transient Formats formats;

	/**
	 * Last value of each toolbar component by action id; it goes to the subfile as the old value of
	 * the next change.
	 */
	private transient HashMap<String, Object> actionValues;

	private transient ProgressDialog progressDialog;

	/**
	 * True only while the handlers returned by a detail run; setProgressDialogVisible shows the
	 * dialog only then.
	 */
	private transient boolean busy;

	/**
	 * Transient, so it starts false again. The bound lists are opened on the first resume only.
	 */
	private transient boolean boundSubfilesOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subfileview);
		// Read once per view; every cell value in fillTable is formatted with it.
		formats = GlobalSettings.getFormats();
		actionValues = new HashMap<String, Object>();
		String subfileId = getIntent().getStringExtra("subfileId");
		subfile = createSubfile(subfileId);
		// Every extra of the intent (filters, bound values, ROWID, ...) becomes a property of the
		// init request.
		subfile.init(this, InitRequest.createRequest(getIntent()), subfileId);
		// Built after init, because the Sub* classes may remove toolbar items there.
		initToolbar();
		// Listeners are set before the first reload fills the spinners.
		initPaging();
		if (reloadOnCreate()) {
			reloadData(subfile.getSubfileSettings());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// subfile.resume may return null; processHandlers accepts that.
		processHandlers(subfile.resume());
		openBoundSubfiles();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The paginator is saved on every pause, so the page survives leaving the tab.
		subfile.savePaginator();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		subfile.destroy();
	}

	private Subfile createSubfile(String subfileId) {
		Subfile result = null;
		try {
			// The list id maps onto the class name as it is, e.g. kprod_basic -> Subkprod_basic.
			result = (Subfile) Class.forName("sk.galsato.esocrm.subfile.impl.Sub" + subfileId).newInstance();
		} catch (ClassNotFoundException e) {
			// a list without its own class
		} catch (Exception e) {
			// Any failure other than a missing class is logged, and the plain Subfile is used
			// instead.
			Util.logException(this, e);
		}
		if (result == null) {
			result = new Subfile();
		}
		return result;
	}

	/**
	 * Load is on create by default; the bound and detail lists load on resume, when their parent
	 * filter is known.
	 */
	protected boolean reloadOnCreate() {
		return true;
	}

	protected boolean selectFirstRowOnOpen() {
		return true;
	}

	public Desktop getDesktop() {
		// Null when this list was opened without a "desktop" extra.
		return (Desktop) getIntent().getSerializableExtra("desktop");
	}

	/**
	 * Back in a Desktop tab (which got its frameId from Desktop.addFrame) closes that tab; closing
	 * the last one closes the Desktop.
	 */
	@Override
	public void onBackPressed() {
		String frameId = getIntent().getStringExtra(Desktop.ATTR_FRAME_ID);
		// A frame id is present only when the list is a Desktop tab.
		if (frameId != null) {
			getDesktop().removeFrame(frameId);
		} else {
			super.onBackPressed();
		}
	}

	public SubfileDataInfo getSubfileDataInfo() {
		return subfile.getSubfileDataInfo();
	}

	public Serializable getSelectedRowId() {
		return selectedRowId;
	}

	public void setSelectedRowId(Object rowId) {
		// rowId must be Serializable, or this cast throws.
		selectedRowId = (Serializable) rowId;
		// The old row is repainted first. The id is kept even when no shown row matches it.
		if (selectedRow != null) {
			paintRow(selectedRow, false);
		}
		selectedRow = selectedRowId == null ? null : findRow(selectedRowId, false);
		if (selectedRow != null) {
			paintRow(selectedRow, true);
		}
		// The toolbar visibility depends on the selected row.
		refreshActionButtons();
	}

	// -----------------------------------------------------------------------------------------
	// LOADING
	// -----------------------------------------------------------------------------------------

	/**
	 * Opens the result with the given settings, shows the current page (or all rows when the subfile
	 * asks for it), selects the stored row or the first one, and refreshes paging, title and
	 * toolbar.
	 */
	protected void reloadData(SubfileSettings settings) {
		SubfileDataInfo dataInfo = subfile.openResult(settings);
		SubfileData data = null;
		// With no result, data stays null and fillTable draws only the header.
		if (dataInfo != null && subfile.getResultSet() != null) {
			if (subfile.showAllRows()) {
				// All rows at once: the cursor size is the count, with no paging.
				data = subfile.selectEntities(subfile.getActualCursorSize());
			} else {
				data = subfile.selectEntities(subfile.getPaginator());
			}
		}
		fillTable(data);
		// fillTable removed the old row views, so the reference to the old row is dropped.
		selectedRow = null;
		if (selectedRowId != null) {
			// A stored id that is not on this page selects nothing, but selectRow(null) keeps the
			// id.
			selectRow(findRow(selectedRowId, false));
		} else if (selectFirstRowOnOpen()) {
			// findRow(null, true) gives the first shown row, or null on an empty page.
			selectRow(findRow(null, true));
		}
		refreshPaging();
		refreshTitle();
		refreshActionButtons();
	}

	public void refresh() {
		reloadData(subfile.getSubfileSettings());
	}

	/**
	 * After a change of filter or page the rows are new: the selection starts again.
	 */
	private void reloadFromFirstPage() {
		subfile.getPaginator().goToFirstPage();
		// The rows are new, so the old row id no longer applies.
		selectedRowId = null;
		refresh();
	}

	/**
	 * Search from Desktop's search view: rows with the text in any shown column; an empty text
	 * clears the search.
	 */
	public void filterTable(String text) {
		subfile.getSubfileSettings().setSearchFilter(createSearchFilter(text));
		reloadFromFirstPage();
	}

	private Expression createSearchFilter(String text) {
		// A null filter removes the search condition.
		if (StringUtil.isNullOrBlank(text)) {
			return null;
		}
		Expression filter = null;
		SubfileSettings settings = subfile.getSubfileSettings();
		for (int i = 0; i < settings.getVisibleCount(); i++) {
			ColumnInfo column = subfile.getSubfileInfo().getColumn(settings.getVisible(i));
			// only columns with a database column can be searched
			if (column == null || column.isCustom() || !column.isFiltrable()) {
				continue;
			}
			Expression condition = new BinExpression(new Reference(column.getId()), new Value(text.trim()), Operator.CONTAINS);
			// One CONTAINS term per searchable column, joined with OR: columns a, b, c give ((a OR
			// b) OR c). No searchable column gives null and clears the search.
			filter = filter == null ? condition : new BinExpression(filter, condition, Operator.OR);
		}
		return filter;
	}

	private void fillTable(SubfileData data) {
		TableLayout table = (TableLayout) findViewById(R.id.subfile_table);
		// Rebuilt from scratch: the header, a line, then each row followed by a line.
		table.removeAllViews();
		SubfileInfo info = subfile.getSubfileInfo();
		SubfileSettings settings = subfile.getSubfileSettings();
		List<String> columns = new ArrayList<String>();
		TableRow header = new TableRow(this);
		for (int i = 0; i < settings.getVisibleCount(); i++) {
			ColumnInfo column = info.getColumn(settings.getVisible(i));
			// A visible column that is not in the info is skipped. columns holds only the shown
			// ids, so the rows skip it too.
			if (column == null) {
				continue;
			}
			// Separators go only between cells, so header cells and row cells sit at the same
			// child positions.
			if (!columns.isEmpty()) {
				header.addView(UIUtil.createTableVerticelLine(this));
			}
			columns.add(column.getId());
			// the header label is the string named by the column's locId
			String title = column.getLocId() != null ? getString(ResourceUtil.getResId(column.getLocId(), this, R.string.class)) : column.getId();
			header.addView(UIUtil.createTableHeaderTextView(this, title));
		}
		table.addView(header);
		table.addView(UIUtil.createTableHorizontalLine(this));
		if (data == null) {
			return;
		}
		SubfileDataInfo dataInfo = subfile.getSubfileDataInfo();
		RowListener listener = new RowListener();
		for (int r = 0; r < data.getRowCount(); r++) {
			Row row = data.getRow(r);
			// DBDataStorage gives null for a row it could not read
			if (row == null) {
				continue;
			}
			EntityTableRow tableRow = new EntityTableRow(this, info, row);
			for (int c = 0; c < columns.size(); c++) {
				String colId = columns.get(c);
				if (c > 0) {
					tableRow.addView(UIUtil.createTableVerticelLine(this));
				}
				// A column missing from the result is shown as the formatted null.
				Object value = dataInfo.containsColumn(colId) ? row.getValue(dataInfo.getColumnIndex(colId)) : null;
				tableRow.addView(UIUtil.createTableTextView(this, subfile.getCustomColumnValue(row, colId, formats.format(value))));
			}
			// Every row starts unselected; reloadData paints the selected one afterwards.
			paintRow(tableRow, false);
			tableRow.setOnClickListener(listener);
			tableRow.setOnLongClickListener(listener);
			table.addView(tableRow);
			table.addView(UIUtil.createTableHorizontalLine(this));
		}
	}

	/**
	 * Cells carry the colours: the row's background (a drawable or colour) from getRowColor, or the
	 * selection colour, and the text colour from getRowTextColor.
	 */
	private void paintRow(EntityTableRow row, boolean selected) {
		int background = selected ? SELECTED_ROW_COLOR : subfile.getRowColor(row.getRow());
		// getRowTextColor must give a colour resource id, which is resolved here; getRowColor's id
		// is passed on as it is.
		int textColor = ContextCompat.getColor(this, subfile.getRowTextColor(row.getRow()));
		for (int i = 0; i < row.getChildCount(); i++) {
			// Only the TextView cells are painted; the separator views keep their look.
			if (row.getChildAt(i) instanceof TextView) {
				TextView cell = (TextView) row.getChildAt(i);
				cell.setBackgroundResource(background);
				cell.setTextColor(textColor);
			}
		}
	}

	private Serializable getRowId(Row row) {
		SubfileDataInfo dataInfo = subfile.getSubfileDataInfo();
		// A result without _id gives rows with no id, so a selection cannot be restored or passed
		// to a detail.
		if (!dataInfo.containsColumn(SubfileInfo.FIELD_ID)) {
			return null;
		}
		return (Serializable) row.getValue(dataInfo.getColumnIndex(SubfileInfo.FIELD_ID));
	}

	/**
	 * The shown row with the given id, or the first shown row.
	 */
	private EntityTableRow findRow(Serializable rowId, boolean first) {
		TableLayout table = (TableLayout) findViewById(R.id.subfile_table);
		for (int i = 0; i < table.getChildCount(); i++) {
			// The instanceof check skips the header and the lines. With first set, the first data
			// row is returned whatever its id.
			if (table.getChildAt(i) instanceof EntityTableRow) {
				EntityTableRow row = (EntityTableRow) table.getChildAt(i);
				if (first || Util.equalObjects(rowId, getRowId(row.getRow()))) {
					return row;
				}
			}
		}
		return null;
	}

	private void selectRow(EntityTableRow row) {
		if (selectedRow != null) {
			paintRow(selectedRow, false);
		}
		selectedRow = row;
		if (row != null) {
			// The id is taken from the row itself, so it changes only when a row is given.
			selectedRowId = getRowId(row.getRow());
			paintRow(row, true);
		}
	}

	/**
	 * A tap selects the row; a tap on the selected row or a long tap is a context selection, which
	 * FetchView answers by returning the row.
	 */
	protected void onRowSelected(TableRow row, boolean isCtxFetch) {
		selectRow((EntityTableRow) row);
		refreshActionButtons();
	}

	class RowListener implements View.OnClickListener, View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			// Compared before selectRow changes selectedRow, so tapping the row that is already
			// selected counts as a context selection.
			onRowSelected((TableRow) v, v == selectedRow);
		}

		@Override
		public boolean onLongClick(View v) {
			// true consumes the long tap, so no click follows it.
			onRowSelected((TableRow) v, true);
			return true;
		}
	}

	private void refreshTitle() {
		TextView titleView = (TextView) findViewById(R.id.subfile_title);
		String title = "";
		String titleLocId = subfile.getSubfileInfo().getTitleLocId();
		if (titleLocId != null) {
			title = getString(ResourceUtil.getResId(titleLocId, this, R.string.class));
		}
		// the subfile's own info, e.g. the active filter
		String info = subfile.getSubfileInfoActionBar();
		if (!StringUtil.isNullOrEmpty(info)) {
			title = title.length() == 0 ? info : title + AppConst.ACTION_BAR_SUBFILE_INFO_DELIMITER + info;
		}
		titleView.setText(title);
		titleView.setVisibility(title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	// -----------------------------------------------------------------------------------------
	// PAGING
	// -----------------------------------------------------------------------------------------

	private void initPaging() {
		Spinner pages = (Spinner) findViewById(R.id.subfile_page);
		pages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the spinner also reports the page set by refreshPaging
				if (position != subfile.getPaginator().getCurrentPageIndex() - 1) {
					subfile.getPaginator().goToPage(position);
					reloadPage();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner rowsPerPage = (Spinner) findViewById(R.id.subfile_rowsPerPage);
		rowsPerPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds Integers (see refreshPaging).
				int rows = (Integer) parent.getItemAtPosition(position);
				// The count is static, shared by every list. An equal value is only the selection
				// set by refreshPaging.
				if (rows != Paginator.getRowsPerPage()) {
					subfile.getPaginator().setRowsPerPage(rows);
					refresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void refreshPaging() {
		Paginator paginator = subfile.getPaginator();
		// With all rows shown, the whole paging bar is hidden.
		findViewById(R.id.subfile_paging).setVisibility(subfile.showAllRows() ? View.GONE : View.VISIBLE);
		// One page: the arrows and the page list are hidden, but the rows-per-page spinner stays.
		int pagesVisibility = paginator.isRequired() ? View.VISIBLE : View.GONE;
		findViewById(R.id.subfile_previous).setVisibility(pagesVisibility);
		findViewById(R.id.subfile_next).setVisibility(pagesVisibility);
		Spinner pages = (Spinner) findViewById(R.id.subfile_page);
		pages.setVisibility(pagesVisibility);
		// A new adapter on each reload, because the page count follows the result.
		pages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paginator.getPageList()));
		pages.setSelection(paginator.getCurrentPageIndex() - 1);
		// the setting ROW_NUM_SHOW may hold a count that the spinner list does not offer
		List<Integer> counts = new ArrayList<Integer>(Paginator.getSpinnerList());
		if (!counts.contains(Paginator.getRowsPerPage())) {
			counts.add(Paginator.getRowsPerPage());
		}
		Spinner rowsPerPage = (Spinner) findViewById(R.id.subfile_rowsPerPage);
		rowsPerPage.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, counts));
		// counts always holds the current count, so indexOf never gives -1.
		rowsPerPage.setSelection(counts.indexOf(Paginator.getRowsPerPage()));
	}

	private void reloadPage() {
		// A new page: the old selection is not on it.
		selectedRowId = null;
		refresh();
	}

	public void onNextPage(View widget) {
		subfile.getPaginator().next();
		reloadPage();
	}

	public void onPreviousPage(View widget) {
		subfile.getPaginator().previous();
		reloadPage();
	}

	// -----------------------------------------------------------------------------------------
	// TOOLBAR
	// -----------------------------------------------------------------------------------------

	private void initToolbar() {
		LinearLayout toolbar = (LinearLayout) findViewById(R.id.subfile_toolbar);
		SubfileInfo info = subfile.getSubfileInfo();
		for (int i = 0; i < info.getToolbarComponentsCount(); i++) {
			// Toolbar components are tied to their action by actionId.
			ActionInfo actionInfo = info.getAction(info.getToolbarComponent(i).getActionId());
			View component = ComponentFactory.createSubfileComponent(this, this, actionInfo, info.getToolbarComponent(i));
			// no component for a toolbar item the factory can't build
			if (component != null) {
				toolbar.addView(component);
			}
		}
	}

	public void refreshActionButtons() {
		refreshActionButtons(null);
	}

	/**
	 * Shows the toolbar components whose action the subfile allows for the selected row; the
	 * parameter is the parent row id of a bound list.
	 */
	public void refreshActionButtons(Object parameter) {
		LinearLayout toolbar = (LinearLayout) findViewById(R.id.subfile_toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View component = toolbar.getChildAt(i);
			// Every toolbar child must carry its ActionInfo as its tag, or this fails.
			ActionInfo actionInfo = (ActionInfo) component.getTag();
			// The parameter is passed on as it is; the no-argument form passes null.
			boolean visible = subfile.isActionVisibled(actionInfo.getId(), getSelectedRowId(), parameter);
			component.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Toolbar components without a handler of their own: toggles send their state, spinners the
	 * selected SpinItem, other buttons TRUE, to Subfile.propertyChanged; then the rows are reloaded.
	 */
	public void handleCustomAction(View widget) {
		ActionInfo actionInfo = (ActionInfo) widget.getTag();
		String actionId = actionInfo.getId();
		// A changed filter goes back to the first page; anything else reloads the current page.
		boolean filterChanged = true;
		Object newValue;
		if (widget instanceof ComponentFactory.ToolbarToogleImageButton) {
			newValue = ((ComponentFactory.ToolbarToogleImageButton) widget).isChecked();
		} else if (widget instanceof CompoundButton) {
			newValue = ((CompoundButton) widget).isChecked();
		} else if (widget instanceof Spinner) {
			newValue = ((Spinner) widget).getSelectedItem();
			// the first call is the spinner's initial (default) item: it keeps the page
			filterChanged = actionValues.containsKey(actionId);
		} else {
			newValue = Boolean.TRUE;
			// A plain button changes no filter, so the page is kept.
			filterChanged = false;
		}
		Object oldValue = actionValues.get(actionId);
		// A SpinItem is stored as its value, but the event carries the SpinItem itself; the old
		// value is always the stored form.
		actionValues.put(actionId, newValue instanceof SpinItem ? ((SpinItem) newValue).getValue() : newValue);
		// Runs before the reload, so the rows use the subfile's new state.
		subfile.propertyChanged(new PropertyChangeEvent(this, actionId, oldValue, newValue));
		if (filterChanged) {
			reloadFromFirstPage();
		} else {
			refresh();
		}
	}

	/**
	 * Action of type detail: the form named by the action's parameter "detail" (else the list's
	 * detail), opened with the action id as its init action on the selected row.
	 */
	public void handleDetailAction(View widget) {
		ActionInfo actionInfo = (ActionInfo) widget.getTag();
		String detailId = actionInfo.getParameter("detail");
		if (detailId == null) {
			detailId = subfile.getSubfileInfo().getDetailLayout();
		}
		// The row id is sent as it is; it may be null if no row is selected.
		startActivityForResult(createDetailIntent(detailId, actionInfo.getId(), selectedRowId), REQUEST_DETAIL);
	}

	/**
	 * Action of type activity: starts the activity class named by the action's parameter "activity"
	 * with the action id; its result (actionId, actionResult) becomes the subfile's activity filter.
	 */
	public void handleActivityAction(View widget) {
		ActionInfo actionInfo = (ActionInfo) widget.getTag();
		try {
			Intent intent = new Intent(this, Class.forName(actionInfo.getParameter("activity")));
			intent.putExtra("actionId", actionInfo.getId());
			startActivityForResult(intent, REQUEST_ACTIVITY_ACTION);
		} catch (ClassNotFoundException e) {
			// An unknown class is only logged, and nothing is started.
			Util.logException(this, e);
		}
	}

	public void onSettings(View widget) {
		Intent intent = new Intent(this, SubfileSettingsView.class);
		intent.putExtra("subfileSettings", subfile.getSubfileSettings());
		startActivityForResult(intent, REQUEST_SETTINGS);
	}

	public void onFilter(View widget) {
		Intent intent = new Intent(this, FilterView.class);
		intent.putExtra("subfileSettings", subfile.getSubfileSettings());
		// The result comes back in onActivityResult as REQUEST_FILTER, which resets the page and
		// the selection.
		startActivityForResult(intent, REQUEST_FILTER);
	}

	/**
	 * $sync (delivery notes): sends the selected note with its photos and signatures to the server
	 * now, then shows its new state.
	 */
	public void onSync(View widget) {
		if (!isRowSelected()) {
			return;
		}
		SyncManager syncManager = SyncManager.getInstance(this);
		// Clears earlier marks, so only these two modules run, and only for this one id.
		syncManager.clearModulesForSync();
		List<Long> ids = new ArrayList<Long>();
		// The row id must be numeric text, or Long.valueOf throws.
		ids.add(Long.valueOf(selectedRowId.toString()));
		syncManager.setIdsToSync(ids);
		syncManager.markModuleForSync(SyncModuleEdelLodlToESO.MODULE_ID);
		syncManager.markModuleForSync(SyncModuleImagesEDEL2ESOLODL.MODULE_ID);
		syncManager.syncModules(true);
		// Reloaded so the row shows its new state.
		refresh();
	}

	/**
	 * camera: a photo of the selected row by the camera app; StartActivityForResult stores it in
	 * CRM_IMAGES (IDTZAV = the action's parameter "idtzav", else this list's id; IDP = the row id).
	 */
	public void camera(View widget) {
		if (!isRowSelected()) {
			return;
		}
		// The action's tag must be an ActionInfo.
		String idtzav = ((ActionInfo) widget.getTag()).getParameter("idtzav");
		if (idtzav == null) {
			idtzav = subfile.getId();
		}
		try {
			File file = createImageFile(idtzav, ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			Intent intent = new Intent(this, StartActivityForResult.class);
			intent.putExtra(StartActivityForResult.OPRADOK_INTENT, camera);
			intent.putExtra(StartActivityForResult.PATH_INTENT, file.getAbsolutePath());
			intent.putExtra(StartActivityForResult.IDTZAV_INTENT, idtzav);
			// Sent as a Long, so the row id must be numeric.
			intent.putExtra(StartActivityForResult.IDP_INTENT, Long.valueOf(selectedRowId.toString()));
			startActivityForResult(intent, StartActivityForResult.REQUEST_CODE_CAMERA);
		} catch (IOException e) {
			MessageDialog.show(this, e);
		}
	}

	// -----------------------------------------------------------------------------------------
	// RECORDS
	// -----------------------------------------------------------------------------------------

	public void onInsert(View widget) {
		insert();
	}

	public void onUpdate(View widget) {
		update();
	}

	public void onShow(View widget) {
		show();
	}

	public void onDelete(View widget) {
		delete();
	}

	protected void insert() {
		// No row id. initValues presets the parent's bound values in the new record.
		startActivityForResult(createDetailIntent(subfile.getSubfileInfo().getDetailLayout(), "$insert", null), REQUEST_DETAIL);
	}

	protected void update() {
		if (isRowSelected()) {
			startActivityForResult(createDetailIntent(subfile.getSubfileInfo().getDetailLayout(), "$update", selectedRowId), REQUEST_DETAIL);
		}
	}

	protected void show() {
		if (isRowSelected()) {
			startActivityForResult(createDetailIntent(subfile.getSubfileInfo().getDetailLayout(), "$show", selectedRowId), REQUEST_DETAIL);
		}
	}

	/**
	 * After a confirmation the detail deletes the row at once (DetailBase.init), with the order
	 * items of an order (deletePo).
	 */
	protected void delete() {
		if (!isRowSelected()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.subfile_confirmDelete);
		builder.setTitle(R.string.error_typeWarning);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The selected id is read when Yes is pressed.
				Intent intent = createDetailIntent(subfile.getSubfileInfo().getDetailLayout(), "$delete", selectedRowId);
				// The detail also deletes the order items.
				intent.putExtra("deletePo", true);
				startActivityForResult(intent, REQUEST_DETAIL);
				// the row is gone once the detail returns
				selectedRowId = null;
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}

	private boolean isRowSelected() {
		if (selectedRowId == null) {
			Toast.makeText(this, R.string.no_row_selected, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private Intent createDetailIntent(String detailId, String actionId, Serializable rowId) {
		Intent intent = new Intent(this, DetailView.class);
		intent.putExtra("detailId", detailId);
		intent.putExtra("subfileInfo", subfile.getSubfileInfo());
		intent.putExtra("subfileId", subfile.getId());
		intent.putExtra("actionId", actionId);
		// Sent as text; null for a new record.
		intent.putExtra("id", rowId == null ? null : rowId.toString());
		// e.g. {idobj: order id} of a bound list, preset in a new record
		intent.putExtra("initValues", subfile.getParentBoundValues());
		intent.putExtra("desktop", getDesktop());
		intent.putExtra("parentSubfile", this);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled detail or one that returned no data changes nothing and reloads nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (REQUEST_DETAIL == requestCode) {
			@SuppressWarnings("unchecked")
			List<SubfileHandler> handlers = (List<SubfileHandler>) data.getSerializableExtra("subfileHandlers");
			if (handlers != null) {
				// busy covers the whole run, so a handler that shows a message can bring the
				// dialog back only while handlers remain.
				busy = true;
				setProgressDialogVisible(true);
				try {
					processHandlers(handlers);
				} finally {
					// finally clears the flag and hides the dialog even when a handler throws.
					busy = false;
					setProgressDialogVisible(false);
				}
			}
			// CloseAndReOpenDTH: the same action again, e.g. the next order line
			if (data.getBooleanExtra("actionRepeat", false)) {
				// Reloaded before the next detail opens, so the list shows the record just saved.
				refresh();
				// Uses the detailId, actionId and id that the detail returned, not this list's
				// selection.
				startActivityForResult(createDetailIntent(data.getStringExtra("detailId"), data.getStringExtra("actionId"),
						data.getStringExtra("id")), REQUEST_DETAIL);
			}
		} else if (REQUEST_SETTINGS == requestCode) {
			// Only the settings change: the page and the selection are kept.
			reloadData((SubfileSettings) data.getSerializableExtra("subfileSettings"));
		} else if (REQUEST_FILTER == requestCode) {
			// A new filter resets the page and the selection, unlike the settings result.
			subfile.getPaginator().goToFirstPage();
			selectedRowId = null;
			reloadData((SubfileSettings) data.getSerializableExtra("subfileSettings"));
		} else if (REQUEST_BAR_CODE == requestCode) {
			// the list's bar code filter, which the toolbar's other filters clear
			subfile.setCustomFilter(Subkprod_basic.FILTER_BAR_CODE, createSearchFilter(data.getStringExtra("SCAN_RESULT")));
			reloadFromFirstPage();
		} else if (REQUEST_ACTIVITY_ACTION == requestCode) {
			subfile.setActionActivityFilter(data.getStringExtra("actionId"), data.getStringExtra("actionResult"));
			reloadFromFirstPage();
		} else if (StartActivityForResult.REQUEST_CODE_CAMERA == requestCode) {
			// Reloaded after a photo is taken, so the row shows its new state.
			refresh();
		}
	}

	// -----------------------------------------------------------------------------------------
	// ORDER OPERATIONS
	// -----------------------------------------------------------------------------------------

	/**
	 * $opradok (orders): an operation of util.Opradok on the selected order, chosen from a list whose
	 * values are the names of the Opradok methods.
	 */
	public void onOpradok(View widget) {
		if (!isRowSelected()) {
			return;
		}
		// opradok_values and opradok_labels must be in the same order: the index of the label
		// tapped picks the method name.
		final String[] operations = getResources().getStringArray(R.array.opradok_values);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.opradok_title);
		builder.setItems(R.array.opradok_labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sent as a message rather than called, so the operation runs from the main looper
				// after the dialog's click.
				Message msg = opradokHandler.obtainMessage();
				msg.arg1 = Opradok.OPRADOK_ACTION_START;
				msg.obj = operations[which];
				opradokHandler.sendMessage(msg);
			}
		});
		builder.show();
	}

	/**
	 * Opradok's commands send here what they need of the screen: an Intent to start or a dialog
	 * (AlertDialog.Builder) to show.
	 */
	private transient Handler subfileHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Intent) {
				try {
					startActivity((Intent) msg.obj);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(SubfileView.this, R.string.activityNotFoundException, Toast.LENGTH_LONG).show();
				}
			} else if (msg.obj instanceof AlertDialog.Builder) {
				((AlertDialog.Builder) msg.obj).show();
			}
		}
	};

	/**
	 * Runs an operation on the selected order (arg1 OPRADOK_ACTION_START, obj the name of the
	 * Opradok method), then shows the message it returns and the rows in their new state
	 * (OPRADOK_ACTION_FINISH).
	 */
	private transient Handler opradokHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == Opradok.OPRADOK_ACTION_START) {
				// Uses selectedRowId as it is when the message runs.
				Opradok opradok = new Opradok(SubfileView.this, subfileHandler, opradokHandler, selectedRowId);
				Message finish = obtainMessage();
				finish.arg1 = Opradok.OPRADOK_ACTION_FINISH;
				try {
					// A public method with no parameters, found by name. A missing method or a
					// failure is logged, and finish carries null.
					finish.obj = Opradok.class.getMethod((String) msg.obj).invoke(opradok);
				} catch (Exception e) {
					Util.logException(SubfileView.this, e);
				}
				// FINISH is sent even after a failure, so the list is always reloaded.
				sendMessage(finish);
			} else if (msg.arg1 == Opradok.OPRADOK_ACTION_FINISH) {
				if (msg.obj != null) {
					// A result must be a String; null shows no message.
					MessageDialog.show(SubfileView.this, (String) msg.obj, MessageDialog.MessageDialogType.INFO);
				}
				refresh();
			}
		}
	};

	// -----------------------------------------------------------------------------------------
	// HANDLERS
	// -----------------------------------------------------------------------------------------

	/**
	 * The progress dialog is shown while the handlers returned by a detail run; a handler showing a
	 * message hides it and asks for it again when the message closes, which shows it only if the
	 * handlers still run.
	 */
	public void setProgressDialogVisible(boolean visible) {
		// Shown only while busy, so a late call after the handlers have finished does nothing.
		if (visible && busy) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.subfile_loading));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		} else if (progressDialog != null) {
			// Hiding keeps the instance, so the dialog is reused next time.
			progressDialog.dismiss();
		}
	}

	private void processHandlers(List<SubfileHandler> handlers) {
		if (handlers == null) {
			return;
		}
		// Iterates over a copy, so a handler that changes the list does not break the loop.
		for (SubfileHandler handler : new ArrayList<SubfileHandler>(handlers)) {
			handler.handle(this);
		}
	}

	/**
	 * An action of type "subfile" names a list bound to this one: parameter subfileId (the list) and
	 * subfileBindId (its column holding this list's row id), locId and iconId for its tab. In a
	 * desktop each is opened once as a BoundSubfileView tab that follows the selected row through a
	 * ParentDataSource; this list's tab stays selected.
	 */
	private void openBoundSubfiles() {
		Desktop desktop = getDesktop();
		if (desktop == null || boundSubfilesOpened) {
			return;
		}
		// Set before the loop, so the tabs are not opened again on the next resume, even after a
		// failure.
		boundSubfilesOpened = true;
		SubfileInfo info = subfile.getSubfileInfo();
		boolean opened = false;
		for (int i = 0; i < info.getActionCount(); i++) {
			ActionInfo actionInfo = info.getAction(i);
			String boundId = actionInfo.getParameter("subfileId");
			// An action whose bound list already has a tab is skipped, so no tab is added twice.
			if (!TYPE_SUBFILE.equals(actionInfo.getActionType()) || desktop.getTabIndex(boundId) >= 0) {
				continue;
			}
			SubfileOpen open = new SubfileOpen(boundId);
			open.setTitle(actionInfo.getLocId());
			open.setIcon(actionInfo.getIconId());
			// Holds this view, so the bound list reads the current selection live.
			open.setInitProperty("parentDataSource", new ParentDataSource(this));
			open.setInitProperty("subfileBindId", actionInfo.getParameter("subfileBindId"));
			desktop.openBoundSubfile(open);
			opened = true;
		}
		if (opened) {
			// Opening tabs can change the selected tab, so this list's tab is selected again.
			desktop.setTabSelected(subfile.getId());
		}
	}
}
