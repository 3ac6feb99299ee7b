/*
 * Builds a paged checkbox form inside a detail screen from the values in a DataTransfer, and
 * rebuilds it whenever the page changes. handle reads the page size from settings and wires the
 * Next/Previous buttons. It then clears the host layout and fills a new table: a title row with a
 * page counter, a row with checkbox 999, and one row per numbered product, grouped under SKU
 * header rows. Rows outside the current page still get their checkbox and stored item, but are
 * hidden. The actualPage and itemsPerPage fields persist across calls, and the button listeners
 * change actualPage and call handle again on the same objects.
 */
package sk.galsato.esocrm.detail.handlers;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.IPInfo;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.listener.DnesCBListener;
import sk.galsato.esocrm.views.DetailView;

public class GenerateFormDTH implements DTHandler {
	/**
	 * 1-based index of the page being shown; kept between handle calls so the button listeners and
	 * setActualPage can move it before the table is rebuilt.
	 */
	int actualPage = 1;
	/**
	 * Rows per page as read from settings in handle; Integer.MAX_VALUE once the setting is -1.
	 */
	int itemsPerPage = 1;

	public GenerateFormDTH() {
	}

	/**
	 * Handles the data transfers - generates text views and check boxes.
	 */
	@Override
	public void handle(DataTransfer dt, DetailView detail) {

		// Keeps the soft keyboard hidden on this screen, since the form built below holds only
		// text views and checkboxes.
		detail.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Integer.parseInt throws NumberFormatException if the stored setting is not a whole
		// number.
		this.itemsPerPage = Integer.parseInt(GlobalSettings
				.getRowNumShowDetail(detail.getBaseContext())); //fetch the number of items per page from settings
		
		// -1 means no paging: with Integer.MAX_VALUE every row falls on page 1, and getMaxPage
		// returns 1 for every count.
		if (this.itemsPerPage == -1) {
			this.itemsPerPage = Integer.MAX_VALUE;
		}
 
		Button nextButton = (Button) detail.findViewById(R.id.buttonNext);
		Button previousButton = (Button) detail
				.findViewById(R.id.buttonPrevious);

		// Listeners are attached only on the first call, so repeated calls on page changes do not
		// stack or replace them.
		setNextPreviousButtonListeners(nextButton, previousButton, dt, detail);

		// Needs "objCounter" set to an Integer in dt before handle runs.
		int maxPages = getMaxPage(dt);

		// Uses the maxPages just computed from the page size read above, so the button states
		// match the current paging.
		setButtonClickability(nextButton, previousButton, maxPages);

		TableRow.LayoutParams textParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		TableRow.LayoutParams headerParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// A width of 0 with a weight makes the row share its width by weight: 0.6 here and for
		// names, 0.4 for the DO/DMIN checkbox, 0.1 for each narrow column.
		headerParams.width = 0;
		headerParams.weight = 0.6f;

		TableRow.LayoutParams layoutParamsNaz = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		layoutParamsNaz.width = 0;
		layoutParamsNaz.weight = 0.6f;
		layoutParamsNaz.gravity = Gravity.CENTER_VERTICAL;

		TableRow.LayoutParams layoutParamsCb = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		layoutParamsCb.width = 0;
		layoutParamsCb.weight = 0.4f;

		TableRow.LayoutParams layoutParamsEmpty = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		layoutParamsEmpty.width = 0;
		layoutParamsEmpty.weight = 0.1f;

		final LinearLayout titleLayout = (LinearLayout) detail
				.findViewById(R.id.detform_linearLayout3);
		// handle runs again on every page change; clearing the container first keeps the old table
		// from staying next to the new one.
		titleLayout.removeAllViewsInLayout();

		TableLayout tableLayout = new TableLayout(detail);
		tableLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TableRow headerRow = new TableRow(detail);
		headerRow.setLayoutParams(textParams);
		LayoutInflater li = detail.getLayoutInflater();

		//create the form title
		String formTitle = (String) dt.getObjValue("nazIci");
		TextView headerTextView = (TextView) li.inflate(
				R.layout.detailtextview, null);
		headerTextView.setText("Formul\u00e1r " + formTitle);
		headerTextView.setLayoutParams(headerParams);
		headerTextView.setWidth(2);
		headerRow.addView(headerTextView);

		//create the current/available page number text
		String pages = this.actualPage + " z " + maxPages;
		// Shows for example "2 z 4" when actualPage is 2 and maxPages is 4.
		TextView pagesTextView = (TextView) li.inflate(
				R.layout.detailtextview, null);
		pagesTextView.setText(pages);
		pagesTextView.setLayoutParams(layoutParamsEmpty);
		pagesTextView.setGravity(Gravity.RIGHT);
		headerRow.addView(pagesTextView);
		tableLayout.addView(headerRow);

		//Add the "for DO/DMIN" row that includes the corresponding checkbox
		TableRow dodminRow = new TableRow(detail);
		dodminRow.setLayoutParams(textParams);
		TextView dodminTextView = (TextView) li.inflate(
				R.layout.detailtextview, null);
		dodminTextView.setText(detail.getBaseContext().getString(
				R.string.for_dodmin));
		dodminTextView.setTextColor(detail.getResources().getColor(R.color.tableText));
		dodminTextView.setTextAppearance(detail,
				android.R.attr.textAppearanceLarge);
		dodminTextView.setLayoutParams(headerParams);
		dodminRow.addView(dodminTextView);
		CheckBox dodminCb = (CheckBox) li.inflate(R.layout.detailcheckbox,
				null);

		dodminCb.setLayoutParams(layoutParamsCb);
		dodminCb.setId(999);
		// A stored "999" of "Y" checks the box and any other non-null value unchecks it; with no
		// value the box keeps its inflated default state.
		if (dt.getObjValue("999") != null)
			dodminCb.setChecked("Y".equals(dt.getObjValue("999")));
			
		// Writes the checkbox state back as "Y" or "N" under "999", so the value exists in dt even
		// when it was missing before.
		DefaultEsoData dodminItem = new DefaultEsoData();
		dodminItem.setName("999");
		dodminItem.setEnabled(true);
		dodminItem.setVisibled(true);
		dodminItem.setObjValue((dodminCb.isChecked() ? "Y" : "N"));
		
		//create DO/DMIN ip for later use
		IPInfo dodminIp = new IPInfo();
		dodminIp.setDetailField("999");
		dodminItem.setIP(dodminIp);
		// Registers the IPInfo on the "detform" subfile detail under "999", the same name the item
		// uses.
		detail.getDetail().getSubfileInfo().getDetail("detform")
				.addIPInfo("999", dodminIp);
		dt.setItem(dodminItem);
		
		dodminRow.addView(dodminCb);
		tableLayout.addView(dodminRow);

		// Inclusive 1-based row range of the current page: with 5 per page, page 3 covers rows 11
		// to 15. When unpaged, startRow is 1 and startRow + Integer.MAX_VALUE wraps, but
		// subtracting 1 wraps back, so endRow is Integer.MAX_VALUE.
		int startRow = (this.actualPage - 1) * this.itemsPerPage + 1;
		int endRow = startRow + this.itemsPerPage - 1;
		// SKU of the last header emitted on this page; only visible rows update it, so each page
		// opens with a header for its first row unless that row's SKU is empty.
		String oldSku= "";

		// Rows are read by consecutive index starting at 1; the loop ends at the first index with
		// no "naz" value, so a gap hides every row after it.
		for (int radka = 1; dt.getObjValue("naz" + radka) != null; radka++) {
			
			//load base data
			String sku = (String) dt.getItem("sku" + radka).getObjValue();
			String naz = (String) dt.getItem("naz" + radka).getObjValue();
			String ean = (String) dt.getItem("ean" + radka).getObjValue();
			
			//in paged display check if the sku has a number-header row to be created
			if (radka >= startRow && radka <= endRow) {
				// Example: visible rows with SKUs A, A, B get a header before the first and the
				// third row only.
				if(!oldSku.equals(sku)) {
					
					//sku has not been handled yet -> create sku header row
					TableRow skuRow = new TableRow(detail); //empty row (2)
					skuRow.setLayoutParams(textParams);
					TextView textViewSku1x = (TextView) li.inflate(
							R.layout.detailtextview, null);
					textViewSku1x.setText(" ");
					textViewSku1x.setTextColor(detail.getResources().getColor(R.color.tableText));
					textViewSku1x.setTextAppearance(detail,
							android.R.attr.textAppearanceLarge);
					skuRow.addView(textViewSku1x);
					tableLayout.addView(skuRow);

					skuRow = new TableRow(detail); //header row (3)
					skuRow.setLayoutParams(textParams);
					TextView textViewSku = (TextView) li.inflate(
							R.layout.detailtextview, null);
					textViewSku.setText(sku);
					textViewSku.setTextColor(detail.getResources().getColor(R.color.tableText));
					textViewSku.setTextAppearance(detail,
							android.R.attr.textAppearanceLarge);
					textViewSku.setTextAppearance(detail, R.style.boldText);
					textViewSku.setLayoutParams(headerParams);
					skuRow.addView(textViewSku);
					
					// on the header line add Dnes + the week dates
					TextView dnesTxt = (TextView) li.inflate(
							R.layout.detailtextview, null);
					dnesTxt.setText("Dnes");
					dnesTxt.setGravity(Gravity.LEFT);
					dnesTxt.setTextColor(detail.getResources().getColor(R.color.tableText));
					dnesTxt.setTextAppearance(detail,
							android.R.attr.textAppearanceLarge);
					dnesTxt.setTextAppearance(detail, R.style.boldText);
					dnesTxt.setLayoutParams(layoutParamsEmpty);
					skuRow.addView(dnesTxt);

					TextView week1Txt = (TextView) li.inflate(
							R.layout.detailtextview, null);
					// Each date heading stays blank when its week value is missing; otherwise a
					// period is appended, so "12" shows as "12.".
					if (dt.getObjValue("week1") != null)
						week1Txt.setText((String) dt.getObjValue("week1") + ".");
					week1Txt.setGravity(Gravity.CENTER);
					week1Txt.setTextColor(detail.getResources().getColor(R.color.tableText));
					week1Txt.setTextAppearance(detail,
							android.R.attr.textAppearanceLarge);
					week1Txt.setTextAppearance(detail, R.style.boldText);
					week1Txt.setLayoutParams(layoutParamsEmpty);
					skuRow.addView(week1Txt);

					TextView week2Txt = (TextView) li.inflate(
							R.layout.detailtextview, null);
					if (dt.getObjValue("week2") != null)
						week2Txt.setText((String) dt.getObjValue("week2") + ".");
					week2Txt.setGravity(Gravity.CENTER);
					week2Txt.setTextColor(detail.getResources().getColor(R.color.tableText));
					week2Txt.setTextAppearance(detail,
							android.R.attr.textAppearanceLarge);
					week2Txt.setTextAppearance(detail, R.style.boldText);
					week2Txt.setLayoutParams(layoutParamsEmpty);
					skuRow.addView(week2Txt);

					TextView week3Txt = (TextView) li.inflate(
							R.layout.detailtextview, null);
					if (dt.getObjValue("week3") != null)
						week3Txt.setText((String) dt.getObjValue("week3") + ".");
					week3Txt.setGravity(Gravity.CENTER);
					week3Txt.setTextColor(detail.getResources().getColor(R.color.tableText));
					week3Txt.setTextAppearance(detail,
							android.R.attr.textAppearanceLarge);
					week3Txt.setTextAppearance(detail, R.style.boldText);
					week3Txt.setLayoutParams(layoutParamsEmpty);
					skuRow.addView(week3Txt);

					tableLayout.addView(skuRow);
					
					oldSku = sku;	//set the new/first handled sku
				}
			}

			// A row is made for every index, not only the visible ones: outside the page it holds
			// only the checkbox and is hidden below, so the item for every row is still written to
			// dt.
			TableRow tableRow = new TableRow(detail);
			tableRow.setLayoutParams(textParams);

			if (radka >= startRow && radka <= endRow) {
				//add the name and EAN text to the table row
				TextView textViewName = (TextView) li.inflate(
						R.layout.detailtextview, null);
				textViewName.setText(naz + "\n" + ean);
				textViewName.setTextColor(detail.getResources().getColor(R.color.tableText));
				textViewName.setLayoutParams(layoutParamsNaz);
				tableRow.addView(textViewName);
			} 

			CheckBox chckbox = (CheckBox) li.inflate(R.layout.detailcheckbox,
					null);

			chckbox.setLayoutParams(layoutParamsEmpty);

			// The view id and tag are the row number, the same key as the stored item, so checkbox
			// 3 maps to item "3".
			chckbox.setId(radka);
				
			chckbox.setTag(""+radka);
			
			// A stored value under the row number takes precedence; only when it is absent does
			// the "cbDnes" value set the initial state.
			if (dt.getObjValue("" + radka) != null) {
				chckbox.setChecked("Y".equals(dt.getItem("" + radka)
						.getObjValue()));
			} else {
				if (dt.getObjValue("cbDnes" + radka) != null) {
					chckbox.setChecked("Y".equals(dt.getItem("cbDnes" + radka)
							.getObjValue()));
				}
			}

			chckbox.setOnClickListener(new DnesCBListener(dt));

			DefaultEsoData item = new DefaultEsoData();
			item.setName("" + radka);
			item.setVisibled(true);
			item.setEnabled(true);

			// Example: with no "3" value and "cbDnes3" = "Y", the box starts checked and item "3"
			// becomes "Y"; on the next rebuild, such as a page change, that "3" value is read
			// first.
			if ("Y".equals(dt.getObjValue("" + radka))) {
				item.setObjValue("Y");
				chckbox.setChecked(true);
			} else {
				item.setObjValue((chckbox.isChecked() ? "Y" : "N"));
			}
			dt.setItem(item);			
						
			tableRow.addView(chckbox);

			// visible in case of matching page
			if (radka >= startRow && radka <= endRow) {
				// add the read-only Min1 + Min2 + Min3 checkboxes

				CheckBox min1Cb = (CheckBox) li.inflate(
						R.layout.detailcheckbox, null);

				min1Cb.setLayoutParams(layoutParamsEmpty);

				// Read-only column: disabled, and checked only when the matching "cbMin<row>_1"
				// value is "Y"; the next two follow the same rule with suffixes _2 and _3.
				min1Cb.setEnabled(false);

				if (dt.getObjValue("cbMin" + radka + "_1") != null) {
					if ("Y".equals(dt.getItem("cbMin" + radka + "_1")
							.getObjValue())) {
						min1Cb.setChecked(true);
					}
				}

				tableRow.addView(min1Cb);

				CheckBox min2Cb = (CheckBox) li.inflate(
						R.layout.detailcheckbox, null);

				min2Cb.setLayoutParams(layoutParamsEmpty);

				min2Cb.setEnabled(false);

				if (dt.getObjValue("cbMin" + radka + "_2") != null) {
					if ("Y".equals(dt.getItem("cbMin" + radka + "_2")
							.getObjValue())) {
						min2Cb.setChecked(true);
					}
				}

				tableRow.addView(min2Cb);

				CheckBox min3Cb = (CheckBox) li.inflate(
						R.layout.detailcheckbox, null);

				min3Cb.setLayoutParams(layoutParamsEmpty);

				min3Cb.setEnabled(false);

				if (dt.getObjValue("cbMin" + radka + "_3") != null) {
					if ("Y".equals(dt.getItem("cbMin" + radka + "_3")
							.getObjValue())) {
						min3Cb.setChecked(true);
					}
				}

				tableRow.addView(min3Cb);
			}

			tableLayout.addView(tableRow);
			
			//If radka is outside of the selected page set it to gone
			if(radka < startRow || radka > endRow){
				// Gone rows take no space, so only the current page is laid out while every row's
				// checkbox stays in the table.
				tableRow.setVisibility(View.GONE);
			}
			
		}		
		// Runs after every item, including "999", has been written to dt, and before the table is
		// attached.
		detail.setValuesFromDt(dt);
		titleLayout.addView(tableLayout);
	}

	/**
	 * Next is greyed to alpha 0.5 and made unclickable on the last page, Previous on page 1; with
	 * a single page both are off.
	 */
	private void setButtonClickability(Button nextButton, Button previousButton,
			int max) {
		if (this.actualPage == max) {
			nextButton.setClickable(false);
			nextButton.setAlpha(0.5f);
		} else {
			nextButton.setClickable(true);
			nextButton.setAlpha(1.0f);
		}
		if (this.actualPage == 1) {
			previousButton.setClickable(false);
			previousButton.setAlpha(0.5f);
		} else {
			previousButton.setClickable(true);
			previousButton.setAlpha(1.0f);
		}
	}

	/**
	 * Computes the page count from "objCounter", which must be a non-null Integer. For example, 10
	 * items at 3 per page gives 4 pages, and 10 at 5 gives 2. When the count equals the page size, the
	 * result is 1.
	 */
	private int getMaxPage(DataTransfer dt) {
		// calculate the count of pages
		int numberOfItems = (Integer) dt.getObjValue("objCounter");
		int pages = 1;
		// Counts of 0, or counts that fit on one page, skip the division and give 1.
		if (numberOfItems > this.itemsPerPage) {
			pages = (int) ((numberOfItems - 1) / this.itemsPerPage + 1);
		}
		return pages;
	}

	/**
	 * sets the listeners for the next and previous buttons
	 */
	private void setNextPreviousButtonListeners(Button nextButton,
			Button previousButton, DataTransfer dt, DetailView detail) {
		// The listeners capture the dt and detail of the first handle call; later calls skip this
		// because listeners already exist.
		if (!nextButton.hasOnClickListeners()) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No upper bound check here; on the last page setButtonClickability has made
					// Next unclickable.
					actualPage++;
					handle(dt, detail);
				}
			});
		}

		if (!previousButton.hasOnClickListeners()) {
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actualPage > 1) {
						actualPage--;
						handle(dt, detail);
					}
				}
			});
		}
	}

	/**
	 * Changes only the page number; the table is redrawn on the next handle call.
	 */
	public void setActualPage(int page) {
		this.actualPage = page;
	}

	/**
	 * @see DTHandler.isDTRequired
	 */
	@Override
	public boolean isDTRequired() {
		return false;
	}

	/**
	 * @see DTHandler.getException
	 */
	@Override
	public Exception getException() {
		// we do no checking -> no exceptions
		return null;
	}

}
