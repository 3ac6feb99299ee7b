/*
 * Writes a subfile's view settings to a Storage as named items, and a SettingsStorableOptions
 * decides which groups are written. store gathers visible columns and widths, the sort id, custom
 * column definitions, the user filter, filter states and sublists. It hands them all to a prefix
 * helper in a single call, and delete uses the same helper built from the context's subfile info.
 * Columns, widths, sort and user filter come from the SubfileSettings passed in; custom columns,
 * filter states and sublists come from the ClientContext.
 */
package sk.galsato.esocrm.subfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.exp.ExpUtil;
import sk.galsato.esocrm.util.InternalException;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.storage.Storable;
import sk.galsato.esocrm.util.storage.StorableItem;
import sk.galsato.esocrm.util.storage.Storage;
import sk.galsato.esocrm.util.storage.StorageException;
import sk.galsato.esocrm.util.storage.StoragePrefixHelper;
import sk.galsato.esocrm.util.storage.SubfileStorageHelper;
import sk.galsato.esocrm.views.ClientContext;

public class SettingsStorable implements Storable {

    /**
     * Item keys join their parts with dots; e.g. column Name stores its width under
     * "columns.Name.width" and custom column C1 its title under "customColumns.C1.title".
     */
    private static final String DOT = ".";
	public static final String KEY_SORT = "sort";
	public static final String KEY_COLUMNS = "columns";
	public static final String KEY_COLUMN_WIDTH = DOT + "width";
	public static final String KEY_COLUMN_WIDTH_PERC = DOT + "widthPerc";
	public static final String KEY_RESIZE_MODE = "resizeMode";
	public static final String KEY_HEADER_HEIGHT = "headerHeight";
	public static final String KEY_CUSTOM_COLUMNS = "customColumns";
	public static final String KEY_CUSTOM_COLUMN_CLASS = DOT + "class";
	public static final String KEY_CUSTOM_COLUMN_TITLE = DOT + "title";
	public static final String KEY_CUSTOM_COLUMN_FORMAT = DOT + "format";
	public static final String KEY_CUSTOM_COLUMN_USER_EXP = DOT + "userExp";
	public static final String KEY_USER_FILTER = "userFilter";
	public static final String KEY_FILTERS = "filters";
	public static final String KEY_SUBLISTS = "sublists";
	public static final String KEY_SUBLIST_POSITION = "sublistPosition";
	public static final String KEY_FIXED_COUNT = "fixedCount";
	public static final String KEY_REPORTS = "reports";
    public static final String KEY_PRINT_SETTINGS = "printSettings";
	public static final String KEY_FRAME_SIZE = "frameSize";
	public static final String KEY_FRAME_POSITION = "framePosition";

	private SubfileSettings settings;
	private ClientContext context;
	private SettingsStorableOptions options;

	public SettingsStorable(ClientContext context, SubfileSettings settings, SettingsStorableOptions options) {
		this.context = context;
		this.settings = settings;
		this.options = options;
	}

	@Override
	public void delete(Storage storage) throws StorageException {
		getStorage(storage).deleteAll();
	}

	private Map getFilterStates() {
		return context.getFilterStates();
	}

	private List getSublists() {
		return context.getSublists();
	}

	@Override
	public void restore(Storage storage) {
		throw new InternalException("Not implemented");
	}

	@Override
	public void store(Storage storage) throws StorageException {
		// All items are collected first and written by one store call at the end, so an exception
		// while building them writes nothing.
		StoragePrefixHelper prefixStorage = getStorage(storage);

		SubfileInfo subfileInfo = null;
		ArrayList items = new ArrayList(2);

		boolean savingCustomCols = options.isSavingCustomColumns();
		// Only visible columns are written, in display order. Custom ones are left out unless
		// custom columns are saved too, and each kept column gets a width item placed after the
		// list item.
		if (options.isSavingColumns()) {
			// Columns
			StorableItem ci = new StorableItem(KEY_COLUMNS);
			ArrayList widthItems = new ArrayList();
			int n = settings.getVisibleCount();
			for (int ic = 0; ic < n; ic++) {
				String colId = settings.getVisible(ic);
				// skip custom columns unless they are saved too
				if (savingCustomCols || !context.getSubfileInfo().getColumn(colId).isCustom()) {
					ci.addValue(colId);
					StorableItem wi = new StorableItem(KEY_COLUMNS + DOT + colId + KEY_COLUMN_WIDTH, settings.getWidthStr(colId));
					widthItems.add(wi);
				}
			}
			items.add(ci);
			items.addAll(widthItems);
		}

		if (options.isSavingSort()) {
			// Sort
			StorableItem si = new StorableItem(KEY_SORT);
			Sort s = settings.getSort();
			if (s != null)
				si.addValue(s.getId());
			items.add(si);
		}

		if (savingCustomCols) {
			// Custom columns
			if (subfileInfo == null) {
				subfileInfo = context.getSubfileInfo();
			}
			// Definitions come from the "_CustomColumns" group: one item listing all ids, then
			// class, title, optional format and user expression for each column.
			ColumnGroup cg = subfileInfo.getColumnGroup("_CustomColumns");

			ArrayList ids = new ArrayList();
			int m = cg.getElementCount();
			for (int i = 0; i < m; i++) {
				ids.add(cg.getElementId(i));
			}

			items.add(new StorableItem(KEY_CUSTOM_COLUMNS, StringUtil.getList(ids)));

			for (int i = 0; i < m; i++) {
				ColumnInfo ci = subfileInfo.getColumn(cg.getElementId(i));
				String base = KEY_CUSTOM_COLUMNS + DOT + ci.getId();
				items.add(new StorableItem(base + KEY_CUSTOM_COLUMN_CLASS, ci.getClassName()));
				items.add(new StorableItem(base + KEY_CUSTOM_COLUMN_TITLE, ci.getTitle()));
				Object format = ci.getRendererProperty("format");
                // A format is saved only when it is a non-empty String; other renderer format
                // values are not kept.
                if (format instanceof String && !"".equals(format)) {
                    items.add(new StorableItem(base + KEY_CUSTOM_COLUMN_FORMAT, String.valueOf(format)));
                }
				items.add(new StorableItem(base + KEY_CUSTOM_COLUMN_USER_EXP, ExpUtil.getStringFromExpression(ci.getUserExp())));
			}
		}

		if (options.isSavingUserFilter()) {
			// User filter
			items.add(new StorableItem(KEY_USER_FILTER, ExpUtil.getStringFromExpression(settings.getUserFilter())));
		}

		if (options.isSavingFilters()) {
			// Filters
			Map filters = getFilterStates();
			// Only Boolean and String filter states are stored, as their toString text; states of
			// other types are skipped.
			Iterator it = filters.keySet().iterator();
			while (it.hasNext()) {
				String filterId = (String) it.next();
				Object state = filters.get(filterId);
				if (state instanceof Boolean || state instanceof String)
					items.add(new StorableItem(KEY_FILTERS + DOT + filterId, state.toString()));
			}
		}

		if (options.isSavingSublists()) {
			// Sublists
			StorableItem columns = new StorableItem(KEY_SUBLISTS);
			List sublists = getSublists();
			for (int i = 0; i < sublists.size(); i++) {
				columns.addValue((String) sublists.get(i));
			}
			items.add(columns);

			//Sublist position
			StorableItem sublistPosition = new StorableItem(KEY_SUBLIST_POSITION);
			// The sublist split position is saved as Float text, e.g. "0.5".
			sublistPosition.addValue(Float.toString(context.getSublistPosition()));
			items.add(sublistPosition);
			
		}
		
		prefixStorage.store(items);
	}
	
	private StoragePrefixHelper getStorage(Storage storage) {
		return SubfileStorageHelper.getSettingsStorageHelper(storage, context.getSubfileInfo());
	}
}
