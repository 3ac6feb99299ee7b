/*
 * Builds the monitor detail screen from a DataTransfer and appends two tables to a LinearLayout: a
 * header with one numeric field, then three rows for each numbered item. handle sets the editable
 * flag first, so every field and checkbox built afterwards reads it. Each input widget gets a
 * numeric view id and a DefaultEsoData stored in the DataTransfer under that id as a string, e.g.
 * 1003 for item 3's price. This shared key ties each widget to its data value.
 */
package sk.galsato.esocrm.detail.handlers;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.comps.EsoData;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.views.DetailView;

public class GenerateMonitorDTH implements DTHandler {

	/**
	 * View id and data name of the header field. Item ids run from 1001 up to 5000 plus the item
	 * count, so they stay clear of this value only while there are fewer than 5001 items.
	 */
	public static int cppolId = 10001;

	public static int stretUkonId = 10002;

	private static final long serialVersionUID = 3975857294941687545L;
	
	/**
	 * Instance state written by handle and read by every field and checkbox builder, so handle
	 * must set it before calling them.
	 */
	boolean editable = true;
	
	/**
	 * Width 0 with weight 1 makes the widgets that use it share the row's spare width equally.
	 */
	TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	
	public void handle(DataTransfer dt, DetailView window) {
		LayoutInflater inflater = window.getLayoutInflater();
		LinearLayout linearLayout = (LinearLayout) window.findViewById(R.id.monitor_linearLayout3);
		// Only an exact "Y" makes the screen read-only; null or any other value leaves it
		// editable.
		editable = !"Y".equals(dt.getStringValue("stretUkon"));
		// The same flag is stored in preferences under "dnesUkon".
		PreferenceUtil.putBoolean("dnesUkon", "Y".equals(dt.getStringValue("stretUkon")), window.getApplicationContext());
		
		// The header is added first, so it sits above the item table in the layout.
		createMonitorHeader(dt, window, inflater, linearLayout);
		createMonitorItems(dt, window, inflater, linearLayout);
		
	}

	private void createMonitorItems(DataTransfer dt, DetailView window,
			LayoutInflater inflater, LinearLayout linearLayout) {
		
		TableLayout tableMain = (TableLayout) inflater.inflate(R.layout.detailtablelayout, null);
		tableMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Items are numbered from 1 until no "naz" value is present
		int i = 1;
		while (true) {
			String name = (String)dt.getObjValue("naz" + i);
			if (name == null) {
				break;
			}
			TableRow row = (TableRow) inflater.inflate(R.layout.detailtablerow, null);
			
			String monitor = (String)dt.getObjValue("monSpec" + i);
			String zaRok = (String)dt.getObjValue("monTyp" + i);
			String monKod = (String)dt.getObjValue("monKod" + i);
			// Price and note are read under the same keys that are registered below, e.g. "1002"
			// and "2002" for item 2. A value stored earlier under those ids is therefore shown
			// again.
			String cena = (String)dt.getObjValue("" + (1000 + i));
			String poznamka = (String)dt.getObjValue("" + (2000 + i));
			
			TextView txtKod = (TextView)inflater.inflate(R.layout.detailtextview, null);
			txtKod.setText(monKod);
			row.addView(txtKod);
			
			TextView txtNaz = (TextView)inflater.inflate(R.layout.detailtextview, null);
			txtNaz.setPadding(10, 0, 0, 0);
			txtNaz.setText(name);
			txtNaz.setLayoutParams(params);
			txtNaz.setTextColor(txtNaz.getResources().getColor(R.color.tableText));
			row.addView(txtNaz);
			
			createLabel(inflater, zaRok, row);
			createLabel(inflater, monitor, row);
			
			tableMain.addView(row);
			
			TableRow row2 = (TableRow) inflater.inflate(R.layout.detailtablerow, null);

			createLabel(inflater, R.string.monitor_pbol, row2);
			// Checkbox ids use three ranges per item: 3000+i, 4000+i and 5000+i. These ranges stay
			// apart only while there are fewer than 1000 items.
			createCheckBox(dt, inflater, (i + 3000), row2);
			
			createLabel(inflater, R.string.monitor_pmpult, row2);
			createCheckBox(dt, inflater, (i + 4000), row2);
			
			EditText titEdit = (EditText) inflater.inflate(R.layout.detailedittext, null);
			titEdit.setId((1000 + i));
			titEdit.setFocusable(editable);
			titEdit.setHint(R.string.monitor_cena);
			titEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			titEdit.setLayoutParams(params);
			DefaultEsoData dsd = new DefaultEsoData();
			dsd.setName("" + (1000 + i));
			// A null or blank price leaves the field empty and the item without a value, but the
			// item is still registered under its id.
			if (!StringUtil.isNullOrBlank(cena)) {
				titEdit.setText(cena);
				dsd.setObjValue(cena);
			}
			
			dt.setItem(dsd);
			
			row2.addView(titEdit);

			createLabel(inflater, R.string.monitor_pakc, row2);
			createCheckBox(dt, inflater, (i + 5000), row2);
			
			tableMain.addView(row2);
			
			TableRow row3 = (TableRow) inflater.inflate(R.layout.detailtablerow, null);
			
			EditText proEdit = (EditText) inflater.inflate(R.layout.detailedittext, null);
			// The note is shown even when it is blank, but below only a non-blank note is stored
			// as the item's value.
			proEdit.setText(poznamka);
			proEdit.setId((2000 + i));
			proEdit.setFocusable(editable);
			proEdit.setHint(R.string.monitor_poz);
			proEdit.setTextColor(proEdit.getResources().getColor(R.color.tableText));
			proEdit.setLayoutParams(params);
			dsd = new DefaultEsoData();
			dsd.setName("" + (2000 + i));
			if (!StringUtil.isNullOrBlank(poznamka)) {
				proEdit.setText(poznamka);
				dsd.setObjValue(poznamka);
			}
			dt.setItem(dsd);
			
			row3.addView(proEdit);

			tableMain.addView(row3);
			
			i += 1;
		}
		linearLayout.addView(tableMain);
	}

	/**
	 * Adds a plain text cell in the table text color; the overload below does the same with a
	 * string resource id.
	 */
	private void createLabel(LayoutInflater inflater, String text, TableRow row) {
		TextView txtKod = (TextView)inflater.inflate(R.layout.detailtextview, null);
		txtKod.setText(text);
		txtKod.setTextColor(txtKod.getResources().getColor(R.color.tableText));
		row.addView(txtKod);
	}

	private void createLabel(LayoutInflater inflater, int labelId, TableRow row) {
		TextView txtKod = (TextView)inflater.inflate(R.layout.detailtextview, null);
		txtKod.setText(labelId);
		txtKod.setTextColor(txtKod.getResources().getColor(R.color.tableText));
		row.addView(txtKod);
	}

	/**
	 * The box starts checked only if an existing item under the same id holds "Y". The item is
	 * then replaced with "Y" or "N", so a missing item becomes "N".
	 */
	private void createCheckBox(DataTransfer dt, LayoutInflater inflater, int id, TableRow row) {
		CheckBox chb = (CheckBox) inflater.inflate(R.layout.detailcheckbox, null);
		chb.setLayoutParams(params);
		chb.setId(id);
		// When not editable, the box can be neither changed nor focused.
		chb.setEnabled(editable);
		chb.setFocusable(editable);
		// The tag repeats the id as a string, matching the data item's name.
		chb.setTag("" + id);
		EsoData item = dt.getItem("" + id);
		if (item != null && "Y".equals(dt.getItem("" + id).getObjValue())) {
			chb.setChecked(true);
		}
		DefaultEsoData dsd = new DefaultEsoData();
		dsd.setName("" + id);
		dsd.setObjValue(chb.isChecked() ? "Y" : "N");
		dt.setItem(dsd);

		row.addView(chb);
	}

	private void createMonitorHeader(DataTransfer dt, DetailView window,
			LayoutInflater inflater, LinearLayout linearLayout) {

		TableLayout ll = (TableLayout) inflater.inflate(R.layout.detailtablelayout, null);
		
		TableRow row1 = (TableRow) inflater.inflate(R.layout.detailtablerow, null);
		String nazIci = (String)dt.getObjValue("nazIci");
		String nazMon = (String)dt.getObjValue("nazMon");
		// The value must be an Integer or null; any other type throws ClassCastException.
		Integer cppol = (Integer)dt.getObjValue("cppol");
		
		TextView txt = (TextView)inflater.inflate(R.layout.detailtextview, null);
		// String concatenation prints a missing name as "null".
		txt.setText("Monitor: " + nazIci + " - " + nazMon);
		row1.addView(txt);
		ll.addView(row1);
		
		TableRow row2 = (TableRow) inflater.inflate(R.layout.detailtablerow, null);
		String angLabel = window.getApplicationContext().getString(R.string.monitor_cppol_header);
		TextView angPot = (TextView)inflater.inflate(R.layout.detailtextview, null);
		angPot.setText(angLabel);
		row2.addView(angPot);
		EditText cppolEdit = (EditText) inflater.inflate(R.layout.detailedittext, null);
		cppolEdit.setId(cppolId);
		cppolEdit.setFocusable(editable);
		cppolEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		cppolEdit.setLayoutParams(params);
		DefaultEsoData dsd = new DefaultEsoData();
		dsd.setName("" + cppolId);
		// Without cppol the field is left empty and the item is stored without a value.
		if (cppol != null) {
			cppolEdit.setText("" + cppol);
			dsd.setObjValue(cppol);
		}
		
		dt.setItem(dsd);
		row2.addView(cppolEdit);
		ll.addView(row2);

		TableRow row3 = (TableRow) inflater.inflate(R.layout.detailtablerow, null);
		TextView txtProst = (TextView)inflater.inflate(R.layout.detailtextview, null);
		// Adds a blank row after the header field.
		txtProst.setText("");
		row3.addView(txtProst);
		ll.addView(row3);
		
		linearLayout.addView(ll);
	}

	@Override
	public boolean isDTRequired() {
		// Reports that a DataTransfer is not required, and getException below reports no
		// exception.
		return false;
	}

	@Override
	public Exception getException() {
		return null;
	}
}
