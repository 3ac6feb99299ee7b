/*
 * Shows a monthly calendar grid that marks days that have task due dates (CRM_ULOHY.dtpoz) or
 * meeting dates (CRM_STRET.datum), and below it lists the meetings and tasks of a chosen day.
 * onCreate builds the grid and posts calendarUpdater, which loads all marker dates into the
 * adapter. The previous/next buttons and clicks on spill-over days change month in place and then
 * call refreshCalendar. Clicking a day, or opening the screen, fills two tables through showTable
 * by querying rows whose date column equals the day string in yyyy-MM-dd form.
 */
package sk.galsato.esocrm;

import android.app.ActionBar;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import sk.galsato.esocrm.adapters.CalendarAdapter;
import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.ui.UIUtil;

public class CalendarActivity extends EsoCRMActivity {

	/**
	 * month is the displayed month and is the instance the adapter was constructed with. itemmonth
	 * is a clone that only calendarUpdater advances.
	 */
	public GregorianCalendar month, itemmonth;// calendar instances.

	public CalendarAdapter adapter;// adapter instance
	public Handler handler;// for grabbing some event values for showing the dot
							// marker.
	public ArrayList<String> ulohy;
	/**
	 * Date strings collected by calendarUpdater; ulohy holds task due dates and stret holds
	 * meeting dates.
	 */
	public ArrayList<String> stret;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);

		ActionBar bar = this.getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);

		// create an instance of GregorianCalendar with the current month
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		// Cloning keeps itemmonth independent, so later changes to month do not move it.
		itemmonth = (GregorianCalendar) month.clone();// create a clone for the
														// item month

		// create an empty arraylist for storing days having event.
		ulohy = new ArrayList<String>();
		stret = new ArrayList<String>();

		adapter = new CalendarAdapter(this, month);

		// show week days ( the local language sensitive week days)
		GridView gridDaysOfWeek = (GridView) this.findViewById(R.id.gridviewDays);

		String[] daysOfWeek = getResources().getStringArray(R.array.days_of_week);

		ArrayAdapter<String> daysAdapter = new ArrayAdapter<String>(this, R.layout.calendar_days_of_week, daysOfWeek);
		gridDaysOfWeek.setAdapter(daysAdapter);

		GridView gridview = (GridView) this.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);

		handler = new Handler();
		// Posting to the handler defers the database load until after onCreate, on the thread that
		// created the handler.
		handler.post(calendarUpdater);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(DateFormat.format("MMMM yyyy", month));

		RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
			}
		});

		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				String selectedGridDate = CalendarAdapter.dayString.get(position);
				String[] separatedTime = selectedGridDate.split("-");
				// The grid date is split on "-" and its third part, the day, has leading zeros
				// stripped, so "2012-12-02" gives 2.
				String gridvalueString = separatedTime[2].replaceFirst("^0*", "");// taking
																					// last
																					// part
																					// of
																					// date.
																					// ie;
																					// 2
																					// from
																					// 2012-12-02.
				int gridvalue = Integer.parseInt(gridvalueString);
				// navigate to next or previous month on clicking offdays.
				if ((gridvalue > 10) && (position < 8)) {
					// A day above 10 in the first eight cells belongs to the previous month. For
					// example, day 29 at position 2 moves back a month.
					setPreviousMonth();
					refreshCalendar();
				} else if ((gridvalue < 7) && (position > 28)) {
					setNextMonth();
					refreshCalendar();
				}
				((CalendarAdapter) parent.getAdapter()).setSelected(v);

				// The tables use the clicked cell's date string even when the month has just
				// changed.
				CalendarActivity.this.showStretTable(selectedGridDate);
				CalendarActivity.this.showUlohyTable(selectedGridDate);
			}
		});

		// Formatted in yyyy-MM-dd with Locale.US so that it matches the stored date strings the
		// tables compare against.
		String systemdateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(DateTimeUtil
				.getSystemDate().getTime());
		this.showStretTable(systemdateString);
		this.showUlohyTable(systemdateString);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow enabled in onCreate closes this screen.
			this.finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void setNextMonth() {
		// In the last month of the year, the calendar moves to the first month of the next year,
		// on day 1. Otherwise only the MONTH field is incremented.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) + 1);
		}
	}

	protected void setPreviousMonth() {
		// In the first month of the year, the calendar moves to the last month of the previous
		// year, on day 1.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
		}
	}

	/**
	 * Rebuilds both marker lists from scratch on each run, so repeated posts never accumulate
	 * duplicates.
	 */
	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			ulohy.clear();
			stret.clear();
			DBDataStorage storage = new DBDataStorage(CalendarActivity.this);
			Cursor c = storage.executeQuery("select dtpoz from CRM_ULOHY where dtpoz is not null");
			c.moveToFirst();
			// collect task due dates
			for (int i = 0; i < c.getCount(); i++) {
				String date_ = c.getString(0);
				ulohy.add(date_);
				c.moveToNext();
			}
			adapter.setUlohy(ulohy);

			Cursor c2 = storage.executeQuery("select datum from CRM_STRET where datum is not null");
			c2.moveToFirst();
			// collect meeting dates
			for (int i = 0; i < c2.getCount(); i++) {
				String date_ = c2.getString(0);
				stret.add(date_);
				c2.moveToNext();
			}

			c2.close();
			adapter.setStret(stret);
			// Each run advances itemmonth by one day.
			itemmonth.add(GregorianCalendar.DATE, 1);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The adapter recomputes its days for the changed month, and calendarUpdater is posted again
	 * to reload the markers before the title shows the new month.
	 */
	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater);

		title.setText(DateFormat.format("MMMM yyyy", month));

	}

	private void showStretTable(String daySelected) {
		Resources resources = getResources();

		// The header order must match the selected column order, because showTable reads column i
		// for header i.
		String[] headers = new String[] { resources.getString(R.string.stret_trvanie),
				resources.getString(R.string.stret_miesto), resources.getString(R.string.stret_predmet),
				resources.getString(R.string.stret_priebeh), resources.getString(R.string.stret_zaver),
				resources.getString(R.string.stret_datum) };

		// The selected day is matched by string equality, so it must have the same yyyy-MM-dd form
		// as the datum values.
		this.showTable(
				"select trvanie, miesto, predmet, priebeh, zaver, datum from CRM_STRET where datum = '" + daySelected
						+ "'", R.id.linearLayoutStret, R.id.stret, headers);
	}

	private void showUlohyTable(String daySelected) {
		Resources resources = getResources();

		String[] headers = new String[] { resources.getString(R.string.ulohy_typ),
				resources.getString(R.string.ulohy_sts), resources.getString(R.string.ulohy_popis),
				resources.getString(R.string.ulohy_riesprz), resources.getString(R.string.ulohy_zadprz),
				resources.getString(R.string.ulohy_dtpoz) };

		this.showTable(
				"select typ, sts, popis, riesprz, zadprz, dtpoz from CRM_ULOHY where dtpoz = '" + daySelected + "'",
				R.id.linearLayoutUlohy, R.id.ulohy, headers);
	}

	/**
	 * Child 0 of the layout is kept, and the table added by a previous call sits at index 1, so
	 * only that child is removed before rebuilding. With no rows, both the title and the layout
	 * are hidden.
	 */
	private void showTable(String sql, Integer linearLayout, Integer titleId, String[] headers) {
		DBDataStorage dbHelper = new DBDataStorage(this);

		Cursor c = dbHelper.executeQuery(sql);
		c.moveToFirst();

		LinearLayout linearLayoutParent = (LinearLayout) findViewById(linearLayout);
		if (linearLayoutParent.getChildCount() > 1) {
			linearLayoutParent.removeViewAt(1);
		}

		final TextView linearHeaderView = (TextView) findViewById(titleId);

		if (c.getCount() == 0) {
			linearHeaderView.setVisibility(View.GONE);
			linearLayoutParent.setVisibility(View.GONE);
			return;
		}

		TableLayout tableLayout = new TableLayout(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		tableLayout.setLayoutParams(lp);

		TableRow trHeader = new TableRow(this);
		// The first column holds a 1-based row number under the fixed "Pci" caption, so each row
		// is one cell wider than headers.
		trHeader.addView(getTableHeaderTextView("Pci", true));

		for (int i = 0; i < headers.length; i++) {
			trHeader.addView(getTableHeaderTextView(headers[i], true));
		}
		TableLayout.LayoutParams lpTr = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		tableLayout.addView(trHeader, lpTr);

		tableLayout.addView(UIUtil.createTableHorizontalLine(this, 1));

		for (int rowIndex = 0; rowIndex < c.getCount(); rowIndex++) {
			TableRow tableRow = new TableRow(this);
			tableRow.addView(getTableHeaderTextView(Integer.toString(rowIndex + 1), false));

			for (int i = 0; i < headers.length; i++) {
				// Exactly headers.length columns are read per row, so the query must select at
				// least that many columns.
				tableRow.addView(getTableHeaderTextView(c.getString(i), false));
			}

			tableLayout.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			tableLayout.addView(UIUtil.createTableHorizontalLine(this));
			c.moveToNext();
		}
		linearLayoutParent.addView(tableLayout);
		linearLayoutParent.setVisibility(View.VISIBLE);
		linearHeaderView.setVisibility(View.VISIBLE);
	}

	private TextView getTableHeaderTextView(String text, boolean isHeader) {
		TextView textView = UIUtil.createTableHeaderTextView(this, text);
		int bgresource = isHeader ? R.drawable.subfile_table_header_shape : R.drawable.subfile_table_rows_shape;

		textView.setBackgroundResource(bgresource);

		if (!isHeader) {
			int color = getResources().getColor((R.color.tableText));
			textView.setTextColor(color);
		}
		// The minimum height is in raw pixels, not density-independent units.
		int heightInPx = 60;

		textView.setMinimumHeight(heightInPx);

		return textView;
	}
}
