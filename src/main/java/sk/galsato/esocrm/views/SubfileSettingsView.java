/*
 * Lets the user pick which columns of a subfile are shown and in what order. A SubfileSettings
 * object arrives in the "subfileSettings" intent extra. The columns are listed in a drag-and-drop
 * list with one checkbox per column, and every checkbox click writes straight into that object. On
 * submit, the list order, filtered to visible columns, is stored in default shared preferences
 * under a per-subfile key, and the settings are returned to the caller with RESULT_OK. Closing
 * finishes without a result.
 */
package sk.galsato.esocrm.views;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.subfile.SubfileSettings;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.ui.UIUtil;
import sk.galsato.esocrm.views.dnd.DragNDropListView;
import sk.galsato.esocrm.views.dnd.DropListener;
import sk.galsato.esocrm.views.dnd.RemoveListener;

public class SubfileSettingsView extends TabActivity  {
	/**
	 * Settings being edited: read from the intent in onCreate, changed by checkbox clicks, and
	 * handed back whole by onSubmit.
	 */
	SubfileSettings settings;
	private Map<CheckBox, String> rbToColId = new HashMap<CheckBox, String>();

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.subfilesettings);
        // Must run before initInterface, because the adapter built in initTab1 reads these
        // settings; a missing extra leaves the field null.
        settings = (SubfileSettings) getIntent().getSerializableExtra("subfileSettings");
        initInterface();
	}
	
	
	private void initInterface() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		createTabs();
		initTab1();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.detail_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
 	    {
			case android.R.id.home:
			{
				// The up button behaves like onClose and finishes without setting a result.
				onClose(null);
				break;
			}
			case R.id.action_submit:
			{
				onSubmit(null);
				break;
			}
			default:
			{
				break;
			}
 	    }
		
		// The superclass is still called after handling, and its return value is passed on.
		return super.onOptionsItemSelected(item);
	}

			
	private void initTab1()	{
		DragNDropListView list = (DragNDropListView)findViewById(R.id.settingsColumnList);
		list.setAdapter(new ListColumnsAdapter(list, settings.getSubfileInfo()));
	}	
	
	
	private void initTab2()	{
		TableLayout table = (TableLayout)findViewById(R.id.subfileSettings_tab2table);
		table.removeAllViews();

		List<String> prevc = new ArrayList<String>();
		List<String> visl = settings.getVisibleColumns();
		if (visl == null) {
			visl = settings.getSubfileInfo().getFieldNames();
		}
		if (visl != null) {
			for (int i = 0; i < visl.size(); i ++) {
				String colId = visl.get(i);
				ColumnInfo col = settings.getSubfileInfo().getColumn(colId);
				prevc.add(colId);
				TableRow row = new TableRow(this);
				TextView lab = new TextView(this);
				lab.setText(ResourceUtil.getResId((col.getLocId()), this, R.string.class ));				
				row.addView(lab, TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				EditText et = new EditText(this);
				int col_width = settings.getColumnWidth(colId);
				if (col_width == 0) {
					col_width = SubfileView.DEFAULT_COLUMN_WIDTH_PX;
				}				
				et.setText("" + col_width);
				row.addView(et, TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				table.addView(row, TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);	
			}
		}
	}
	
	
	/**
	 * One instance serves every column checkbox. It reads the column id from the tag set in
	 * getView and writes the checked state into settings at once.
	 */
	class CheckStateChangeListener implements View.OnClickListener
	{
		private ListView list;
		
		public CheckStateChangeListener(ListView list) {
			super();
			this.list = list;
		}

		@Override
		public void onClick(View v)
		{
			if (v instanceof CheckBox) {
				CheckBox chb = (CheckBox) v;
				String colId = (String) chb.getTag();
				settings.setVisibleColumn(colId, chb.isChecked());
			}
		}
	}

	
	/**
	 * Owns the ordered column ids shown in the list and applies drag moves and removals to that
	 * order; updateSettingsFromView reads the final order back through getColumnId.
	 */
	class ListColumnsAdapter extends BaseAdapter implements RemoveListener, DropListener
	{
		private List<String> columns;
		private ListView list;
		private CheckStateChangeListener lst;
		private Map<String, View> views;
		
		public ListColumnsAdapter(ListView list, SubfileInfo si) {
			super();
			this.list = list;
			columns = new ArrayList<String>();
			List<String> prevc = new ArrayList<String>();
			List<String> visl = settings.getVisibleColumns();
			if (visl == null) {
				visl = settings.getSubfileInfo().getFieldNames();
			}
			// Visible columns come first, in their stored order; when none are stored, every field
			// name counts as visible.
			if (visl != null) {
				for (int i = 0; i < visl.size(); i ++) {
					String colId = visl.get(i);
					prevc.add(colId);
					columns.add(colId);
				}
			}
			// Then the other displayable columns are appended, skipping ids already listed so none
			// appears twice. Example: visible [B, A] plus a displayable C gives [B, A, C].
			for (int i = 0; i < settings.getSubfileInfo().getColumnCount(); i ++) {
				String colId = settings.getSubfileInfo().getFieldNames().get(i);
				ColumnInfo col = settings.getSubfileInfo().getColumn(colId);
				// add only columns with available localization
				if (col != null && col.isVisible() && (col.getLocId()) != null && !prevc.contains(colId)) {
					columns.add(colId);
				}
			}
		}
		
		@Override
		public int getCount() {
			return columns == null ? 0 : columns.size();
		}
		
		public String getColumnId(int position)	{
			return columns.get(position);
		}
		
		
		@Override
		public Object getItem(int position) {
			return getColumnId(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart only by position.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String colId = (String)getItem(position);
			ColumnInfo col = settings.getSubfileInfo().getColumn(colId);
			
			LayoutInflater inflater = LayoutInflater.from(SubfileSettingsView.this);			
			// A fresh row is inflated on each call; convertView is not reused.
			View row = inflater.inflate(R.layout.dragitem, null);
			ViewGroup ll = (ViewGroup) row.findViewById(R.id.dnd_listline);
			CheckBox chb = createButton(col);
			chb.setTag(colId);
			// Created on first use and shared by all checkboxes.
			if (lst == null) {
				lst = new CheckStateChangeListener(list);
			}
			chb.setOnClickListener(lst);
	    	((LinearLayout)ll).addView(chb);
			rbToColId.put(chb, colId);
			// The check state is taken from settings, so a row rebuilt while scrolling shows
			// clicks already made.
			chb.setChecked(settings.isVisible(colId));
			if (views == null) {
				views = new HashMap<String, View>();
			}
			// Keeps the most recently built row for each column id, which getViewForColumn
			// returns.
			views.put(colId, row);
			
			return row;
		}

		
		public View getViewForColumn(String colId) {
			if (views == null) {
				// Null until getView has run once; a column not yet drawn also yields null.
				return null;
			}
			return views.get(colId);
		}
		
		
		@Override
		public void onRemove(int which) {
			// Positions outside the list are ignored.
			if (which < 0 || which >= columns.size()) {
				return;
			}
			columns.remove(which);
		}

		
		@Override
		public void onDrop(int from, int to) {
			// Both indexes must be valid, or the List throws IndexOutOfBoundsException. Example:
			// [A, B, C] with from 0 and to 2 first becomes [B, C], then [B, C, A].
			String item = columns.get(from);
			columns.remove(from);
			columns.add(to, item);
		}
	}
	
	private CheckBox createButton(ColumnInfo col) {
		CheckBox chb = new CheckBox(this);
		// The label is the string resource named by the localization id, or the raw column id when
		// there is none.
		if ((col.getLocId()) != null) {
			chb.setText(ResourceUtil.getResId(col.getLocId(), this, R.string.class ));
		} else {
			chb.setText(col.getId());
		}
		return chb;
	}
	
	
	private void createTabs() {
		TabHost tabHost = getTabHost();

	    // Tab for column selection
	    TabHost.TabSpec columnsTbSp = tabHost.newTabSpec("tab1");
	    columnsTbSp.setIndicator(UIUtil.createTabHostIndicatorView(SubfileSettingsView.this, getResources().getString(R.string.subfile_settings_columnsSelection)));
	    columnsTbSp.setContent(R.id.tab1);
	    tabHost.addTab(columnsTbSp);
	    
	    // Only one tab is added; its content is the tab1 layout that holds the column list.
	    tabHost.setCurrentTab(0);
	}

	
	private void updateSettingsFromView() {
		DragNDropListView list = (DragNDropListView)findViewById(R.id.settingsColumnList);
		ListColumnsAdapter adapter = (ListColumnsAdapter)list.getAdapter();
		List<String> newColIds = new ArrayList<String>();
		// Keeps the order shown in the list but drops every column that is not currently visible.
		// If getVisibleColumns() returns null, all field names count as visible, as in the list.
		List<String> visl = settings.getVisibleColumns();
		if (visl == null) {
			visl = settings.getSubfileInfo().getFieldNames();
		}
		// Example: list order [C, A, B] with visible [A, C] gives [C, A].
		for (int i = 0; i < adapter.getCount(); i ++) {
			String colId = adapter.getColumnId(i);
			if (visl.contains(colId)) {
				newColIds.add(colId);
			}
		}
		settings.setVisibleColumns(newColIds);
		// The ids are passed to StringUtil with ';' as the separator for storage as a single
		// preference string.
		String str = StringUtil.arrayToSeparatedString(newColIds.toArray(new String[newColIds.size()]), ';');
		
		// save settings
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = sp.edit();
		// The key includes the subfile id, so each subfile keeps its own column list; commit
		// writes synchronously before returning.
		ed.putString("rememberedColumnsFor" + settings.getSubfileId(), str);
		ed.commit();
	}
	
	
	public void onClose(View view) {
		// No setResult is called here, so the caller receives RESULT_CANCELED.
		finish();
	}
	
	public void onSubmit(View view) {
		updateSettingsFromView();

		Intent intent = new Intent(this, SubfileView.class);
		// Sent back under the same extra key it arrived with.
		intent.putExtra("subfileSettings", settings);
		setResult(RESULT_OK, intent);
		
		finish();
	}
}
