package sk.galsato.esocrm.subfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.exp.Expression;

/**
 * Class holds Subfile settings which contains settings of a subfile (order of
 * columns, visible columns etc)
 */
public class SubfileSettings implements Cloneable, Serializable {
    private List<String> visibleColumns;

    private Expression userFilter;

    private Expression searchFilter;

    private Expression selectionFilter;

    private Map<String, Object> parameters;

    private Map<String, Integer> columnWidths;

    /**
     * Typed as Object but always set through setSort, so the cast in getSort holds.
     */
    private Object sort;

    private SubfileInfo subfileInfo;

    /**
     * Creates instance of SubfileSettings
     * @param subfileInfo the subfile info to use
     */
    public SubfileSettings(final SubfileInfo subfileInfo) {
        this.subfileInfo = subfileInfo;
    }

    /**
     * Returns visible columns
     */
    public List<String> getVisibleColumns() {
        return visibleColumns;
    }

    /**
     * Returns visible column
     */
    public String getVisibleColumn(final int index) {
        return visibleColumns.get(index);
    }

    /**
     * Returns count of visible columns
     */
    public int getVisibleColumnsCount() {
        final List<String> vc = getVisibleColumns();
        return (vc == null) ? 0 : vc.size();
    }

    /**
     * Returns subfile id
     */
    public String getSubfileId() {
        return subfileInfo.getId();
    }

    public SubfileInfo getSubfileInfo() {
        return subfileInfo;
    }

    /**
     * Sets visible columns
     * @param visibleColumns 
     */
    public void setVisibleColumns(final List<String> visibleColumns) {
        this.visibleColumns = visibleColumns;
    }

    /**
     * Adds a visible column to the list
     */
    public void addVisibleColumn(final String column) {
        if (visibleColumns == null) {
            visibleColumns = new ArrayList<String>();
        }
        visibleColumns.add(column);
    }

    /**
     * Copies only subfile info and visible columns; filters, parameters, widths and sort are not
     * carried over, and an empty visible list becomes null.
     */
    public SubfileSettings clone() {
        SubfileSettings ss = new SubfileSettings(subfileInfo);
        final int count = getVisibleColumnsCount();
        for (int i = 0; i < count; i++) {
            ss.addVisibleColumn(getVisibleColumn(i));
        }
        return ss;
    }

    /**
     * Returns custom column width (custom means that it differs from the column width
     * defined in the subfile definition file) or 0 if the width is not defined
     * @param id column id
     * @return custom column  width or 0
     */
    public int getColumnWidth(final String id) {
        if (columnWidths == null) {
            return 0;
        }
        Integer width = columnWidths.get(id);
        return width != null ? width.intValue() : 0;
    }

    /**
     * @return the userFilter
     */
    public Expression getUserFilter() {
        return userFilter;
    }

    /**
     * @return the selectionFilter
     */
    public Expression getSelectionFilter() {
        return selectionFilter;
    }

    /**
     * @param userFilter
     *            the userFilter to set
     */
    public void setUserFilter(final Expression userFilter) {
        this.userFilter = userFilter;
    }

    /**
     * @return the searchFilter
     */
    public Expression getSearchFilter() {
        return searchFilter;
    }

    /**
     * @param searchFilter
     *            the searchFilter to set
     */
    public void setSearchFilter(final Expression searchFilter) {
        this.searchFilter = searchFilter;
    }

    /**
     * Shows or hides a column
     * @param column column id
     * @param visible true to make the column visible, false to hide it
     */
    public void setVisibleColumn(final String column, final boolean visible) {
        // Adding skips columns already shown, so the list holds no duplicates created here.
        if (visible) {
            if (visibleColumns == null || !visibleColumns.contains(column)) {
                addVisibleColumn(column);
            }
        } else {
            if (visibleColumns != null && visibleColumns.contains(column)) {
                // Removes by object, not by index, since the argument is a String.
                visibleColumns.remove(column);
            }
        }
    }

    /**
     * Returns true if the column is visible
     */
    public boolean isVisible(final String column) {
        return visibleColumns != null && visibleColumns.contains(column);
    }

    public void setSelectionFilter(final Expression selectionFilter) {
        this.selectionFilter = selectionFilter;
    }

    /**
     * @return the sort
     */
    public Sort getSort() {
        return (Sort) sort;
    }

    /**
     * @return the parameter value or null
     */
    public Object getParameter(final String id) {
        if (parameters == null) {
            return null; 
        }
        return parameters.get(id);
    }

    /**
     * @return unmodifiable view of the parameters or null
     */
    public Map getParameters() {
        // The view is read-only but reflects later setParameter calls.
        return (parameters == null) ? null : Collections.unmodifiableMap(
                parameters);
    }

    /**
     * @param name
     *            the parameter name
     * @param value
     *            the parameter value to set
     */
    public void setParameter(final String name, final Object value) {
        if (parameters == null) {
            parameters = new HashMap<String, Object>(11);
        }
        parameters.put(name, value);
    }

    public int getVisibleCount() {
        return getVisibleColumnsCount();
    }

    public String getVisible(final int index) {
        return getVisibleColumn(index);
    }

    public String getWidthStr(final String id) {
        if (columnWidths == null) {
            return null;
        }
        Object width = columnWidths.get(id);
        if (width == null) {
            return null;
        }
        return width.toString();
    }

    public void setVisible(final List visibleColumns) {
        this.visibleColumns = visibleColumns;
    }

    public void addVisible(final String column) {
        addVisibleColumn(column);
    }

    public void setSort(final Sort sort) {
        this.sort = sort;
    }

    /**
     * Throws when no sort was set, unlike getColumnDirection which returns false.
     */
    public void addColumn(final String column, final boolean direction) {
        getSort().addColumn(column, direction);
    }

    public boolean getColumnDirection(final int index) {
        if (getSort() == null) {
            return false;
        }
        return getSort().getColumnDirection(index);
    }
}
