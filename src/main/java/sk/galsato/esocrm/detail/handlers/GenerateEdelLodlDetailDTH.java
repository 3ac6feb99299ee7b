/*
 * Builds the item table of a detail screen at run time from a data transfer and fills its approval
 * spinner from the local database. handle adds a heading, a header row with a select-all check
 * box, and for each numbered item a hidden id row, a main row with a quantity edit field and a
 * check box, and a second row holding poz and krek fields and a search button. Each view's id is a
 * Detlodledel base constant plus the item index, which is how the listeners find the views again.
 * The second row is shown only while the entered quantity differs from the original one.
 */
package sk.galsato.esocrm.detail.handlers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.adapters.SpinAdapter;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.FetchOpen;
import sk.galsato.esocrm.detail.impl.Detlodledel;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.views.DetailView;

public class GenerateEdelLodlDetailDTH implements DTHandler {

	@Override
	public Exception getException() {
		return null;
	}

	@Override
	public boolean isDTRequired() {
		return false;
    }
    
	@Override
	public void handle(final DataTransfer transfer, final DetailView detail) {
		// Weight-5 layout params used for the quantity field, the check boxes and every view in
		// the second row; one object is reused for all of them.
		final TableRow.LayoutParams rootParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 5f);

		// heading table widget
		final String kpoPrijNaz = (String)transfer.getObjValue("lodledel_kpoPrijNaz");
		// This container must exist in the current layout, otherwise the call on the next line
		// throws NullPointerException.
		final LinearLayout lodledelTable = (LinearLayout) detail.findViewById(R.id.lodledel_linearLayout3);
		lodledelTable.setBackgroundResource(R.color.tableBackground);

		final TableLayout listTable = new TableLayout(detail);
		listTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final LayoutInflater inflater = detail.getLayoutInflater();
		TextView inflTextView = (TextView) inflater.inflate(R.layout.detailtextview, null);

		inflTextView.setText(kpoPrijNaz);
		listTable.addView(inflTextView);
		addDetailDivider(detail, listTable, inflater);


		final WindowManager wm = (WindowManager)detail.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final Point displaySize = new Point();
		display.getSize(displaySize);

		// Widths are eighteenths of the screen width. On a 1080-pixel screen, 4 gives 240, 1 gives
		// 60, and 0 gives 0 for the hidden id column.
		final int tableColsWidthKprod = getColumnWidth(detail, 4);
		final int tableColsWidth = getColumnWidth(detail, 1);
		final int idCol = getColumnWidth(detail, 0);

		// headers		
		final TableRow headerRow = new TableRow(detail);
		headerRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerRow.setBackgroundResource(R.color.tableHeaderBackground);

		// Header cells take 4/18, 4/18, 2/18 and 5/18 of the width, with the select-all check box
		// after them.
		addTextViewColumn(detail, headerRow, tableColsWidthKprod, detail.getDetail().getContext().getString(R.string.lodlp_kprod), inflater, true);
		addTextViewColumn(detail, headerRow, tableColsWidthKprod, detail.getDetail().getContext().getString(R.string.lodlp_mnMj), inflater, true);
		addTextViewColumn(detail, headerRow, 2 * tableColsWidth, detail.getDetail().getContext().getString(R.string.lodlp_kmj), inflater, true);
		addTextViewColumn(detail, headerRow, tableColsWidthKprod + tableColsWidth, detail.getDetail().getContext().getString(R.string.lodlp_mnMjSku), inflater, true);

		final CheckBox checkBoxAllItems = new CheckBox(detail.getDetail().getContext());
		checkBoxAllItems.setLayoutParams(rootParams);
		checkBoxAllItems.setMaxWidth(tableColsWidth);
		checkBoxAllItems.setGravity(Gravity.LEFT);
		checkBoxAllItems.setId(Detlodledel.CHEK_BOX_ALL);
		// Walks the item check boxes from index 1 and stops at the first id that is missing, so
		// every box up to a gap in the numbering is set to the header box's state.
		checkBoxAllItems.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int i = 1;

				while(detail.getDetail().getContext().findViewById(Detlodledel.CHECK_BOX_ITEM + i) != null) {
					setChecked(Detlodledel.CHECK_BOX_ITEM + i, isChecked, detail);
					i++;
				}
			}
		});

		headerRow.addView(checkBoxAllItems);

		// add header
		listTable.addView(headerRow);
		lodledelTable.addView(listTable);

		addDetailDivider(detail, listTable, inflater);

		final TableLayout itemsTable = new TableLayout(detail);
		itemsTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Items are numbered from 1, and the loop stops at the first index with no "idLodlpCrm"
		// item, so any items after a gap in the numbering are never shown.
		int i = 1;

		// for each item
		while(transfer.getItem("idLodlpCrm" + i) != null) {
			final TableRow idRow = new TableRow(detail);
			idRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			idRow.setVisibility(View.GONE);

			final TableRow row = new TableRow(detail);
			row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			

			// The casts require kprod, kmj, mnMjSku, poz, krek and stsExpd to hold strings and
			// mnMj to hold a BigDecimal; a value of another type throws ClassCastException.
			final String kprod = (String)transfer.getItem("kprod" + i).getObjValue();
			final BigDecimal mnMj = (BigDecimal)transfer.getItem("mnMj" + i).getObjValue();
			final String kmj = (String)transfer.getItem("kmj" + i).getObjValue();
			final String mnMjSkuStr = (String)transfer.getItem("mnMjSku" + i).getObjValue();
			// A blank mnMjSku falls back to mnMj. For example, mnMj 12 with mnMjSku "" gives 12,
			// so the second row starts hidden. A non-numeric string throws NumberFormatException
			// here.
			final BigDecimal mnMjSku = StringUtil.isNullOrBlank(mnMjSkuStr) ? mnMj : new BigDecimal(mnMjSkuStr); 
			final String poz = (String)transfer.getItem("poz" + i).getObjValue();
			final String krek = (String)transfer.getItem("krek" + i).getObjValue();
			final String stsExpd = (String)transfer.getItem("stsExpd" + i).getObjValue();

			inflTextView = (TextView) inflater.inflate(R.layout.detailtextview, null);
			inflTextView.setText(String.valueOf(transfer.getObjValue("idLodlpCrm" + i)));
			inflTextView.setVisibility(View.GONE);
			inflTextView.setMaxWidth(idCol);
			// Each kind of view adds the item index to its own base, so item 3's quantity label
			// gets MNMJ_RESID + 3.
			inflTextView.setId(Detlodledel.IDLODLP_CRM_RESID + i);

			idRow.addView(inflTextView);

			itemsTable.addView(idRow);

			row.setId(Detlodledel.ROW_1_RESID + i);

			inflTextView = (TextView)inflater.inflate(R.layout.detailtextview, null);
			inflTextView.setText(kprod);
			inflTextView.setTypeface(Typeface.DEFAULT);
			inflTextView.setWidth(tableColsWidthKprod);
			inflTextView.setMaxLines(5);
			inflTextView.setMinWidth(tableColsWidthKprod);
			
			row.addView(inflTextView);

			inflTextView = (TextView)inflater.inflate(R.layout.detailtextview, null);
			// The text watcher later parses this label back into a BigDecimal, so it must hold
			// only the number or be empty.
			inflTextView.setText(mnMj == null ? "" : mnMj.toString());
			inflTextView.setTypeface(Typeface.DEFAULT);
			inflTextView.setWidth(tableColsWidth);
			inflTextView.setMaxLines(5);
			inflTextView.setId(Detlodledel.MNMJ_RESID + i);
			inflTextView.setMinWidth(tableColsWidthKprod);
			
			row.addView(inflTextView);

			inflTextView = (TextView)inflater.inflate(R.layout.detailtextview, null);
			inflTextView.setText(kmj);
			inflTextView.setTypeface(Typeface.DEFAULT);
			inflTextView.setWidth(tableColsWidth);
			inflTextView.setMaxLines(5);
			inflTextView.setMinWidth(2 * tableColsWidth);

			row.addView(inflTextView);

			EditText inflEditText = (EditText)inflater.inflate(R.layout.detailedittext, null);
			inflEditText.setLayoutParams(rootParams);
			// The text is set before the filter is installed, so the initial value is not checked
			// against the range.
			inflEditText.setText(mnMjSku == null ? null : mnMjSku.toString());
			inflEditText.setHint(R.string.lodlp_mnMjSku);
			inflEditText.setWidth(tableColsWidth);
			inflEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			inflEditText.setMaxWidth(tableColsWidthKprod + 1);
			// The second row starts visible only when the two quantities compare unequal. For
			// example, mnMj 10 with mnMjSku 8 shows it, while equal values hide it.
			final int visibilityDoubles = MathUtil.equalConsiderNulls(mnMjSku, mnMj) ? View.GONE : View.VISIBLE;
			final int newMnMjSkuId = Detlodledel.NEW_MNMJSKU_ET_RESID + i;
			inflEditText.setId(newMnMjSkuId);
			// Typed input must stay between zero and the original quantity. When mnMj is not
			// greater than zero, every insertion is rejected, because isInRange requires max to be
			// greater than min.
			inflEditText.setFilters(new InputFilter[] { new MinMaxFilter(Util.ZERO_BIG_DECIMAL, mnMj)});
			inflEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					final BigDecimal mnMjSkuVal;
					try {
						mnMjSkuVal = StringUtil.isNullOrBlank(s.toString()) ? null : new BigDecimal(s.toString());
					} catch (final NumberFormatException nfe) {
						// Text that does not parse as a number leaves the rows unchanged, while
						// blank text counts as null.
						return;
					}
					// recover the item index from this edit text's id
					final int idVal = newMnMjSkuId - Detlodledel.NEW_MNMJSKU_ET_RESID;

					// The original quantity is read back from its label rather than captured, and
					// a blank label gives null.
					final TextView mnMj = (TextView)detail.getDetail().getContext().findViewById(Detlodledel.MNMJ_RESID + idVal);
					final BigDecimal mnMjVal = (mnMj != null && !StringUtil.isNullOrBlank(mnMj.getText().toString())) ? new BigDecimal(mnMj.getText().toString()) : null;
					
					final int visibility = MathUtil.equalConsiderNulls(mnMjSkuVal, mnMjVal) ? View.GONE : View.VISIBLE;
					
					// The second row for this index is created later in the same loop pass, so it
					// exists by the time the user can type into this field.
					final TableRow row2 = (TableRow)detail.getDetail().getContext().findViewById(Detlodledel.ROW_2_RESID + idVal);
					row2.setVisibility(visibility);
					
					final EditText newPoz = (EditText)detail.getDetail().getContext().findViewById(Detlodledel.NEW_POZ_ET_RESID + idVal);
					// Once the quantities match again, the poz and krek entries in the hidden row
					// are cleared so their old values do not remain.
					if(newPoz != null && MathUtil.equalConsiderNulls(mnMjSkuVal, mnMjVal)) {
						newPoz.setText("");
					}
							
					final EditText newKrek = (EditText)detail.getDetail().getContext().findViewById(Detlodledel.NEW_KREK_ET_RESID + idVal);
					if(newKrek != null && MathUtil.equalConsiderNulls(mnMjSkuVal, mnMjVal)) {
						newKrek.setText("");
					}
					
				}	});

			row.addView(inflEditText);

			final CheckBox checkBoxItem = new CheckBox(detail.getDetail().getContext());
			checkBoxItem.setLayoutParams(rootParams);
			checkBoxItem.setId(Detlodledel.CHECK_BOX_ITEM + i);
			checkBoxItem.setMaxWidth(tableColsWidth);
			// The box starts checked only when stsExpd equals the approved status; a null stsExpd
			// leaves it unchecked.
			checkBoxItem.setChecked(Detlodledel.STS_EXPD_APPROVED.equals(stsExpd));

			row.addView(checkBoxItem);

			itemsTable.addView(row);

			final TableRow rowDublicate = new TableRow(detail);
			rowDublicate.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			rowDublicate.setId(Detlodledel.ROW_2_RESID + i);
			rowDublicate.setVisibility(visibilityDoubles);

			EditText inflPoz = (EditText)inflater.inflate(R.layout.detailedittext, null);
			inflPoz.setLayoutParams(rootParams);
			inflPoz.setText(StringUtil.isNullOrBlank(poz) ? "" : poz);
			inflPoz.setHint(R.string.lodlp_poz);
			inflPoz.setInputType(InputType.TYPE_CLASS_TEXT);
			inflPoz.setId(Detlodledel.NEW_POZ_ET_RESID + i);

			rowDublicate.addView(inflPoz);

			EditText inflKrek = (EditText)inflater.inflate(R.layout.detailedittext, null);
			inflKrek.setLayoutParams(rootParams);
			inflKrek.setText(StringUtil.isNullOrBlank(krek) ? "" : krek);
			inflKrek.setHint(R.string.lodlp_krek);
			inflKrek.setInputType(InputType.TYPE_CLASS_TEXT);

			final int newKrekId = Detlodledel.NEW_KREK_ET_RESID + i;
			inflKrek.setId(newKrekId);

			rowDublicate.addView(inflKrek);

			final ImageButton findKrek = new ImageButton(detail.getDetail().getContext());
			findKrek.setLayoutParams(rootParams);
			findKrek.setImageResource(R.drawable.handglass);
			findKrek.setBackgroundColor(detail.getBaseContext().getResources().getColor(R.color.tableBackground));
			findKrek.setId(Detlodledel.NEW_KREK_IB_RESID + i);

			findKrek.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a krek fetch bound to the detail view. The fetched krek goes into this
					// row's field, which is named by its numeric id as a string, and the fetch
					// name includes that id so each row's fetch has a distinct name.
					FetchOpen fetchOpen = new FetchOpen("krek");
					fetchOpen.setName("fetch_krek" + newKrekId);
					fetchOpen.setBoundToDetail(true);

					fetchOpen.setFetchField(String.valueOf(newKrekId));
					fetchOpen.setBoundToDetail(true);

					fetchOpen.addField(String.valueOf(newKrekId), "krek");

					detail.startFetch(fetchOpen, true);
				}
			});

			rowDublicate.addView(findKrek);

			itemsTable.addView(rowDublicate);
			addDetailDivider(detail, itemsTable, inflater);
			i++;
		}

		lodledelTable.addView(itemsTable);

		initSpinners(transfer, detail);
	}

	/**
	 * A null width keeps the width set by the inflated layout, and bold selects the bold default
	 * typeface instead of the plain one.
	 */
	private void addTextViewColumn(final DetailView detail, final TableRow headerRow, Integer widthPx, final String strVal, LayoutInflater inflater, final boolean bold) {
		TextView tableHeader = (TextView)inflater.inflate(R.layout.detailtextview, null);
		tableHeader.setText(strVal);
		tableHeader.setTypeface(bold ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.DEFAULT);
		tableHeader.setTextColor(detail.getDetail().getContext().getResources().getColor(R.color.tableHeaderText));
		if (widthPx != null) {
			tableHeader.setWidth(widthPx);
		}
		tableHeader.setMaxLines(5);
		headerRow.addView(tableHeader);
	}

	private int getColumnWidth(final DetailView detail, final int sizeDivident) {
		final Display display = ((WindowManager)detail.getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final Point displaySize = new Point();
		display.getSize(displaySize);
		// Multiplying before dividing keeps precision: for a 1000-pixel screen with 4, 4000 / 18
		// gives 222, whereas 1000 / 18 * 4 would give 220.
		return displaySize.x * sizeDivident / 18;
	}
	
	/**
	 * Adds a black row with a 2-pixel-high divider as a separator to the given table.
	 */
	public void addDetailDivider(final DetailView detail, final TableLayout lodledelTable, final LayoutInflater inflater) {
		final TableRow tableRow = new TableRow(detail);
		tableRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final TextView detailDivider = (TextView)inflater.inflate(R.layout.detaildivider, null);
		detailDivider.setHeight(2);

		tableRow.addView(detailDivider);
		tableRow.setBackgroundResource(R.color.black);

		lodledelTable.addView(tableRow);
	}

	private void setChecked(int fieldId, boolean isChecked, DetailView detail) {
		// An id with no check box behind it is skipped.
		final CheckBox checkBox = (CheckBox)detail.getDetail().getContext().findViewById(fieldId);
		if (checkBox != null) {
			checkBox.setChecked(isChecked);
		}
	}
	
	/**
	 * Init spinners inside detail screen. Use data from result set and result keys.
	 */
	private void initSpinners(DataTransfer transfer, DetailView detail) {
		final Spinner spinner = (Spinner)detail.findViewById(R.id.approvalKos);
		final DBAccess dba = new DBAccess(detail);
		// The transfer id is appended to the query text, which ends with "where EDEL_LODL._ID = ".
		Cursor c = dba.executeQuery(getApprovalKosSpinnerSql() + transfer.getId());

		final List<String> spinnerKeys = new LinkedList<String>();
		final List<String> spinnerValues = new LinkedList<String>();

		// The cursor and the database access are closed in the finally block even if reading a row
		// fails.
		try {
			while (c.moveToNext()) {
				spinnerKeys.add(c.getString(0));
				// Keys are the user id column, and labels join MNO and PRZ with a space; the two
				// lists stay in matching order for createArrayItems.
				spinnerValues.add(c.getString(1) + " " + c.getString(2));
			}
			
		} finally {
			c.close();
			dba.close();
		}

		final SpinItem[] sItems = SpinItem.createArrayItems(spinnerValues, spinnerKeys, detail, R.string.approvalKos);
		spinner.setAdapter(new SpinAdapter(detail, sItems));
	}

	public static String getApprovalKosSpinnerSql() {
		// Selects the CRM_KOS rows whose ICI matches the EDEL_LODL row's KPOPRIJICI; PIN is the
		// fourth column, which initSpinners does not read.
		return   "select \tCRM_KOS._ID  \tas IDUSER, "  
				+"\tCRM_KOS.MNO     as MNO, "  
				+"\tCRM_KOS.PRZ     as PRZ, "
				+"\tCRM_KOS.PIN\t\tas PIN from EDEL_LODL "  
				+"inner join CRM_KOS on CRM_KOS.ICI = EDEL_LODL.KPOPRIJICI "
				+"where EDEL_LODL._ID = ";
	}

	/**
	 * Rejects input whose resulting value falls outside the min/max range.
	 */
	private static class MinMaxFilter implements InputFilter {
		private BigDecimal min;
		private BigDecimal max;

		MinMaxFilter(final BigDecimal min, final BigDecimal max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
			try {
				// This checks the edited text: dest with dstart/dend replaced by the new text.
				final String newString = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString();

				final BigDecimal value = new BigDecimal(newString);
				return isInRange(this.min, this.max, value) ? null : "";

			} catch (final NumberFormatException nfe) {
				// Text that does not parse, such as a lone "." or the empty string left after
				// deleting everything, is logged and answered with "". For a deletion the source
				// is already empty, so returning "" still lets the deletion through.
				Log.exception(this, nfe);
			}
			return "";
		}

		private boolean isInRange(final BigDecimal min, final BigDecimal max, final BigDecimal value) {
			// Both bounds are inclusive, and when max is not greater than min, as with min 0 and
			// max 0, no value passes.
			return MathUtil.isGreater(max, min) && MathUtil.isLessOrEqual(value, max) && MathUtil.isGreaterOrEqual(value, min);
		}
	}
}
