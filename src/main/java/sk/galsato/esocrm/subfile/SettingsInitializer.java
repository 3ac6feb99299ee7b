/*
 * Builds a subfile's starting view settings (visible columns, sort and filters) from the subfile's
 * init request. When the request is silent it falls back to column groups, stored preferences and
 * the subfile's defined sorts. The constructor copies the settings, info and request from the
 * subfile. initColumns then writes into those settings in a fixed order: explicit columns,
 * requested sort, forced sort, selection column, remembered columns, default columns, required
 * columns, default sort, then filters. Later steps append columns or replace an earlier sort, so
 * this order decides which request entry wins.
 */
package sk.galsato.esocrm.subfile;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.util.StringUtil;

class SettingsInitializer {
    private InitRequest initRequest;
    private Subfile subfile;
    private static final String VALUE_PROPERTY = "value";

    private SubfileInfo subfileInfo;

    private SubfileSettings subfileSettings;

    SettingsInitializer(Subfile subfile) {
        this.subfile = subfile;
        initVars();
    }

    private void initVars() {
        this.subfileSettings = subfile.getSubfileSettings();
        this.subfileInfo = subfile.getSubfileInfo();
        this.initRequest = subfile.request;
    }

    /**
     * Each request key is optional and read by name, and a missing key leaves its setting as it
     * was; visible columns are appended, so the list starts empty only when
     * removeAllVisibleColumns is the string "true".
     */
    void initColumns() {
        // Store all columns already added
        Set _visibleColumns = new HashSet();

        // Clear visible columns if requested
        if ("true".equals(initRequest.get("removeAllVisibleColumns"))) {
            subfileSettings.setVisible(new ArrayList());
        }
        // columns records whether the request listed columns, which turns off the default-column
        // step; forcedSort stops the selection column from replacing a forced sort.
        boolean columns = false;
        boolean forcedSort = false;

        // Listed columns are added in request order with no visibility check.
        if (initRequest.get("columns") != null) {
            List cols = (List) initRequest.get("columns");
            for (int i = 0; i < cols.size(); i++) {
                String o = (String) cols.get(i);
                subfileSettings.addVisible(o);
            }
            columns = true;
        }

        if (null != initRequest.get("sort")) {
            subfileSettings.setSort(subfileInfo.getSort((String) initRequest.get("sort")));
        }

        // A forced Sort object wins over forcedSortId; an id the subfile info does not know leaves
        // the earlier sort in place and does not count as forced.
        if (null != initRequest.get("forcedSort")) {
            subfileSettings.setSort((Sort) initRequest.get("forcedSort"));
            forcedSort = true;
        } else if (null != initRequest.get("forcedSortId")) {
            Sort r = subfileInfo.getSort((String) initRequest.get("forcedSortId"));
            if (null != r) {
                subfileSettings.setSort(r);
                forcedSort = true;
            }
        }
        if (null != initRequest.get("selectionColumn")) {
            // Use selection column if selected
            String sc = (String) initRequest.get("selectionColumn");
            Boolean sortBySC = (Boolean) initRequest.get("sortBySelectionColumn");

            // If an existing 1-col sort on the selection column is defined, use it
            if ((!forcedSort && !"true".equals(subfileInfo.getStringProperty("ignoreSelectionSort")))) {
                for (int is = 0; is < subfileInfo.getSortCount(); is++) {
                    if (subfileInfo.getSort(is).getColumnCount() == 1 && subfileInfo.getSort(is).getColumnId(0).equals(sc)) {
                        subfileSettings.setSort(subfileInfo.getSort(is));
                        break;
                    }
                }
            }

            // A missing sortBySelectionColumn counts as true, so the selection column is shown
            // unless the request passes FALSE, and only if its column is marked visible.
            if ((sortBySC == null) || sortBySC.booleanValue()) {
                ColumnInfo colInfo = subfileInfo.getColumn(sc);
                if ((!_visibleColumns.contains(sc)) && colInfo.isVisible()) {
                    subfileSettings.addVisible(sc);
                    _visibleColumns.add(sc);
                }
            }
        }

        // Must stay before the default-column step, which reads the default user column group that
        // this call rewrites.
        restoreStoredColumns();

        initRequest.get("requiredColumns");

        // The user column group's ids are added without a visibility check; with no group, each
        // column marked visible is added in definition order.
        if (!columns) { // No columns defined in initRequest
            UserColumnGroup cg = subfileInfo.getDefaultUserColumnGroup(subfile.getContext());
            if (cg != null) {
                int ncols = cg.getColumnCount();
                for (int ic = 0; ic < ncols; ic++) {
                    String colId = cg.getColumnId(ic);
                    if( ! _visibleColumns.contains(colId)) {
                        subfileSettings.addVisible(colId);
                        _visibleColumns.add(colId);
                    }
                }
            } else {
                int ncols = subfileInfo.getColumnCount();
                for (int ic = 0; ic < ncols; ic++) {
                    ColumnInfo colInfo = subfileInfo.getColumn(ic);
                    String colId = colInfo.getId();
                    if ((!_visibleColumns.contains(colId)) && colInfo.isVisible()) {
                        subfileSettings.addVisible(colId);
                        _visibleColumns.add(colId);
                    }
                }
            }
        }

        // Required columns are appended even when the request listed columns, skipping ids the
        // subfile info lacks, hidden columns and ids already added here.
        Object obj = initRequest.get("requiredColumns");
        if ((obj != null) && (obj instanceof List)) {
            List columnIds = (List) obj;
            int ic = 0;
            int n = columnIds.size();
            while (ic < n) {
                String colId = (String) columnIds.get(ic);
                if (subfileInfo.containsColumn(colId)) {
                    if ((!_visibleColumns.contains(colId)) && (subfileInfo.getColumn(colId).isVisible())) {
                        subfileSettings.addVisible(colId);
                        _visibleColumns.add(colId);
                    }
                }
                ic++;
            }
        }

        // Runs only when no earlier step set a sort. Example: visible [Name, Date], no default
        // sort id, and a defined one-column sort on Name selects that sort; with no visible
        // columns nothing matches and the sort stays null.
        if (subfileSettings.getSort() == null && initRequest.isUsingDefaultSort()) { // Try to resolve default sort
            boolean found = false;
            if (subfileInfo.getDefaultSortId() != null) {
                Sort ds = subfileInfo.getSort(subfileInfo.getDefaultSortId());
                if (ds != null) {
                    subfileSettings.setSort(ds);
                    found = true;
                }
            }
            // If no default is defined try to set default sort to first column
            if (!found) {
                // Uses the first visible column; with no visible columns no sort is set.
                String col = subfileSettings.getVisibleColumnsCount() > 0 ? subfileSettings.getVisible(0) : null;
                for (int is = 0; is < subfileInfo.getSortCount(); is++) {
                    if (subfileInfo.getSort(is).getColumnCount() == 1 && subfileInfo.getSort(is).getColumnId(0).equals(col)) {
                        subfileSettings.setSort(subfileInfo.getSort(is));
                        break;
                    }
                }
            }
        }

        // Setup system and selection user filter if appropriate
        Expression e = (Expression) initRequest.get("userFilter");
        // Filters are copied only when present, so a missing entry keeps the filter the settings
        // already hold.
        if (e != null) {
            subfileSettings.setUserFilter(e);
        }
        e = (Expression) initRequest.get("selectionFilter");
        if (e != null) {
            subfileSettings.setSelectionFilter(e);
        }
    }

    /**
     * Reads a ";"-separated id list from the default SharedPreferences under
     * "rememberedColumnsFor" plus the subfile id, e.g. "Name;Date", and replaces the default user
     * column group's ids with it; a missing or empty value changes nothing.
     */
    private void restoreStoredColumns() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(subfile.getContext());
        String str = sp.getString( "rememberedColumnsFor" + subfile.getId(), null );
        if (str != null && str.length() != 0) {
            String [] columnIds = StringUtil.split( str, ";"  );
            UserColumnGroup cg = subfileInfo.getDefaultUserColumnGroup(subfile.getContext());
            if (cg == null) {
                cg = new UserColumnGroup("Default", null);
            }
            cg.clearIds();
            for (String columnId : columnIds) {
                cg.addColumnId( columnId );
            }
        }
    }
}
