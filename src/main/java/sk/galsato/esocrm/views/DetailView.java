/*
 * Android activity that edits one record in a form: it picks a Detail implementation and a layout
 * from intent extras, and moves field values between the form's views and a DataTransfer keyed by
 * each view's resource name. Startup builds a transfer from the inflated views, adds intent
 * values, passes it to Detail.init and writes the result back to the views. Later actions go
 * through the inner DetailHandler, which calls Detail.submit, runs any DTHandler callbacks the
 * result carries and records it as lastSubmittedDt. Close, clear, document and interest-point
 * events start from initDt, the init result. Fetch lookups open FetchView and copy the chosen row
 * into mapped fields, and tabbed layouts are built from the layout XML with a LocalActivityManager
 * that follows this activity's lifecycle.
 */
package sk.galsato.esocrm.views;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sk.galsato.esocrm.Desktop;
import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.adapters.SpinAdapter;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.DetailInfo;
import sk.galsato.esocrm.detail.FetchOpen;
import sk.galsato.esocrm.detail.SourceInfo;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.comps.EsoData;
import sk.galsato.esocrm.detail.handlers.DTHandler;
import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.subfile.SubfileOpen;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.FetchException;
import sk.galsato.esocrm.util.Formats;
import sk.galsato.esocrm.util.ParserUtil;
import sk.galsato.esocrm.util.RequiredException;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.WrongValueException;
import sk.galsato.esocrm.util.ui.UIUtil;

public class DetailView extends EsoCRMActivity {

	private static final String DETKPROD = "detkprod";
	private static final String DETSTRET = "detkstret";
	private static final String TABCONTENT = "tabcontent";
	
	private int rowsPerPage = 50;
	/**
	 * Both fetch request codes are handled in onActivityResult; the fields-resource-id code tells
	 * fetchResultReceived that fetch field names may be raw numeric view ids.
	 */
	private final static int REQUEST_FETCH = 2;
	private final static int REQUEST_FETCH_FIELDS_RESOURCEID = 5;
	private final static int REQUEST_BAR_CODE = 4;

	/**
	 * Replaced only when a submit finishes without an exception; submit, refresh and tab events
	 * start from a copy of it.
	 */
	private DataTransfer lastSubmittedDt;
	private DetailHandler detailHandler;
	private Detail detail;
	private EditText dateView;
	/**
	 * Set to true by the dialog's cancel and remove buttons and back to false by its OK button;
	 * while true, mDateSetListener does not write to dateView.
	 */
	boolean cancelDatePicker;
	private static int DATE_DIALOG_ID = 101;
	/**
	 * Transfer returned by init; $cancel, $clear, $cancelDoc, $signDoc, fetch results and interest
	 * points all start from a copy, so those events see the init field set and not
	 * lastSubmittedDt.
	 */
	private DataTransfer initDt;
	/**
	 * Hosts the activities used as tab content; each lifecycle callback of this activity forwards
	 * to it.
	 */
	private LocalActivityManager mlam;
	private Formats formats;
	private String initActionId;
	private SubfileView parentSubfile;
	private ViewGroup detailViewGroup;
	/**
	 * Set by submitInternal and read right after onSubmit in onOptionsItemSelected.
	 */
	private boolean submitSucceeded;
	
	/**
	 * Lets code that holds this activity, such as the DTHandler instances passed it in
	 * processHandlers, fire a named event through the same path as a submit.
	 */
	public void processDetailHandlerEvent(String actionId, DataTransfer dt) {
		detailHandler.processEvent(actionId, dt);
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formats = GlobalSettings.getFormats();
		// The manager must get the create call before any tab activity starts in initTabs.
		mlam = new LocalActivityManager(this, false);
		mlam.dispatchCreate(savedInstanceState);
		String detailId = getIntent().getStringExtra("detailId");
		detailHandler = new DetailHandler(this);
		// The Detail is created before the layout is chosen, because with no detailId extra the
		// layout name comes from its subfile info.
		detail = createDetail();
		if (detailId == null) {
			detailId = detail.getSubfileInfo().getDetailLayout();
		} 
		initActionId = getIntent().getStringExtra("actionId");
		parentSubfile = (SubfileView) getIntent().getSerializableExtra("parentSubfile");
		// Because inflate is given a non-null root, it returns that root, so detailViewGroup
		// becomes the view tree that createDtFromView later walks.
		int resourceID = ResourceUtil.getResId(detailId, this, R.layout.class);
		LayoutInflater inflater = LayoutInflater.from(this);
		detailViewGroup = new LinearLayout(this);
		View v = inflater.inflate(resourceID, detailViewGroup);
		setContentView(v);
		String id = getIntent().getStringExtra("id");
		String subfileid = getIntent().getStringExtra("subfileId");
		// Runs after setContentView because the tab check looks up the tabhost in the inflated
		// content.
		initInterface(savedInstanceState);
		@SuppressWarnings("unchecked")
		Map<String, Serializable> mapParams = (Map<String, Serializable>) getIntent().getSerializableExtra("initValues");
		// Runs after the layout is in place, because the initial transfer is read from the views.
		onInit(initActionId, subfileid, id, mapParams);
		
		// Last step, so the action bar title is taken from det_info after init has written the
		// values.
		initActionBar();
	}
	
	/**
	 * 
	 * @param initActionId  initActionId from subfile
	 * @param subfileid
	 * @param id
	 * @param values  initial values put into the data transfer
	 */
	private void onInit(String initActionId, String subfileid, String id, Map<String, Serializable> values) {
		// Field names come from the views' resource names and values from whatever the layout
		// holds before init.
		initDt = createDtFromView();
		initDt.setInitActionId(initActionId);
		boolean parameter = getIntent().getBooleanExtra("deletePo", false); 
		initDt.setObjValue("deletePo", parameter);
		initDt.setId(id);
		SourceInfo info = new SourceInfo();
		info.setRecordId(id);
		initDt.setSourceInfo(info);
		// Splits an action spec off the id before init, so init and later events see only the base
		// action id.
		initDt = handleActionSpec(initDt, initActionId);
		initActionId = initDt.getInitActionId();
		// Intent initValues are applied after the view values and overwrite them for the same
		// name.
		setValues(initDt, values);
		try {
			// Set before init so that, if init throws, submit and refresh still have a transfer to
			// copy.
			lastSubmittedDt = initDt;
			DataTransfer dt2 = this.detail.init(initActionId, initDt);
			initDt = dt2;
			lastSubmittedDt = dt2;
			if (initDt != null && initDt.getDTHList() != null && !initDt.getDTHList().isEmpty()) {
				detailHandler.processHandlers(initDt, initDt.getDTHList());
			}
		} catch (Exception e) {
			handleException(e);
			// On failure, handlers already attached to the pre-init transfer still run.
			if (initDt != null && initDt.getDTHList() != null && !initDt.getDTHList().isEmpty()) {
				detailHandler.processHandlers(initDt, initDt.getDTHList());
			}
			Util.logException(this, e);
		}
		// Runs on success and failure alike; after a failure it writes the pre-init transfer back
		// to the views.
		setValuesFromDt(initDt);		
	}

	private DataTransfer handleActionSpec(DataTransfer dt, String initActionId) {
		// Example: "edit_new" gives the action id "edit" plus an action_spec item "new"; with
		// "a_b_c" only "a" and "b" are used. An id with no underscore passes through unchanged.
		if (initActionId.contains("_")) {
			String actionSpec[] = initActionId.split("_");
			initActionId = actionSpec[0];
			DefaultEsoData actionSpecData = new DefaultEsoData();
			actionSpecData.setName("action_spec");
			actionSpecData.setObjValue(actionSpec[1]);
			dt.setItem(actionSpecData);
		} 
		dt.setInitActionId(initActionId);
		setInitActionId(initActionId);
		return dt;
	}

	public void onSubmit(View v) {
		//initiate Interest Point Event if its registered and value chaged
		View viewFocus = getCurrentFocus();
		// The focused field has not lost focus yet, so its focus listener has not fired its
		// interest-point event; it is fired here when the field's value differs from the last
		// submitted one.
		if (viewFocus != null) {
			String id = ResourceUtil.getResStringId(viewFocus.getId(), false);
			if (id != null) {
				EsoData data = lastSubmittedDt.getItem(id);
				if (data != null) {
					Object value = null;
					try {
						value = readValue(id);
					} catch (DBException e) {
						//ignore we check compatibility with old value
					}
					// A value that fails to parse reads as null, so it counts as changed unless
					// the stored value is null too.
					if (data.getIP() != null && !Util.equalObjects(value, data.getObjValue())) {
						detailHandler.processIP(id);
					}				
				}
			}
		}
		
		submitInternal(v);
	}

	private void submitInternal(View v) {
		String actionId = initActionId;
		submitSucceeded = false;
		try {
			DataTransfer dt = null;
			// Works on a copy so that a failed submit leaves lastSubmittedDt as it was.
			dt = lastSubmittedDt.copy();
			dt = readDtFromView(dt);
			DataTransfer before = lastSubmittedDt;
			detailHandler.processEvent(actionId, dt);
			// processEvent replaces lastSubmittedDt only when submit does not throw, so a change
			// of reference means success.
			submitSucceeded = lastSubmittedDt != before;
		} catch (DBException e) {
			handleException(e);
		}
	}	
	
	public boolean isLocalVoiceInteractionSupported() {
		return super.isLocalVoiceInteractionSupported();
	};
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.detail_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Finishes directly, without sending the $cancel event that close uses.
		case android.R.id.home:
			finish();
			break;
		case R.id.action_submit:
			// A successful submit is followed by the cancel event, so saving from the action bar
			// also closes the detail through the handler.
			onSubmit(null);
			if (submitSucceeded) {
				close(null);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mlam.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mlam.dispatchResume();
		if (lastSubmittedDt != null) {
			// Each resume, including the first after onCreate, resubmits the last transfer as
			// "$refresh" so the Detail can update the data.
			detailHandler.processEvent("$refresh", lastSubmittedDt.copy());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mlam.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Detail is destroyed before the tab host's activities are.
		detail.destroy();
		mlam.dispatchDestroy(isFinishing());
	}


	public void onFetch(View v) {
		// The clicked view's resource name is the key of the fetch definition; views without a
		// resource name do nothing.
		String id = ResourceUtil.getResStringId(v.getId(), false);
		if (id != null) {
			fetch(id);			
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes carry the same extras; a null Intent, as when the fetch screen is left
		// without a choice, is ignored.
		if (REQUEST_FETCH == requestCode || REQUEST_FETCH_FIELDS_RESOURCEID == requestCode) {
			if (data != null) {
				FetchOpen fetchOpen = (FetchOpen) data.getSerializableExtra("fetchOpen");
				Row row = (Row) data.getSerializableExtra("fetchRow");
				SubfileDataInfo sdInfo = (SubfileDataInfo) data.getSerializableExtra("fetchSDI");
				fetchResultReceived(fetchOpen, sdInfo, row, REQUEST_FETCH_FIELDS_RESOURCEID == requestCode);
			}
		}
	}

	private void fetch(String id) {
		// Nothing happens when the subfile has no detail info or no fetch for this field.
		DetailInfo dinfo = this.detail.getSubfileInfo().getDetail();		
		if (dinfo != null) {
			FetchOpen open = dinfo.getFetch(id);
			if (open != null) {
				startFetch(open);			
			}
		}
	}

	public void startFetch(FetchOpen open) {
		startFetch(open, false);
	}
	
	public void startFetch(FetchOpen open, boolean selectField) {
		Intent fetchIntent = new Intent(this, FetchView.class);
		fetchIntent.putExtra("subfileId", open.getSubfileId());
		//test if is filled field to put it to userFilter
		List<String> fFields =  Arrays.asList(open.getFetchField().split(","));
		for (String fetchField : fFields) {
			String fMappedFName = null;			
			Object value = null;
			if (fetchField != null) {
				fMappedFName = open.getFields().get(fetchField);
				if (fMappedFName != null) {
					try {
						value = readValue(fetchField);
					} catch (DBException e) {
						//ignore Wrong value exception; value stays null
					}
				}
			}
			if (value != null && fMappedFName != null) {
				BinExpression filter = new BinExpression(new Reference(fMappedFName), new Value(value.toString()), Operator.CONTAINS);
				// All filters use the same extra key, so when several fields have values only the
				// last one is sent.
				fetchIntent.putExtra("userFilter", filter);
			}
		}
		if (open.getSelectionExpression() != null) {
			fetchIntent.putExtra("selectionFilter", open.getSelectionExpression());
		}
		fetchIntent.putExtra("fetchOpen", open);
		// The fields map goes from detail field name to fetch column name; its column names are
		// the columns FetchView must supply.
		Set<String> names = open.getFields().keySet();
		List columns = new ArrayList<String>();
		for (String name : names) {
			columns.add(open.getFields().get(name));
		}
		fetchIntent.putExtra("requiredColumns", (ArrayList<String>) columns);
		
		if (selectField) {
			startActivityForResult(fetchIntent, REQUEST_FETCH_FIELDS_RESOURCEID);
		} else {
			startActivityForResult(fetchIntent, REQUEST_FETCH);
		}
	}
	
	/**
	 * For each mapped field, the column value of the chosen row is written into the detail view,
	 * then the fetch's name is fired as an event with values read from the views.
	 */
	private void fetchResultReceived(FetchOpen fetchOpen, SubfileDataInfo sdInfo, Row selectedRow, boolean selectField) {
		if (fetchOpen != null) {
			Set<String> fieldNames = fetchOpen.getFields().keySet();
			for (String fname : fieldNames) {
				String columnName = fetchOpen.getFields().get(fname);
				// Columns are located by name in the returned data info, so the row's column order
				// does not matter.
				int index = sdInfo.getColumnIndex(columnName);
				Object o = selectedRow.getValue(index);
				writeValue(fname, o, selectField);
			}
			try {
				// Starts from initDt, so only fields present at init are read back from the views.
				DataTransfer dt = readDtFromView(initDt.copy());
				detailHandler.processEvent(fetchOpen.getName(), dt);
			} catch (DBException e) {
				handleException(e);
			}
		}
	}

	private HashMap<String, String> createFetchComponentMapping(String fetchField) {
		HashMap<String, String> mapping = new HashMap<String, String>();
		mapping.put("kprod", "kprod");
		return mapping;
	}

	
	public void close(View v) {
		// These four actions differ only in the event name; each sends a copy of initDt, not the
		// current view values.
		DataTransfer dt2 = initDt.copy();
		detailHandler.processEvent("$cancel", dt2);
	}

	public void clear(View v) {
		DataTransfer dt2 = initDt.copy();
		detailHandler.processEvent("$clear", dt2);
	}

	public void cancelDoc(View v) {		
		DataTransfer dt2 = initDt.copy();
		detailHandler.processEvent("$cancelDoc", dt2);		
	}

	public void signDoc(View v) {
		DataTransfer dt2 = initDt.copy();
		detailHandler.processEvent("$signDoc", dt2);		
	}
	
	private void writeValue(View view, Object value) {
		// CheckBox is a TextView subclass, so it must be tested first; "Y" checks it and any other
		// value, null included, unchecks it.
		if (view instanceof CheckBox) {
			((CheckBox) view).setChecked("Y".equals(value));
		} else if (view instanceof TextView) {
			String v = transformObjectToString(value);
			((TextView) view).setText(v);
		} else if (view instanceof Spinner) {
			Spinner sp = (Spinner) view;
			SpinnerAdapter adapter = sp.getAdapter();
			if (adapter instanceof SpinAdapter) {
				// Looks up the position by value with a SpinItem that has a null label; this
				// depends on SpinItem equality ignoring the label.
				int position = ((SpinAdapter) adapter).getPosition(new SpinItem(null, value));
				sp.setSelection(position);			
			} else if (adapter instanceof ArrayAdapter) {
				// For a plain ArrayAdapter the value must be a CharSequence; a value that is not
				// found gives position -1.
				int position = ((ArrayAdapter) adapter).getPosition((CharSequence) value);
				sp.setSelection(position);			
			}
		}
	}
	

	private void writeValue(String id, Object value, boolean selectField) {
		// With selectField set, a purely numeric name is taken as the view id itself, as fetch
		// mappings can name views by id.
		int resid = ResourceUtil.getResId(id, detail.getSubfileInfo().getId(), R.class);
		if (selectField && StringUtil.isDigitString(id)) {
			resid = Integer.valueOf(id);
		}
		if (resid >=0) {
			View view = findViewById(resid);
			if (view != null) {
				writeValue(view, value);				
			}
		}
	}

	private Object readValue(View view, String className) throws ParseException {
		Object result = null;
		if (view instanceof CheckBox) {
			// Check boxes read as "Y" or "N", the same values writeValue(View, Object) accepts.
			result = ((CheckBox) view).isChecked()?"Y":"N";
		} else if (view instanceof TextView) {
			TextView tview = ((TextView) view);
			CharSequence text = tview.getText();
			// Empty text is passed to Formats.parse as null, not as an empty string.
			String ctext = text == null || text.length() == 0?null:text.toString();
			result = formats.parse(ctext, className);
		} else if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			Object item = spinner.getSelectedItem();
			// With no selection, the adapter's first item stands in, so a non-empty spinner never
			// reads as null.
			if (item == null) {
				SpinnerAdapter adapter = spinner.getAdapter();
				if (adapter != null && adapter.getCount() > 0) {
					item = adapter.getItem(0);
				}
			}
			if (item != null) {
				result = formats.parse(item.toString(), className); 
			} else {
				result = item;
			}
		}
		return result;
	}

	private Object readValue(String id) throws DBException {
		Object result = null;
		// The column's class name from the subfile info tells Formats.parse what type to produce;
		// without a column entry it gets null.
		int resid = ResourceUtil.getResId(id, detail.getSubfileInfo().getId(), R.class);
		if (resid >= 0) {
			View view = findViewById(resid);
			if (view != null) {
				String className = null;
				ColumnInfo cInfo = detail.getSubfileInfo().getColumn(id);
				if (cInfo != null) {
					className = cInfo.getClassName();
				}
				try {
					result = readValue(view, className);
				} catch (ParseException e) {
					// A parse failure is turned into WrongValueException with the field name,
					// which handleException uses to focus the field or start its fetch.
					throw new WrongValueException("Wrong format", id);
				}
			}
		} else {
			// Names without a resource but made only of digits are read from the view with that
			// numeric id, with no type class.
			if (StringUtil.isDigitString(id)) {
				try {
					result = readValue(findViewById(Integer.parseInt(id)), null);
				} catch (ParseException e) {
					throw new WrongValueException("Wrong format", id + "");
				}
			}
		}
		return result;
	}

	private String transformObjectToString(Object value) {
		// Strings and null pass through unchanged; a Date is first turned into text with the date
		// format, then given to Formats.format.
		if (value == null || value instanceof String) return (String) value; 
		Object fmtObject = value;
		if (value instanceof Date) fmtObject = formats.getDateFormat().format((Date) value);
		String result = formats.format(fmtObject);
		return result;
	}
	
	private void handleException(Exception e) {
		String message = null;
		View view = null;
		// WrongValueException is thrown where DBException is declared, so it is a subtype and must
		// be tested before the DBException branch.
		if (e instanceof WrongValueException) {
			String field = ((WrongValueException) e).getFieldName()[0];
			FetchOpen fetchOpen;
			if (detail != null && detail.getSubfileInfo() != null && 
					detail.getSubfileInfo().getDetail() != null) {
				fetchOpen = detail.getSubfileInfo().getDetail().getFetchForField(field);
			} else {
				fetchOpen = null;
			}
			// A wrong value in a field that has a fetch clears the field and opens the lookup
			// instead of showing a message.
			if (fetchOpen != null) {
				clearValueForFetch(field);
				startFetch(fetchOpen);
			} else {
				view = findViewByFieldName(field);
				message = getExcMsg(view, R.string.wrong_value, R.string.wrong_value_name);			
			}
		} else if (e instanceof RequiredException) {
			String id = ((RequiredException) e).getFieldName()[0];
			view = findViewByFieldName(id);
			message = getExcMsg(view, R.string.required_field, R.string.required_field_name);
		} else if (e instanceof FetchException) {
			// Opens the fetch of the first field the exception names.
			fetch(((FetchException) e).getFieldNames().get(0));
		} else if (e instanceof DBException) {
			message = ((DBException) e).getEsoMessage().getMsgId();
		} else {
			message = e.getLocalizedMessage();
			e.printStackTrace();
		}
		showToast(this, message);
	}
	
	/**
	 * Blank or null messages are not shown; handleException relies on this when it starts a fetch
	 * and sets no message.
	 */
	public static void showToast(Context context, String message) {
		if (!StringUtil.isNullOrBlank(message)) {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			// Text toasts return null from getView from Android R on, so the larger centred
			// styling is applied only below R.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setTextSize(30);
				toast.show();
			}
			toast.show();			
		}
	}

	private boolean isEditTextOrTextView(View view) {
		return view instanceof TextView || view instanceof EditText;
	}

	/**
	 * Only EditText fields are cleared; other view types keep their content.
	 */
	private void clearValueForFetch(String field) {
		View view = findViewByFieldName(field);
		if (view != null && view instanceof EditText) {
			((EditText) view).setText(null);
		}
	}

	/**
	 * Uses the message that names the field when the view has a hint, for example "Name" given to
	 * the named-message resource as its format argument; otherwise it uses the generic message.
	 */
	private String getExcMsg(View view, int messageId, int messageWithNameId) {
		String fieldName = getHint(view);
		String result = null;
		if (!StringUtil.isNullOrBlank(fieldName)) {
			result = MessageFormat.format(getString(messageWithNameId), fieldName);
		} else {
			result = getString(messageId);
		}
		return result;		
	}

	private View findViewByFieldName(String id) {
		View result = null;
		// Resource names are looked up in the group of the subfile id; a negative id means no such
		// view.
		int resid = ResourceUtil.getResId(id, detail.getSubfileInfo().getId(), R.class);
		if (resid >= 0) {
			result = findViewById(resid);
		}
		return result;
	}

	private String getHint(View field) {
		String result = null;
		if (field != null) {
			// Besides reading the hint, this moves focus to the field the message is about.
			field.requestFocus();
			boolean isEditable = field instanceof EditText;
			if (isEditable) {
				CharSequence hint = 	((EditText) field).getHint();
				if (hint != null && hint.length() > 0) {
					result = hint.toString();
				}
			}
		}
		return result; 
	}
	
	private void initInterface(Bundle savedInstanceState) {
		// Only layouts with a tabhost get tabs; others are left as inflated.
		boolean tabsView = checkIfTabsView();
		if (tabsView) {
			initTabs(savedInstanceState);
		} 
	}

	private boolean checkIfTabsView() {
		TabHost th = (TabHost) findViewById(android.R.id.tabhost);
		return th != null;
	}

	public void finish() {
		Log.v(this.getClass().getName(), "Finishing");
		super.finish();
	}
	
	private void initTabs(Bundle savedInstanceState) {
		String layout = detail.getDetailId();
		Resources res = getResources();
		// The tab definitions are read a second time, as raw XML, from the same layout resource
		// named by the detail id.
		int layoutid = ResourceUtil.getResId(layout, this, R.layout.class);
		XmlResourceParser parser = res.getXml(layoutid);
		TabHost th = (TabHost) findViewById(android.R.id.tabhost);
	    // Passing the activity manager allows tabs whose content is an Intent.
	    th.setup(this.mlam);	    
	    th.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String tabId) {
				// Hides the soft keyboard on each tab switch if a view in the detail's context has
				// focus.
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (detail != null && detail.getContext() != null) {					
					View focus = detail.getContext().getCurrentFocus();
					if (focus == null) return;
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
			} 
	    });
		int tabCount = 0;
	    int eventType;
		try {
			// The first next() moves past the document start; every start tag with a tabLocId
			// attribute then becomes one tab.
			parser.next();
			eventType = parser.getEventType();
		    while (eventType != XmlResourceParser.END_DOCUMENT) {
		    	if (eventType == XmlResourceParser.START_TAG) {
		    		String tabTitle = ParserUtil.getAttribute("tabLocId", parser);
		    		if (tabTitle == null) {
		    		    //skip wrong tab definition
		    		   eventType = parser.next();		    		   
		    		   continue;
		    		} else {		    		    
		    		    try {
							// tabLocId names a string resource; if the lookup fails, the raw name
							// stays as the title.
							tabTitle = getString(ResourceUtil.getResId(tabTitle, this, R.string.class));
						} catch (Exception e) {
							Util.logException(this, e);
						}
		    		}
		    		String tabspecId = parser.getAttributeValue(null, "id");
		    		String smId = ParserUtil.getAttribute("subfileId", parser);
		    		TabHost.TabSpec ts = null;
		    		// A subfileId makes the tab an embedded DetailSubfileView whose opening
		    		// filters come from the Detail through onTabSubfileOpenInit.
		    		if (smId != null) {
		    			SubfileOpen sfOpen = new SubfileOpen(smId);
		    			detail.onTabSubfileOpenInit(sfOpen);
		    			Intent intent = new Intent(this, DetailSubfileView.class);
			    		intent.putExtra("subfileId", sfOpen.getSubfileId());
			    		intent.putExtra("selectionFilter", sfOpen.getSelectionExpression());
			    		intent.putExtra("userFilter", sfOpen.getUserExpression());
			    		intent.putExtra("parentBoundValues", sfOpen.getParentBoundValues());
			    		intent.putExtra("detData", new DetailData());
			    		intent.putExtra("column", ParserUtil.getAttribute("column", parser));
			    		// Reference and value pairs are numbered from 1 and read until the first
			    		// missing referenceIdN, so a gap ends the list.
			    		int valueNo = 1;
			    		while (true) {
				    		String refid = ParserUtil.getAttribute("referenceId"+valueNo, parser);
				    		if (refid == null) break;
				    		String valueid = ParserUtil.getAttribute("valueId"+valueNo, parser);
				    		intent.putExtra("referenceId"+valueNo, refid);
				    		intent.putExtra("valueId"+valueNo, valueid);
				    		valueNo++;
			    		}
			    		ts = th.newTabSpec(tabspecId).setIndicator(tabTitle).setContent(intent);			    		
		    		} else {
			    		LayoutInflater inflater = getLayoutInflater();
			    		// The view is inflated from the current tag, but the tab content is looked
			    		// up by the root's id, so a view with that id must already be in the tab
			    		// host's content.
			    		View v = inflater.inflate(parser, null);
			    		// Tabs without an id get "1", "2" and so on, counting only these inflated
			    		// tabs.
			    		if (tabspecId == null) {
				    		tabCount++;
				    		tabspecId = tabCount + "";
			    		}
			    		ts = th.newTabSpec(tabspecId).setIndicator(tabTitle).setContent(v.getId());
		    		}
		    		if (ts != null) {
		    			// Replaces the plain-text indicator set above with a custom indicator
		    			// view.
		    			ts.setIndicator(UIUtil.createTabHostIndicatorView(this, tabTitle));
		    			th.addTab(ts);
		    		}
		    	}
		    	eventType = parser.next();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private DataTransfer readDtFromView(DataTransfer dt2) throws DBException {
		// Only names already in the transfer are read, so a copy of initDt or lastSubmittedDt
		// decides the field set.
		Set<String> ids = dt2.getObjNames();
		for (String id : ids) {
			Object value = readValue(id);
			dt2.setObjValue(id, value);
		}
		return dt2;
	}
	
	/**
	 * On a read error the exception is handled and the fields read so far are returned.
	 */
	private DataTransfer createDtFromView() {
		DataTransfer dt = new DataTransfer();
		try {
			if (detailViewGroup != null)
				writeToDt(dt, detailViewGroup);
		} catch (DBException e) {
			handleException(e);
		}
		return dt;
	}

	private void writeToDt(DataTransfer dt, ViewGroup group) throws DBException {
		if (group == null) return;
		for (int i = 0; i <  group.getChildCount(); i++) {
			View childView = group.getChildAt(i);
			if ((childView instanceof ViewGroup)) {
				// Spinner is an AdapterView and so a ViewGroup; it is taken as one field instead
				// of walking its children.
				if (childView instanceof Spinner) {
					writeToDt(dt, childView);
				} else {
					writeToDt(dt, (ViewGroup) childView);
				}
			} else if (isEditable(childView) || detail.getSubfileInfo().containsColumn(ResourceUtil.getResStringId(childView.getId(), false))) {
				writeToDt(dt, childView);
				// Also hooks up the date picker for date-type edit fields found during the walk.
				initDateFields(childView);
			}
		}		
	}

	private void writeToDt(DataTransfer dt, View childView) throws DBException {
		// Skips views without an id, which have an id of -1.
		if (childView.getId() > -1) {
			String name = ResourceUtil.getResStringId(childView.getId(), false);
			if (name != null) {
				dt.setObjValue(name, readValue(name));
				// Keeps each field's enabled and visible state so setValuesFromDt can restore it.
				dt.getItem(name).setEnabled(childView.isEnabled());
				dt.getItem(name).setVisibled(childView.getVisibility() == View.VISIBLE);
			}
		}
	}

	private boolean isEditable(View view) {
		return view instanceof EditText || view instanceof CheckBox || view instanceof RadioButton;
	}

	/**
	 * 
	 * @param values  values of individual fields
	 */
	public void setValuesFromDt(DataTransfer values) {
		// Names are resolved in the detail's group, or the subfile id if there is none, so the
		// same field name can point to different views in different groups.
		String layout = detail.getGroupId();
		if (layout == null) {
			layout = detail.getSubfileInfo().getId();
		}
		layout = remapGroup(layout);
		Set<String> ids = values.getObjNames();
		View v = null;
		for (String id : ids) {
			v = null;
			EsoData ed = values.getItem(id);
			int resid = ResourceUtil.getResId(id, layout, R.class);
			if (resid >= 0) {
				v = findViewById(resid);
			} else if (ed != null && StringUtil.isDigitString(ed.getName())) {
				v = findViewById(Integer.parseInt(ed.getName()));
			}
			if (v != null) {
				writeValue(v, ed.getObjValue());
				v.setEnabled(ed.isEnabled());
				// Hidden fields become INVISIBLE, not GONE, so they keep their place in the
				// layout.
				v.setVisibility(ed.isVisibled()?View.VISIBLE:View.INVISIBLE);
				View.OnFocusChangeListener ofListener = v.getOnFocusChangeListener();
				// The handler is attached only to fields with an interest point and no existing
				// focus listener; check boxes and buttons get change or click listeners instead.
				if (ed.getIP() != null && ofListener == null) {
					if (v instanceof CheckBox) {
						CheckBox cbox = (CheckBox) v; 
						cbox.setOnCheckedChangeListener(detailHandler);
					} else if (v instanceof Button) {
						((Button) v).setOnClickListener(detailHandler);
					} else {
						v.setOnFocusChangeListener(detailHandler);
					}
				}
			}
		}		
	}
	
	private String remapGroup(String layout) {
		// "kprod_basic" shares the resource names of "kprod"; other groups are used as they are.
		if ("kprod_basic".equals(layout)) {
			return "kprod";
		} else {
			return layout;
		}
	}
	
	/**
	 * Turns view events and named actions into Detail submits and keeps initDt, lastSubmittedDt
	 * and initActionId in step with the results.
	 */
	class DetailHandler implements Serializable, 
		View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
		
		DetailView view;
		
		public DetailHandler(DetailView view) {
			this.view = view;
		}

		/**
		 * Synchronized, like processHandlers, so submits from listeners and handlers do not
		 * interleave; on an exception the incoming transfer is returned and lastSubmittedDt is
		 * left unchanged.
		 */
		private synchronized DataTransfer processEvent(String actionId, DataTransfer dt) {
			try {
				dt.setActionId(actionId);
				dt.setInitActionId(initActionId);
				// Each submit stamps the current initActionId, so a change made by updateInitData
				// applies to every later event.
				dt = this.view.detail.submit(actionId, dt);	
				updateInitData(dt);
				if (dt != null && dt.getDTHList() != null && !dt.getDTHList().isEmpty()) {
					processHandlers(dt, dt.getDTHList());
				}
				// Stored as a copy, so later edits to the returned transfer do not change
				// lastSubmittedDt.
				lastSubmittedDt = dt.copy();
			} catch (DBException e) {
				view.handleException(e);
			} catch (Exception e) {
				view.handleException(e);
			}
			return dt;
		}

		/**
		 * if inital action name is different - update initActionId, update recordId
		 * of initDt if it is a new empty record 
		 * @param dt
		 */
		private void updateInitData(DataTransfer dt) {
			// The init action id follows the one the Detail returns, but only when both are
			// non-null.
			if (initActionId != null && dt.getInitActionId() != null) {
				if (!initActionId.equals(dt.getInitActionId())) {
					setInitActionId(dt.getInitActionId());
				}
			}
			
			// Example: a new record starts with no id; when submit returns id "42", initDt takes
			// it, and a later result with no id resets initDt's id to null.
			if (dt.getId() != null) {
				if (initDt.getId() == null) {
					initDt.setId(dt.getId());
				}
			} else {
				initDt.setId(null);
			}
		}

		private void processIP(String id) {
			try {		
				Detail newDetail = view.detail;
				// The event name comes from the interest-point info of this field in the current
				// detail; values are read into a copy of initDt.
				DataTransfer dt = view.readDtFromView(initDt.copy());
				DetailInfo detail = newDetail.getSubfileInfo().getDetail(newDetail.getDetailId());
				String eventname = detail.getIPInfo(id).getDetailField();
				processEvent(eventname, dt);
			} catch (DBException e) {
				handleException(e);
			}
		}

		private synchronized void processHandlers(DataTransfer dt, List<DTHandler> dthList) {
			// Iterates over a copy so that removing from dthList inside the loop is allowed; each
			// handler is removed before it runs, so it runs at most once.
			List<DTHandler> toProcess = new ArrayList<DTHandler>();	
			toProcess.addAll(dthList);
			for (DTHandler handler : toProcess) {
				dthList.remove(handler);
				handler.handle(dt, view);
			}
		}

		
		/**
		 * Fires the tab id as an event with current values and reports whether the resulting
		 * transfer is complete; a failed read returns false.
		 */
		public boolean onTabSelectionChanged(String tag) {
			boolean result = false;
			try {
				DataTransfer dt = null;
				dt = view.readDtFromView(lastSubmittedDt.copy());
				dt = processEvent(tag, dt);
				result = dt.isCompleted();
			} catch (DBException e) {
				handleException(e);
			}
			return result;
		}

		public void onFocusChange(View view, boolean hasFocus) {
			// Fires only when the field loses focus, that is after the user has left it.
			if (!hasFocus) {
				processIP(view);
			}
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			processIP(buttonView);
		}

		public void onClick(View v) {
			processIP(v);
		}

		private void processIP(View v) {
			String name = ResourceUtil.getResStringId(v.getId(), false);
			// The name falls back to the view tag and then to the numeric view id, which readValue
			// and setValuesFromDt accept as digit-only names.
			if (name == null) name = (String) v.getTag();
			processIP(name != null?name:v.getId()+"");
		}
	}

	private void setValues(DataTransfer dt, Map<String, Serializable> values) {
		// A missing initValues extra leaves the transfer unchanged.
		if (values == null) return;
		Set<String> keys = values.keySet();
		for (String key : keys) {
			Serializable obj = values.get(key);
			dt.setObjValue(key, obj);
		}
	}

	public Desktop getDesktop() {
		return (Desktop) getIntent().getSerializableExtra("desktop");		
	}

	public void setInitActionId(String initActionId) {
		this.initActionId = initActionId;
	}

	public SubfileView getParentSubfile() {
		return parentSubfile;
	}
	
	private Detail createDetail() {
		String detid = getIntent().getStringExtra("detailId");		
		SubfileInfo sinfo = (SubfileInfo) getIntent().getSerializableExtra("subfileInfo");
		Detail detail = null;
		// A class named after the detail id is created by reflection when it exists, so each
		// detail can supply its own Detail subclass.
		String detailClass = getDetailClassName(detid);
		if (detailClass != null) {
			try {
				detail = (Detail) Class.forName(detailClass).newInstance();
			} catch (Exception e) {
				Util.logException(this, e);
			}
		}
		// If the id is missing or the class cannot be loaded or created, the base Detail is used.
		if (detail == null) {
			detail = new Detail();			
		}
		detail.init(this, sinfo, detid);
		return detail;
	}

	private String getDetailClassName(String detid) {
		String result = null;
		if (detid == null) return result;
		String firstChar = detid.substring(0, 1);
		int lastDot = detid.lastIndexOf(".");
		if (lastDot == -1) lastDot = detid.length();
		// Builds the class name from the detail id: first letter upper-cased, text after the last
		// dot dropped, so "kprod.xml" maps to sk.galsato.esocrm.detail.impl.Kprod and "kprod" maps to
		// the same. An empty id throws from substring.
		result = "sk.galsato.esocrm.detail.impl." + firstChar.toUpperCase() + detid.substring(1, lastDot);
		return result;
	}

	public Detail getDetail() {
		return this.detail;
	}

	private View.OnTouchListener onTouchDateListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof EditText) {
				showDatePickerDialog((EditText) v);		
			}
			// Returns false so the touch also gets normal handling, such as focus.
			return false;
		}
	};
	
	public View.OnTouchListener getOnTouchDateListener() {
		return onTouchDateListener;
	}

	private void initDateFields(View childView) {
		if (childView instanceof EditText) {
			// Only an input type of exactly 4 gets the picker; a type with other flags added does
			// not match.
			if (4 == ((EditText) childView).getInputType()) {
				childView.setOnTouchListener(onTouchDateListener);
			}
		}
	}

	public void showDatePickerDialog(EditText editText) {
		// The target field is kept in dateView, so the dialog, which the activity creates once per
		// id and then reuses, writes to the last field touched.
		dateView = editText;
		showDialog(DATE_DIALOG_ID);		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DATE_DIALOG_ID) {
		    // Use the current date as the default date in the picker
		    final Calendar c = Calendar.getInstance();
		    int year = c.get(Calendar.YEAR);
		    int month = c.get(Calendar.MONTH);
		    int day = c.get(Calendar.DAY_OF_MONTH);

		    // Create a new instance of DatePickerDialog and return it
		    DatePickerDialog dp = new DatePickerDialog(this, mDateSetListener, year, month, day);;
		    dp.setCancelable(true);
		    // The OK button's listener clears the cancel flag and then passes the picker's current
		    // date to mDateSetListener itself.
		    dp.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == Dialog.BUTTON_POSITIVE) {
						cancelDatePicker = false;
					}
					mDateSetListener.onDateSet(((DatePickerDialog) dialog).getDatePicker(), 
							((DatePickerDialog) dialog).getDatePicker().getYear(), 
							((DatePickerDialog) dialog).getDatePicker().getMonth(), 
							((DatePickerDialog) dialog).getDatePicker().getDayOfMonth());
				}
			});
		    // The cancel button only sets the flag, so a later date set from this dialog is
		    // ignored until OK clears it.
		    dp.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == Dialog.BUTTON_NEUTRAL) {
						cancelDatePicker = true;
					}						
				}
			});
		    // The remove button empties the field instead of setting a date.
		    dp.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.action_remove), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == Dialog.BUTTON_NEGATIVE) {
						cancelDatePicker = true;
						dateView.setText(null);;
					}						
				}
			});
		    return dp;
		} else {
			return null;
		}		
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
	
		    public void onDateSet(DatePicker view, int year, 
		                              int monthOfYear, int dayOfMonth) {
		    	Calendar c = Calendar.getInstance();
		    	// The picked day is combined with the current time of day before formatting, for
		    	// example 5 May with the time now.
		    	c.set(year, monthOfYear, dayOfMonth, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		        String dateString = formats.format(DateTimeUtil.getDate(c));
		        // Skipped when the dialog was cancelled or emptied.
		        if (!cancelDatePicker) {
		        	dateView.setText(dateString);
		        }
		    }
	};
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		TextView detInfoTV = (TextView) findViewById(R.id.det_info);
		// The title is set only when the layout has a det_info view with text.
		if (detInfoTV != null && !TextUtils.isEmpty(detInfoTV.getText())) {
			UIUtil.initActionBar(actionBar, detInfoTV.getText());
		}
	}
	
	/**
	 * Passed to tab subfile activities; each call returns the activity's lastSubmittedDt at that
	 * moment, not a saved copy.
	 */
	class DetailData implements Serializable {
		
		public DataTransfer getDataTransfer() {
			return lastSubmittedDt;
		}
		
	}

	public String getInitActionId() {
		return initActionId;
	}
	
	class TabActivatorListener implements View.OnTouchListener {

		String tabid;
		boolean activated = false;
		
		public TabActivatorListener(String tid) {
			this.tabid = tid;
		}
		
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// On touch-down the tab event is fired until one result is complete; after that
				// the tab stays activated and later touches pass through.
				boolean value = activated || detailHandler.onTabSelectionChanged(tabid);
				activated = value;
				// Consumes the touch, so the tab does not switch, while the event is not complete.
				return !value;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Runs submitInternal later for a view; unlike onSubmit, it does not first fire the focused
	 * field's interest-point event.
	 */
	class DelayedSubmit implements Runnable {
		
		private View requestor;

		public DelayedSubmit(View requestor) {
			this.requestor = requestor;
		}
		public void run() {
			submitInternal(requestor);
		}
	}
	
}
