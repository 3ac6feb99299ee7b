package sk.galsato.esocrm.subfile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.GlobalSettings;

/*
	Pagination functions for all subfiles
 */
public final class Paginator {

	/**
	 * Shared by every Paginator, so a change made through one instance applies to all.
	 */
	private static int rowsPerPage = 0; // if not in pref set to 18
	private final static List<Integer> spinnerList = new ArrayList<Integer>();
	private int cursor = 0; // row number (position) of 1st row on current page
	private int maxPageIndex = 1;       // num of pages
	private int currentPageIndex = 1;       // index of current page, first is 1
	private boolean required = false;       // flag if it is needed or not 

	static {
		spinnerList.add(18);
		spinnerList.add(25);
		spinnerList.add(36);
		spinnerList.add(50);
		spinnerList.add(100);
	}

	public Paginator(Activity activity) {
		String rows = GlobalSettings.getRowNumShow(activity);  // from Preferences
		// The "_" preference means not set: the last value in use is kept, or the first spinner
		// entry (18) if none has been set yet.
		if ((rows != null) && !rows.equals("_")) {
			Paginator.rowsPerPage = Integer.parseInt(rows);
		} else if (Paginator.rowsPerPage == 0) {
			Paginator.rowsPerPage = spinnerList.get(0);
		}
	}

	public boolean isRequired() {
		return maxPageIndex > 1;
	}

	public void setRequired(boolean value) {
		this.required = value;
	}

	/**
	 * Increments cursor by current rows per page value.
	 */
	public void next() {
		// next stops on the last page, while previous clamps the cursor at 0 instead.
		if (this.currentPageIndex == maxPageIndex) return;
		this.cursor += this.rowsPerPage;
	}

	/**
	 * Decrements cursor by current rows per page value.
	 */
	public void previous() {
		this.cursor -= this.rowsPerPage;
		if (this.cursor < 0) this.cursor = 0;
	}

	/**
	 * Sets the desired number of rows per page, re-calculates cursor
	 * position according to current rows displayed.
	 *
	 * @param value number of rows per page
	 */
	public void setRowsPerPage(int value) {
		// Scales the cursor by the whole-number ratio of the sizes, e.g. 18 to 36 turns 36 into 72
		// and 36 to 18 turns 72 into 36; setRowsCount then snaps it to a page start.
		if (value > Paginator.rowsPerPage) {
			this.cursor = (value / Paginator.rowsPerPage) * this.cursor;
		} else {
			int i = Paginator.rowsPerPage / value;
			this.cursor = this.cursor / i;
		}
		Paginator.rowsPerPage = value;
	}

	public static int getRowsPerPage() {
		return Paginator.rowsPerPage;
	}

	public int getCursor() {
		return this.cursor;
	}

	public void moveCursor(int position) {
		// Counts pages from the first row of the current page, e.g. page 1 of 18 rows gives base
		// 0 and position 40 moves 40/18=2 pages forward.
		int base = (getCurrentPageIndex() - 1) * getRowsPerPage();
		int distFromCurrentPage = position - base;
		boolean goNext = distFromCurrentPage > 0;
		int pagesToMove = goNext ? distFromCurrentPage / getRowsPerPage() :
				(int) Math.ceil((double) (Math.abs(distFromCurrentPage)) /
						getRowsPerPage());
		for (int i = 0; i < pagesToMove; i++) {
			if (goNext)
				next();
			else
				previous();
		}
	}


	/**
	 * Recalculates the number of pages, the cursor and the current page,
	 * based on total number of rows of the subfile table.
	 *
	 * @param value number of rows of paginated subfile
	 */
	public void setRowsCount(int value) {
		// Rounds up to whole pages, with at least one page even for 0 rows, e.g. 37 rows at 18 per
		// page give 3 pages.
		this.maxPageIndex = value / Paginator.rowsPerPage;

		if (value % Paginator.rowsPerPage > 0)
			this.maxPageIndex += 1;

		if (this.maxPageIndex < 1)
			this.maxPageIndex = 1;

		// A cursor past the last row moves to the start of the last page, then any cursor is
		// aligned down to a page boundary.
		if (this.cursor > this.maxPageIndex * Paginator.rowsPerPage - 1)
			this.cursor = (this.maxPageIndex - 1) * Paginator.rowsPerPage;

		int currentPage = this.cursor / Paginator.rowsPerPage;
		this.cursor = currentPage * Paginator.rowsPerPage; // reset cursor
		this.currentPageIndex = currentPage + 1;
	}


	public int getCurrentPageIndex() {
		return this.currentPageIndex;
	}

	public int getMaxPageIndex() {
		return this.maxPageIndex;
	}


	public static List<Integer> getSpinnerList() {
		return Paginator.spinnerList;
	}

	/*
		Returns the list of all pages available
	 */
	public List<String> getPageList() {
		List<String> result = new ArrayList();
		for (int i = 1; i <= this.maxPageIndex; i++)
			result.add(i + " of " + this.maxPageIndex);
		return result;
	}

	public void goToFirstPage() {
		this.currentPageIndex = 1;
		this.cursor = 0;
	}

	// page is the zero-based index of the page to go to
	public void goToPage(int page) {
		this.currentPageIndex = page + 1;
		this.cursor = page * this.rowsPerPage;
	}
}
