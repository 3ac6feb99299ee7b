/*
 * Holds the on/off flags that SettingsStorable reads to decide which setting groups it writes;
 * each flag has a plain getter and setter.
 */
package sk.galsato.esocrm.subfile;

/**
 * Class holding what settings to save.
 */
public class SettingsStorableOptions {

	/**
	 * By default columns, sort, resize mode and header height are saved; custom columns, filters,
	 * sublists, reports, print settings, frame position and user filter are saved only once
	 * enabled.
	 */
	private boolean _savingColumns = true, _savingCustomColumns, _savingSort = true, _savingResizeMode = true, _savingHeaderHeight = true, _savingFilters, _savingSublists,
			_savingReports, _savingPrintSettings, _savingFramePosition, _savingUserFilter;

	public boolean isSavingColumns() {
		return _savingColumns;
	}

	public boolean isSavingCustomColumns() {
		return _savingCustomColumns;
	}

	public boolean isSavingFilters() {
		return _savingFilters;
	}

	public boolean isSavingPrintSettings() {
		return _savingPrintSettings;
	}

	public boolean isSavingResizeMode() {
		return _savingResizeMode;
	}

	public boolean isSavingSort() {
		return _savingSort;
	}

	public boolean isSavingSublists() {
		return _savingSublists;
	}

	public boolean isSavingReports() {
		return _savingReports;
	}

	public boolean isSavingHeaderHeight() {
		return _savingHeaderHeight;
	}

	/**
	 * Turning this off drops both the visible column list and the per-column width items.
	 */
	public void setSavingColumns(boolean _savingColumns) {
		this._savingColumns = _savingColumns;
	}

	/**
	 * Enabling this also keeps custom columns in the saved visible column list, besides writing
	 * their definitions.
	 */
	public void setSavingCustomColumns(boolean _savingCustomColumns) {
		this._savingCustomColumns = _savingCustomColumns;
	}

	public void setSavingFilters(boolean _savingFilters) {
		this._savingFilters = _savingFilters;
	}

	public void setSavingPrintSettings(boolean _savingPrintSettings) {
		this._savingPrintSettings = _savingPrintSettings;
	}

	public void setSavingResizeMode(boolean _savingResizeMode) {
		this._savingResizeMode = _savingResizeMode;
	}

	public void setSavingSort(boolean _savingSort) {
		this._savingSort = _savingSort;
	}

	public void setSavingSublists(boolean _savingSublists) {
		this._savingSublists = _savingSublists;
	}

	public void setSavingReports(boolean _savingReports) {
		this._savingReports = _savingReports;
	}

	public void setSavingHeaderHeight(boolean savingHeaderHeight) {
		_savingHeaderHeight = savingHeaderHeight;
	}

	public boolean isSavingFramePosition() {
		return _savingFramePosition;
	}

	public void setSavingFramePosition(boolean _savingFramePosition) {
		this._savingFramePosition = _savingFramePosition;
	}

	public boolean isSavingUserFilter() {
		return _savingUserFilter;
	}

	/**
	 * The user filter is saved as the string form of its expression.
	 */
	public void setSavingUserFilter(boolean savingUserFilter) {
		_savingUserFilter = savingUserFilter;
	}

}
