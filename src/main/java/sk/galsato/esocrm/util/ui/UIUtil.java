/*
 * Static helpers for activity screens: reading and writing form values by view id, building styled
 * cells and separator lines for table rows, adding subfile tabs, setting up the action bar, and
 * registering memory callbacks whose lifetime follows a view's attachment. The field helpers look
 * the view up on each call. When the id resolves to no view or to a view of another kind, they do
 * nothing or return null or false.
 */
package sk.galsato.esocrm.util.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Date;

import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.adapters.SpinAdapter;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.views.SubfileView;

public final class UIUtil {

	/**
	 * Returns a form value as text: checkboxes give Y or N, text views give their text or null
	 * when blank, and spinners give the string of the selected item or, with nothing selected, of
	 * the adapter's first item.
	 */
	public static String getStringFromField(Activity activity, int fieldId) {

		View field = activity.findViewById(fieldId);

		String val = null;

		// CheckBox is tested before TextView because a CheckBox is also a TextView and would
		// otherwise yield its label.
		if (field instanceof CheckBox){
			val =  ((CheckBox) field).isChecked() ? "Y" : "N";
		}
		else if (field instanceof TextView) {

			CharSequence text = ((TextView) field).getText();
			if (text == null || StringUtil.isNullOrBlank(text.toString())) {
				val = null;
			}
			else{
				val = text.toString();
			}
		}
		else if (field instanceof Spinner){
			Object item = ((Spinner)field).getSelectedItem();
			if (item == null){
				SpinnerAdapter adapter = ((Spinner)field).getAdapter();
				if (adapter != null && adapter.getCount() > 0){
					// getItem(0) is called only when the adapter holds at least one item;
					// an empty adapter gives null.
					item = adapter.getItem(0);
				}
			}
			val = item == null ? null: item.toString();
		}
		return val;
	}

	/**
	 * Text views take the value as text, which for a checkbox replaces its label. Spinners select
	 * the position their adapter reports for the value: a SpinAdapter is searched with a SpinItem
	 * holding only the value, an ArrayAdapter by string equality, and other adapters leave the
	 * spinner unchanged.
	 */
	public static void setStringToField(Activity activity,int resID, String value) {

		View field = activity.findViewById(resID);

		if (field instanceof TextView) {

			((TextView) field).setText(value);
		}
		else if (field instanceof Spinner) {
			Spinner spinner = (Spinner)field;
			SpinnerAdapter spadapter = spinner.getAdapter();
			if (spadapter instanceof SpinAdapter) {
				SpinAdapter adapter = (SpinAdapter)spadapter;
				spinner.setSelection(adapter.getPosition(new SpinItem(null, value)));
			}
			else if (spadapter instanceof ArrayAdapter<?>){				
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spadapter;
				spinner.setSelection(adapter.getPosition(value));
			}
		}
	}
	
	
	/**
	 * Gives false both for an unchecked box and when the id is not a CheckBox, so callers cannot
	 * tell these apart.
	 */
	public static boolean getCheckBoxValue(Activity activity,int resID) {
		View field = activity.findViewById(resID);
		
		if (field instanceof CheckBox){
			return  ((CheckBox) field).isChecked();
		}
		return false;
	}
	
	public static void setCheckBoxValue(Activity activity, int resID, boolean value) {
		View field = activity.findViewById(resID);
		
		if (field instanceof CheckBox){
			((CheckBox) field).setChecked(value) ;
		}
	}

	/**
	 * Enabling focus in touch mode first lets requestFocus succeed in touch mode on views
	 * otherwise focusable only by keys.
	 */
	public static void setFocusToField(Activity activity, int resID) {
		View field = activity.findViewById(resID);
		if (null != field) {
			field.setFocusableInTouchMode(true);
			field.requestFocus();
		}
	}

	
	/**
	 * Body cell for a table row: 18 sp text, 40 pixel height and a 1 pixel right margin that
	 * separates neighbouring cells.
	 */
	public static TextView createTableTextView(Activity activity, String title) {

		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 1;
		TextView tv = new TextView(activity);
		tv.setText(title);
		tv.setTextColor(ContextCompat.getColor(activity, R.color.black));
		tv.setTextAppearance(activity, android.R.attr.textAppearanceLarge);
		tv.setTextSize(18);
		tv.setHeight(40);
		tv.setLayoutParams(lp);
		tv.setBackgroundResource(R.drawable.subfile_table_rows_shape);
		tv.setBackgroundColor(Color.WHITE);
		tv.setPadding(10, 0, 10, 00);
		return tv;
	}

	/**
	 * Header cell built like the body cell but with white text, the header shape as background and
	 * extra right and bottom padding.
	 */
	public static TextView createTableHeaderTextView(Activity activity,
			String title) {

		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 1;
		TextView tv = new TextView(activity);
		tv.setText(title);
		tv.setTextColor(Color.WHITE);
		tv.setTextAppearance(activity, android.R.attr.textAppearanceLarge);
		tv.setTextSize(18);
		tv.setHeight(40);
		tv.setLayoutParams(lp);
		tv.setBackgroundResource(R.drawable.subfile_table_header_shape);
		tv.setPadding(10, 0, 20, 10);
		return tv;
	}

	/**
	 * Line spanning the row width with the given height in pixels; the one-argument form below
	 * uses 1.
	 */
	public static View createTableHorizontalLine(Activity activity, int height) {
		View line = new View(activity);
		line.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, height));
		line.setBackgroundColor(ContextCompat.getColor(activity, R.color.treeBackground));
		return line;
	}

	public static View createTableHorizontalLine(Activity activity) {
		return createTableHorizontalLine(activity, 1);
	}

	/**
	 * Vertical counterpart: the given width in pixels at full row height; the one-argument form
	 * uses 1.
	 */
	public static View createTableVerticelLine(Activity activity, int width) {
		View line = new View(activity);
		line.setLayoutParams(new TableRow.LayoutParams(width,
				TableRow.LayoutParams.MATCH_PARENT));
		line.setBackgroundColor(ContextCompat.getColor(activity, R.color.treeBackground));
		return line;
	}
	

	public static View createTableVerticelLine(Activity activity) {
			return createTableVerticelLine(activity, 1);
	}

	/**
	 * Adds a tab that starts SubfileView for subfileId, with title as tab tag, label and tabLabId
	 * extra, and subfileId2 passed as ROWID. The desktop and session extras are copied from the
	 * calling activity's intent. The activity must contain a TabHost with the platform tabhost id.
	 */
	public static void createSubfileInsideDetail(Activity activity,  String subfileId, String title, String subfileId2) {
    	TabHost th2 = (TabHost)activity.findViewById(android.R.id.tabhost);
        Intent intent = new Intent(activity,SubfileView.class);
        intent.putExtra("subfileId", subfileId);
        
        intent.putExtra("tabLabId", title);
        intent.putExtra("ROWID", subfileId2);
        
        intent.putExtra("desktop", activity.getIntent().getSerializableExtra("desktop"));    		        
        intent.putExtra("session", activity.getIntent().getSerializableExtra("session"));
        TabHost.TabSpec tab2 = th2.newTabSpec(title).setIndicator(title).setContent(intent);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.tabindicator, null);
        TextView tv1 = (TextView)view.findViewById(android.R.id.title);   
        tv1.setText(title);
        // Replaces the plain text indicator set above with the custom layout carrying the same
        // title.
        tab2.setIndicator(view);
        th2.addTab(tab2);
    }
	
	/**
	 * Inflates the action bar layout and fills its date field with the current date as day, month
	 * and four-digit year separated by dots.
	 */
	public static View createDateView(LayoutInflater layoutInflater) {
		
	    View view = layoutInflater.inflate(R.layout.actionbar, null);
	    ((TextView)view.findViewById(R.id.date)).setText(DateFormat.format("dd.MM.yyyy", new Date()));
	    return view;
	    
	}
	
    /**
     * A null title is shown as empty. The current date appears in a custom view only when the
     * show-date setting is Y, formatted as day, abbreviated month name and two-digit year.
     */
    public static void initActionBar(ActionBar actionbar, CharSequence title) {
    	if (title == null) {
    		title = "";
    	}
    	
    	actionbar.setTitle(title);
    	actionbar.setDisplayHomeAsUpEnabled(true);
    	actionbar.setDisplayShowTitleEnabled(true);
    	if ("Y".equals(GlobalSettings.getShowDate(actionbar.getThemedContext()))) {
    		actionbar.setCustomView(R.layout.actionbar);
    		((TextView)actionbar.getCustomView().findViewById(R.id.date)).setText(DateFormat.format("dd. MMM yy", new Date()));
    		actionbar.setDisplayShowCustomEnabled(true);
    	}
    }  
    
	/**
	 * Builds a tab label from the same layout that createSubfileInsideDetail uses.
	 */
	public static View createTabHostIndicatorView(Context context, String tabName) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tabindicator, null);
	    TextView title = (TextView) view.findViewById(android.R.id.title);
	    title.setText(tabName);
	    return view;
	}

	/**
	 * Registers the callback with the context while the view is in its window: the application
	 * would hold it until it is unregistered, so it goes when the view leaves the window, at the
	 * latest when the activity is destroyed.
	 */
	public static void registerComponentCallbacks(final Context context, View view, final ComponentCallbacks callback) {
		context.registerComponentCallbacks(callback);
		// Attaching again does not register the callback a second time, so after one detach the
		// callback stays unregistered even if the view returns to a window.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				context.unregisterComponentCallbacks(callback);
			}
		});
	}
}
