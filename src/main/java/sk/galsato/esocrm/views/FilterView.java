/*
 * Edits a subfile's user filter as a flat list of rows in an expandable list. Each group shows one
 * row's expression text, and its single child holds spinners and a text field for the join
 * operator, parentheses, function, column, operator and value. On open, the filter tree from the
 * "subfileSettings" extra is flattened into FilterRow objects. Each widget change rewrites its row
 * through a listener shared by that child's widgets. On submit the parentheses must balance, then
 * FilterExpressionGenerator rebuilds an Expression, FilterValidator checks it, and the updated
 * settings go back with RESULT_OK. The adapter's initializing flag stops the listener from writing
 * while widgets are filled in code.
 */
package sk.galsato.esocrm.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Function;
import sk.galsato.esocrm.exp.OpExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.subfile.SubfileSettings;
import sk.galsato.esocrm.util.ClassUtil;
import sk.galsato.esocrm.util.FilterExpressionGenerator;
import sk.galsato.esocrm.util.FilterRow;
import sk.galsato.esocrm.util.FilterUtil;
import sk.galsato.esocrm.util.FilterValidator;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.Util;

public class FilterView extends WindowBasedActivity {

	/**
	 * Holds the filter rows; set in init and read by the submit checks.
	 */
	FilterItemAdapter model;

	/**
	 * The settings received from the caller; the user filter is replaced on submit and the same
	 * object is returned.
	 */
	SubfileSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subfilefilter);
		settings = (SubfileSettings) getIntent().getSerializableExtra(
				"subfileSettings");
		// Must follow setContentView, since init looks up the list view in the inflated layout.
		init();
	}

	private void init() {

		ExpandableListView elv = (ExpandableListView) this
				.findViewById(R.id.subfileFilter_items);

		elv.setAdapter(model = new FilterItemAdapter(this, settings));
	}

	public void onSubmit(View v) {

		// Each failure below leaves the activity open. Only unbalanced parentheses show a toast;
		// parse and validator errors return without a message.
		if (!this.checkValidExpression())
			return;

		Expression e;
		// With no rows getExpression returns null, and that null is what gets validated and, if
		// accepted, stored.
		try {
			e = getExpression();
		} catch (ParseException ex) {
			return;
		}

		Object error = new FilterValidator().validate(e);

		if (error != null)
			return;

		settings.setUserFilter(e);

		getIntent().putExtra("subfileSettings", settings);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	private boolean checkValidExpression() {

		// Compares only totals across all rows, e.g. rows with (2 left, 0 right), (0, 1), (0, 1)
		// give 2 == 2 and pass.
		int groupCount = model.getGroupCount();
		int left = 0;
		int right = 0;
		for (int i = 0; i < groupCount; i++) {
			FilterRow fr = (FilterRow) model.expressions.get(i);
			left += fr.getLeftParentheses();
			right += fr.getRightParentheses();
		}

		boolean validExpression = left == right;
		if (!validExpression) {
			String msg = "subfile$err.300";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

		return validExpression;
	}

	private Expression getExpression() throws ParseException {
		if (model.getGroupCount() == 0)
			return null;

		// The generator reads the rows in list order, including each row's join operator and
		// parenthesis counts.
		FilterExpressionGenerator eg = new FilterExpressionGenerator(
				model.getFilterRows());
		return eg.getExpression();
	}

	public void onAdd(View v) {
		model.addNew();
	}

	public void onDelete(View v) {
		// remove acts only if the button's parent is one of the cached group views; otherwise
		// nothing changes.
		model.remove((LinearLayout) v.getParent());
	}

	@SuppressWarnings("rawtypes")
	class ColumnAdapter extends BaseAdapter {

		private SubfileInfo si;

		private List<String> columns;

		private Context context;

		public ColumnAdapter(Context context, SubfileInfo si,
				List<String> columns) {
			this.context = context;
			this.si = si;
			this.columns = columns;
		}

		public int getIndexOf(String c) {

			return columns == null ? -1 : columns.indexOf(c);
		}

		public int getCount() {

			return columns.size();
		}

		public Object getItem(int position) {

			return columns.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh view is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_spinner_item, null);

			String k = (String) columns.get(position);
			ColumnInfo ci = si.getColumn(k);
			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);
			int id = ResourceUtil.getResId(ci.getLocId(), context, R.string.class);
			textView.setText(id);

			return textView;
		}
	}

	@SuppressWarnings("rawtypes")
	class OperatorAdapter extends BaseAdapter {

		private List<Operator> operations;

		private Context context;

		public OperatorAdapter(Context context, List<Operator> operations) {
			this.context = context;
			this.operations = operations;
		}

		public int getIndexOf(Operator o) {

			return operations == null ? -1 : operations.indexOf(o);
		}

		public int getCount() {

			return operations.size();
		}

		public Object getItem(int position) {

			return operations.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_spinner_item, null);

			Operator o = operations.get(position);

			TextView v = (TextView) convertView
					.findViewById(android.R.id.text1);

			String locId = "operation_" + o.getId();
			int id = ResourceUtil.getResId(locId, context, R.string.class);
			// If the resource lookup throws, the exception is logged and the raw operator id is
			// shown instead.
			try {
				v.setText(getResources().getString(id));
			} catch (Exception ex) {
				Util.logException(this, ex);
				v.setText(o.getId());
			}
			return v;
		}
	}

	/**
	 * One instance per child editor, attached to all of its spinners and to the value field. Every
	 * change rebuilds the row's expression, parentheses and join operator, and rewrites the group
	 * header text.
	 */
	public class MyOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener, TextWatcher {

		private FilterRow filterRow;

		private FilterItemAdapter filterItem;

		private View childView;

		private TextView parent;

		public MyOnItemSelectedListener(FilterItemAdapter filterItem,
				TextView parent, View childView, FilterRow filterRow) {
			this.filterItem = filterItem;
			this.filterRow = filterRow;
			this.childView = childView;
			this.parent = parent;
		}

		public void onItemSelected(AdapterView<?> parent,
				View view, int pos, long id) {

			// A column change outside initialization rebuilds the operator list for the new
			// column's type and keeps the previous operator if it is still offered.
			if (parent.getId() == R.id.filterItem_columns
					&& !filterItem.isInitializing()) {
				Spinner op = (Spinner) childView
						.findViewById(R.id.filterItem_operations);
				// Read before initForColumn replaces the operator adapter, so the old choice can
				// be restored afterwards.
				Object prev = op.getSelectedItem();
				filterItem.initForColumn(childView,
						(String) parent.getSelectedItem());
				int opInd = ((OperatorAdapter) op.getAdapter())
						.getIndexOf((Operator) prev);
				if (opInd != -1)
					op.setSelection(opInd);
			}

			changeParentString();
		}

		private void changeParentString() {

			// Programmatic selections during initialization must not overwrite the row being
			// loaded.
			if (filterItem.isInitializing())
				return;

			String exp = getExpressionString();
			parent.setText(exp);
		}

		private String getExpressionString() {

			// For the first row the join operator row is removed from the table, so this lookup
			// returns null there. The function lookup always returns null, because createChildView
			// removes that row.
			Spinner aggOp = (Spinner) childView
					.findViewById(R.id.filterItem_aggOp);

			Spinner slp = (Spinner) childView.findViewById(R.id.filterItem_slp);

			Spinner functions = (Spinner) childView
					.findViewById(R.id.filterItem_functions);

			Spinner col = (Spinner) childView
					.findViewById(R.id.filterItem_columns);

			Spinner op = (Spinner) childView
					.findViewById(R.id.filterItem_operations);

			EditText val = (EditText) childView
					.findViewById(R.id.filterItem_val);

			Spinner srp = (Spinner) childView.findViewById(R.id.filterItem_srp);

			// "-" means no function; position 0 of the function spinner is the no-function entry.
			String fnm = "-";
			if (functions != null && functions.getSelectedItemPosition() > 0)
				fnm = (String) functions.getSelectedItem();
			String cnm = (String) col.getSelectedItem();
			SubfileInfo sif = settings.getSubfileInfo();
			ColumnInfo ci = sif.getColumn(cnm);
			Operator o = (Operator) op.getSelectedItem();
			String v = val.getText().toString();

			Expression exp;
			try {
				exp = FilterUtil.getExpression(fnm, ci, o, v);
				this.filterRow.setExpression(exp);
			} catch (Throwable e) {
				// incomplete input keeps the previous expression
			}

			// Adjusts by the difference so the stored count equals the selected position, e.g.
			// stored 1 and selected 2 increments by 1.
			this.filterRow.incrementLeftParentheses(slp.getSelectedItemPosition()
					- this.filterRow.getLeftParentheses());
			this.filterRow.incrementRightParentheses(srp.getSelectedItemPosition()
					- this.filterRow.getRightParentheses());
			// the join operator shown on a row is kept by the row before it, as the generator reads it
			int row = filterItem.expressions.indexOf(this.filterRow);
			// The first row has no join operator spinner and index 0, so it never writes to a
			// previous row.
			if (aggOp != null && row > 0)
				filterItem.expressions.get(row - 1).setOperator((Operator) aggOp.getSelectedItem());

			// Header text order: join operator, opening parentheses, function, column, operator,
			// value, closing parentheses. Position 0 of the parenthesis and function spinners adds
			// nothing.
			StringBuffer sb = new StringBuffer();
			if (aggOp != null)
				sb.append("" + aggOp.getSelectedItem());

			if (slp.getSelectedItemPosition() > 0)
				sb.append(slp.getSelectedItem());
			if (functions != null && functions.getSelectedItemPosition() > 0)
				sb.append(functions.getSelectedItem());
			// The raw column name is shown here, not the localized label used in the spinner.
			sb.append(" " + col.getSelectedItem());
			sb.append(" " + op.getSelectedItem());
			sb.append(" " + val.getText());
			if (srp.getSelectedItemPosition() > 0)
				sb.append(srp.getSelectedItem());

			return sb.toString();
		}

		public void afterTextChanged(Editable s) {

			// Value edits update the row after every text change, not only on submit.
			changeParentString();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void onNothingSelected(AdapterView arg0) {

		}
	}

	/**
	 * Expandable list adapter in which each group is one FilterRow and has exactly one child, the
	 * row's editor. Group and child views are built once per position and cached.
	 */
	class FilterItemAdapter extends BaseExpandableListAdapter {

		/**
		 * Null until a filter is loaded or a row is added. Its order is the order the generator
		 * reads.
		 */
		private List<FilterRow> expressions;

		private SubfileSettings ss;

		private Context context;

		/**
		 * Views are cached by group position so widget state survives list redraws; the cache is
		 * cleared when a row is removed.
		 */
		private Map<Integer, View> groupViews;

		/**
		 * Keyed like groupViews; the listener of a cached child view holds the FilterRow it was
		 * built for.
		 */
		private Map<Integer, View> childViews;

		/**
		 * True while widgets are set from a row; listeners skip writing back while it is set.
		 */
		private boolean initializing = false;

		public FilterItemAdapter(Context context, SubfileSettings ss) {
			this.ss = ss;
			this.context = context;
			groupViews = new HashMap();
			childViews = new HashMap();
			initExpressions();
		}

		/**
		 * Returns null when no row has ever existed, and an empty array after all rows are
		 * removed.
		 */
		public FilterRow[] getFilterRows() {
			if (this.expressions != null) {
				FilterRow[] rows = new FilterRow[this.expressions.size()];
				for (int i = 0; i < this.expressions.size(); i++) {
					rows[i] = this.expressions.get(i);
				}
				return rows;
			}
			return null;
		}

		public void remove(View view) {

			// All cached views are dropped, since the list indices shift down.
			for (Integer i : groupViews.keySet()) {
				if (view == groupViews.get(i)) {
					expressions.remove(i.intValue());
					groupViews.clear();
					childViews.clear();
					notifyDataSetChanged();
					notifyDataSetInvalidated();
					// Leaves the loop at once, because clear() changed the key set being iterated
					// and continuing would throw ConcurrentModificationException.
					break;
				}
			}
		}

		public void addNew() {

			if (expressions == null)
				expressions = new ArrayList<FilterRow>();
			// A new row has no expression or join operator and zero parentheses; its header shows
			// "...".
			expressions.add(new FilterRow(null, null, 0, 0));
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}

		private void initExpressions() {

			Expression e = ss.getUserFilter();
			if (e != null) {
				// The stored root is cast to OpExpression and flattened, with AND passed as the
				// root's incoming operator.
				expressions = getRows((OpExpression) e, Operator.AND);
			}
		}

		public boolean isInitializing() {
			return this.initializing;
		}

		/**
		 * Flattens the tree depth-first. A primitive comparison becomes one row. Otherwise each
		 * argument's rows are appended, the last row of each argument takes this node's operator
		 * as the join to the next row, and an argument that gives several rows is wrapped in one
		 * pair of parentheses. E.g. AND(a, OR(b, c)) gives a[AND], (b[OR], c)[AND].
		 */
		private List<FilterRow> getRows(OpExpression e, Operator prevO) {

			List<FilterRow> rows = new ArrayList<FilterRow>();
			if (isValidPrimitiveExpression(e)) {
				rows.add(new FilterRow(e, prevO, 0, 0));
				return rows;
			}

			int count = e.getArgumentCount();
			for (int i = 0; i < count; i++) {
				Expression ex = e.getArgument(i);
				List<FilterRow> subRows = getRows((OpExpression) ex,
						e.getOperator());
				rows.addAll(subRows);
				FilterRow firstRow = (FilterRow) subRows.get(0);
				FilterRow lastRow = (FilterRow) subRows.get(subRows.size() - 1);
				lastRow.setOperator(e.getOperator());
				if (subRows.size() > 1) {
					firstRow.incrementLeftParentheses(1);
					lastRow.incrementRightParentheses(1);
				}
			}
			return rows;
		}

		/**
		 * True when the first argument is a Reference or Function and there is either no second
		 * argument or a Value or Reference as the second.
		 */
		private boolean isValidPrimitiveExpression(OpExpression e) {

			if (!(e.getArgument(0) instanceof Reference)
					&& !(e.getArgument(0) instanceof Function))
				return false;

			if (e.getArgumentCount() == 1)
				return true;

			if (e.getArgumentCount() == 2
					&& (e.getArgument(1) instanceof Value || e.getArgument(1) instanceof Reference))
				return true;

			return false;
		}

		public int getGroupCount() {

			return expressions == null ? 0 : expressions.size();
		}

		public Object getGroup(int groupPosition) {

			return expressions.get(groupPosition);
		}

		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			Integer groupId = new Integer(groupPosition);
			// A cached header is returned as is; later text changes come from the listener's
			// setText, not from rebuilding.
			View gview = (View) groupViews.get(groupId);
			if (gview != null)
				return gview;

			LayoutInflater mInflater = LayoutInflater.from(context);
			gview = mInflater.inflate(R.layout.subfilefiltergroup, null);

			FilterRow fr = (FilterRow) getGroup(groupPosition);
			
			Expression exp = fr.getExpression();
			
			TextView t1 = (TextView) gview.findViewById(R.id.textView1);
			// A row without an expression, such as a newly added one, shows "...".
			t1.setText(exp == null ? "..." : exp.toString());

			groupViews.put(groupId, gview);

			return gview;
		}

		public Object getChild(int groupPosition, int childPosition) {

			// The single child edits the same row as its group.
			return getGroup(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			Integer groupId = new Integer(groupPosition);
			View cview = (View) childViews.get(groupId);
			if (cview != null) {
				return cview;
			}

			// createChildView reads the cached group view at this position, so the group view must
			// already have been built.
			cview = createChildView(groupId);
			childViews.put(groupId, cview);

			FilterRow fr = (FilterRow) getGroup(groupPosition);
			// Filled after creation, so the operator list built for the default column is rebuilt
			// for the row's own column.
			initChild(cview, fr);

			return cview;
		}

		private void initChild(View childView, FilterRow fr) {
			try {
				// Set before the early returns so the finally block always clears it.
				this.initializing = true;
				if (fr == null)
					return;

				// A row without an expression leaves the widgets at their defaults.
				OpExpression oe = (OpExpression) fr.getExpression();
				if (oe == null)
					return;

				Spinner aggOp = (Spinner) childView
						.findViewById(R.id.filterItem_aggOp);

				Spinner slp = (Spinner) childView
						.findViewById(R.id.filterItem_slp);

				Spinner functions = (Spinner) childView
						.findViewById(R.id.filterItem_functions);

				Spinner col = (Spinner) childView
						.findViewById(R.id.filterItem_columns);

				Spinner op = (Spinner) childView
						.findViewById(R.id.filterItem_operations);

				EditText val = (EditText) childView
						.findViewById(R.id.filterItem_val);

				Spinner srp = (Spinner) childView
						.findViewById(R.id.filterItem_srp);

				Expression ex = oe.getArgument(0);
				Expression v = oe.getArgumentCount() >= 2 ? oe.getArgument(1)
						: null;
				Operator operator = oe.getOperator();

				// When the first argument is a function, the column reference is the function's
				// first argument.
				Expression refExp = (ex.getType() == Expression.TYPE_FUNCTION ? ((Function) ex)
						.getArgument(0) : ex);

				int cm = ((ColumnAdapter) col.getAdapter())
						.getIndexOf(((Reference) refExp).getId());
				if (cm != -1) {
					col.setSelection(cm);
					// Must come before the operator selection below, because it replaces the
					// operator adapter with the operators valid for this column.
					initForColumn(childView, ((Reference) refExp).getId());
				}

				if (v != null) {
					String valStr = v.toString();
					if (v instanceof Value) {
						Object value = ((Value) v).getValue();
						if (value instanceof Boolean) {
							// Boolean values are shown as "Y" or "N"; other values use their
							// toString text.
							valStr = Boolean.TRUE.equals(value) ? "Y" : "N";
						}
					}
					val.setText(valStr);
				}

				int opInd = ((OperatorAdapter) op.getAdapter())
						.getIndexOf(operator);
				if (opInd != -1)
					op.setSelection(opInd);

				if (aggOp != null)
					aggOp.setSelection(Operator.OR.equals(expressions.get(
							expressions.indexOf(fr) - 1).getOperator()) ? 1 : 0);

				// A spinner position equals the parenthesis count, which getExpressionString reads
				// back the same way.
				slp.setSelection(fr.getLeftParentheses());
				srp.setSelection(fr.getRightParentheses());
			} finally {
				this.initializing = false;
			}
		}

		private View createChildView(Integer groupId) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			LinearLayout ll = (LinearLayout) mInflater.inflate(
					R.layout.subfilefilteritem, null);
			TableLayout table = (TableLayout) ll.findViewById(R.id.table);

			// The listener writes header text into the group view's textView1, so the group view
			// must be cached first.
			TextView parent = (TextView) ((View) groupViews.get(groupId))
					.findViewById(R.id.textView1);

			MyOnItemSelectedListener listener = new MyOnItemSelectedListener(
					this, parent, table, (FilterRow) expressions.get(groupId));

			TableRow agg = (TableRow) table.findViewById(R.id.filterItem_rowAggOp);

			// The first row has no preceding row to join to, so its join operator row is removed.
			if (groupId.intValue() == 0) {
				table.removeView(agg);
			} else {
				Spinner aggOp = (Spinner) table
						.findViewById(R.id.filterItem_aggOp);
				aggOp.setAdapter(new OperatorAdapter(context, Arrays.asList(
						new Operator[] { Operator.AND, Operator.OR })));
				aggOp.setOnItemSelectedListener(listener);
			}

			Spinner slp = (Spinner) table.findViewById(R.id.filterItem_slp);

			slp.setAdapter(ArrayAdapter.createFromResource(context,
					R.array.subfile_filter_slp,
					android.R.layout.simple_spinner_item));
			slp.setOnItemSelectedListener(listener);

			Spinner srp = (Spinner) table.findViewById(R.id.filterItem_srp);

			srp.setAdapter(ArrayAdapter.createFromResource(context,
					R.array.subfile_filter_srp,
					android.R.layout.simple_spinner_item));
			srp.setOnItemSelectedListener(listener);

			Spinner functions = (Spinner) table
					.findViewById(R.id.filterItem_functions);

			functions.setAdapter(ArrayAdapter.createFromResource(context,
					R.array.subfile_filter_functions,
					android.R.layout.simple_spinner_item));
			functions.setOnItemSelectedListener(listener);

			Spinner col = (Spinner) table.findViewById(R.id.filterItem_columns);

			ColumnAdapter colAdapter = new ColumnAdapter(context,
					ss.getSubfileInfo(), ss.getSubfileInfo()
							.getVisibleColumnNames());
			col.setAdapter(colAdapter);
			col.setOnItemSelectedListener(listener);

			Spinner op = (Spinner) table.findViewById(R.id.filterItem_operations);
			op.setOnItemSelectedListener(listener);

			EditText val = (EditText) table.findViewById(R.id.filterItem_val);
			val.addTextChangedListener(listener);

			TableRow functionRow = (TableRow) table
					.findViewById(R.id.filterItem_rowFunction);
			// The function row is always removed after its listener is set. Later lookups of the
			// function spinner return null and no function is ever chosen.
			table.removeView(functionRow);

			String columnName = (String) col.getSelectedItem();

			// Builds the input type and operator list for whichever column the spinner selects by
			// default.
			initForColumn(table, columnName);

			return ll;
		}

		private void setupOperation(View childView) {

			Spinner col = (Spinner) childView.findViewById(R.id.filterItem_columns);

			Spinner op = (Spinner) childView.findViewById(R.id.filterItem_operations);

			String columnName = (String) col.getSelectedItem();

			SubfileInfo si = ss.getSubfileInfo();
			ColumnInfo ci = si.getColumn(columnName);
			FilterUtil.getDefaultOperator(ci);
			// Only the operators that FilterUtil reports as valid for the column's class are
			// offered.
			OperatorAdapter oa = new OperatorAdapter(context,
					Arrays.asList(FilterUtil.getValidOperators(ci.getClassName(), false)));
			op.setAdapter(oa);
		}

		private void initForColumn(View childView, String columnName) {
			// Saved and restored so that a call from initChild leaves the flag set until initChild
			// itself finishes.
			boolean wasInitializing = this.initializing;
			try {
				this.initializing = true;

				if (columnName != null) {
					SubfileInfo si = ss.getSubfileInfo();
					ColumnInfo ci = si.getColumn(columnName);
					if (ci != null) {

						EditText val = (EditText) childView.findViewById(R.id.filterItem_val);

						// The value field's keyboard and input type follow the column's class.
						int type = ClassUtil.getInputType(ci.getClassName());

						val.setInputType(type);
						setupOperation(childView);
					}
				}
			} finally {
				this.initializing = wasInitializing;
			}
		}

		public int getChildrenCount(int groupPosition) {

			// Each row has exactly one child, its editor.
			return 1;
		}

		public boolean hasStableIds() {

			// Ids are positions, which are stable only because remove clears both view caches
			// whenever positions shift.
			return true;
		}

		public boolean isChildSelectable(int groupPosition,
				int childPosition) {

			return true;
		}
	}
}
