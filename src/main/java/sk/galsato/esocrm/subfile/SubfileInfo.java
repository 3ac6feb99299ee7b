package sk.galsato.esocrm.subfile;

import android.app.Activity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.detail.DetailInfo;

/**
 * SubfileInfo contains information about properties of a subfile
 */
public 
class SubfileInfo implements Serializable {
	/**
	 * Local identifier of row identifier of a business object
	 */
	public static final String FIELD_ID = "_id";

	/**
	 * Reserved group id; a group added under this id collides with any other group of the same id
	 * through the duplicate check.
	 */
	public static final String CUSTOM_COLUMNS_GROUP_ID = "_CustomColumns";

    private String id;

    /**
     * Optional tag used to access the Details element
     */
    private String detailLayout;

    private List sorts;

    /**
     * Transient, so it is rebuilt from sorts after deserialization.
     */
    private transient Map sortsMap;

    private String defaultSortId;

    private Map details;

    private String helpId;

    /**
     * Localizable text extracted from subfile definition file, client 
     * should use appropriate transformation to this text
     */
    private String locId;

    /**
     * Property used by client to compose subfile header
     */
    private String titleLocId;

    /**
     * Properties used by client
     */
    private Map properties;

    private List toolbarComponents;

    private List menuComponents;

    private List columns;

    private List actions;

    private List columnIds;

    private List visibleColumnIds;

    // ColumnGroup

    private List columnGroups;

    private Map columnGroupsMap;

    // UserColumnGroup
    
    private List userColumnGroups;

    private Map userColumnGroupsMap;

    /**
     * Creates instance of SubfileInfo
     * @param id subfile id
     */
    public SubfileInfo(final String id) {
        this.id = id;
    }

    /** 
     * Returns a ColumnInfo
     * @param index column index
     */
    public ColumnInfo getColumn(int index) {
        return (ColumnInfo)columns.get(index);
    }

    /** 
     * Returns column definition ColumnInfo
     */
    public ColumnInfo getColumn(String columnId) {
        if (columns == null) {
            return null;
        }
        if (columnIds == null) {
            return null;
        }
        int index = columnIds.indexOf(columnId);
        // Retries after dropping the text up to and including the first underscore, e.g.
        // "CPY_DECODE_COMPANY_NAME" becomes "DECODE_COMPANY_NAME"; an id starting with "_" is not
        // retried because the underscore must sit after position 0.
        if (index < 0 && columnId != null && columnId.indexOf("_") > 0) {
            // change columnIdName for filters eg. "CPY_DECODE_COMPANY_NAME" to "DECODE_COMPANY_NAME"
            columnId = columnId.substring(columnId.indexOf("_")).replaceFirst("_", "");
            index = columnIds.indexOf(columnId);
        }
        if (index < 0) {
            return null;
        }
        return getColumn(index);
    }

    /**
     * Adds a column
     */
    public void addColumn(ColumnInfo column) {
        if (columns == null) {
            columns = new ArrayList();
        }
        if (columnIds == null) {
            columnIds = new ArrayList();
        }
        if (visibleColumnIds == null) {
            visibleColumnIds = new ArrayList();
        }
        columns.add(column);
        columnIds.add(column.getId());
        // Visibility is read only when added; later changes to the column do not update this list.
        if (column.isVisible()) {
            visibleColumnIds.add(column.getId());
        }
    }

    // tableName

    private String tableName;

    /**
     * table name : comp#, bus#, vt# */
    public void setTableName(String id) {
        tableName = id;
    }

    /**
     * return table name */
    public String getTableName() {
        return tableName;
    }

    public int getColumnCount() {
        if (columns == null) {
            return 0;
        } else {
            return columns.size();
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the live list, or null before any column is added.
     */
    public List<String> getVisibleColumnNames() {
        return visibleColumnIds;
    }

    public List<String> getFieldNames() {
        return columnIds;
    }

    // detailLayout

    public String getDetailLayout() {
        return detailLayout;
    }

    public void setDetailLayout(final String dls) {
        detailLayout = dls;
    }

    // actions

    /**
     * Adds a subfile action
     */
    public void addAction(ActionInfo action) {
        if (actions == null) {
            actions = new ArrayList();
        }
        actions.add(action);
    }

    /**
     * Sets actions */
    public void setActions(List<ActionInfo> actions) {
        this.actions = actions;
    }

    /**
     * Gets an action by its id */
    public ActionInfo getAction(String id) {
        if (actions != null && id != null) {
            for (int i = 0; i < actions.size(); i++) {
                ActionInfo ai = (ActionInfo) actions.get(i);
                if (id.equals(ai.getId())) {
                    return ai;
                }
            }
        }
        return null;
    }

    // toolbarComponents

    /**
     * Adds a toolbar component
     */
    public void addToolbarComponent(ActionComponentInfo component) {
        if (toolbarComponents == null) {
            toolbarComponents = new ArrayList();
        }
        toolbarComponents.add(component);
    }

    /**
     * Returns a toolbar component count
     */
    public int getToolbarComponentsCount() {
        return toolbarComponents == null ? 0 : toolbarComponents.size();
    }

    /**
     * Gets an actionComponent regarding to index in the list
     */
    public ActionComponentInfo getToolbarComponent(int index) {
        return (ActionComponentInfo) toolbarComponents.get(index);
    }

    /**
     * Gets list of actionComponentInfo of Toolbar
     */
    public List<ActionComponentInfo> getToolbarComponents() {
        return toolbarComponents;
    }

    /**
     * Sets toolbarComponent */
    public void setToolbarComponents(List<ActionComponentInfo> comps) {
        toolbarComponents = comps;
    }

    /**
     * Adds a menu component 
     * */
    
    public void addMenuComponent(ActionComponentInfo component) {
        if (menuComponents == null) {
            menuComponents = new ArrayList();
        }
        menuComponents.add(component);
    }

    /**
     * Removes a toolbar component by actionId
     */
    
    
    public void removeToolbarComponent(String actionId) {
    	// An entry with a null action id throws on the comparison.
    	if (toolbarComponents == null) {
    		return;
    	}
    	for (Iterator iterar = toolbarComponents.iterator();iterar.hasNext();) {
			ActionComponentInfo aci = (ActionComponentInfo)iterar.next();
			if (aci.getActionId().equals(actionId)){
				iterar.remove();
			}
		}
    }
    
    /**
     * Sets menuComponents
     */
    public void setMenuComponents(List<ActionComponentInfo> aMenuComponents) {
        menuComponents = aMenuComponents;
    }

    /**
     * Returns true if id is column id
     * @param id the id to be tested
     * @return true if id is column id, false otherwise
     */
    public boolean containsColumn(String id) {
        if (columnIds == null) {
            return false;
        }
        return columnIds.contains(id);
    }

    /**
     * Returns a detail according to selected layout
     */
    public DetailInfo getDetail() {
        // Null when no layout was set, unless a detail was put under the null key.
        return getDetail(getDetailLayout()); 
    }

    /**
     * Gets detail according to detail id (or Layout title)
     */
    public DetailInfo getDetail(final String id) {
        return details == null ? null : (DetailInfo)details.get(id);
    }

    /**
     * Adds a detail
     */
    public void putDetail(final String id, final DetailInfo detail) {
        if (details == null) {
            details = new HashMap();
        }
        details.put(id, detail);
    }

    /**
     * Returns order of a column
     * 
     * @param id column id
     * @return order of a column
     */
    public int getColumnOrder(final String id) {
        // Returns -1 for an unknown id and throws when no column was ever added.
        return columnIds.indexOf(id);
    }

    /**
     * Adds a column group
     */
    public void addColumnGroup(final ColumnGroup groups) {
        if (groups == null) {
            throw new IllegalArgumentException("ColumnGroup is null");
        }
        if (columnGroups == null){
        	columnGroups = new ArrayList(4);
        }
        columnGroups.add(groups);
        if (columnGroupsMap == null){
        	columnGroupsMap = new HashMap(11);	
        }
        if (columnGroupsMap.put(groups.getId(), groups) != null) {
            throw new SubfileInitializationException("Duplicate column group id: " +
                        groups.getId());
        }
    }

    /**
     * Returns column group
     * @param index column group index
     */
    public ColumnGroup getColumnGroup(int index) {
        return (ColumnGroup) columnGroups.get(index);
    }

    /** 
     * Returns a ColumnGroup
     * @param id column group id
     */
    public ColumnGroup getColumnGroup(String id) {
        return columnGroupsMap == null ? null : (ColumnGroup)columnGroupsMap.get(id);
    }

    /**
     * Returns the count of column groups contained in this 
     * subfile info
     */ 
    public int getColumnGroupCount() {
        return columnGroups == null ? 0 : columnGroups.size();
    }

    private String predecessorId;

    /**
     * Return predecessor id
     */
    public String getPredecessorId() {
        return predecessorId;
    }

    /** 
     * Set predecessor id
     */
    public void setPredecessorId(final String ps) {
        predecessorId = ps;
    }

    /** 
     * Return column id
     */
    public String getColumnId(final int index) {
        return getColumn(index).getId();
    }

    /**
     * Return subfile idLoc
     */
    public String getLocId() {
        return locId;
    }

    /**
     * Sets subfile locId
     */
    public void setLocId(final String locId) {
        this.locId = locId;
    }

    /**
     * Gets subfile idTiloc
     */
    public String getTitleLocId() {
        return titleLocId;
    }

    /**
     * Sets subfile titleLocId
     */
    public void setTitleLocId(final String titleLocId) {
        this.titleLocId = titleLocId;
    }

    /**
     * Gets subfile helpId
     */
    public String getHelpId() {
        return helpId;
    }

    /**
     * Sets subfile helpId
     */
    public void setHelpId(final String hi) {
        helpId = hi;
    }

    /**
     * Sets subfile id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Add UserColumnGroup
     * @param userColumnGroup adds a user column group to a subfile
     */
    public void addUserColumnGroup(UserColumnGroup userColumnGroup) {
        if (userColumnGroup == null) {
            throw new IllegalArgumentException("Group is null");
        }
        if (userColumnGroups == null){
        	userColumnGroups = new ArrayList(2);
        }
        userColumnGroups.add(userColumnGroup);
        if (userColumnGroupsMap == null) {
            userColumnGroupsMap = new HashMap(11);
        }
        if(userColumnGroupsMap.put(userColumnGroup.getId(), userColumnGroup) != null) {
            throw new SubfileInitializationException("Duplicate user column group id: " +
                        userColumnGroup.getId());
        }
    }

    /** 
     * Gets a sort according to the index */
    public Sort getSort(int index) {
        return (Sort)sorts.get(index);
    }

    /** 
     * Gets a sort according to sort's id */
    public Sort getSort(String id) {
        return sortsMap == null ? null : (Sort)sortsMap.get(id);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (sorts != null) {
            sortsMap = new HashMap(7);
            for (Iterator it = sorts.iterator(); it.hasNext();) {
                Sort s = (Sort) it.next();
                sortsMap.put(s.getId(), s);
            }
        }
    }

    /** 
     * Returns a sort count
     */
    public int getSortCount() {
        return sorts == null ? 0 : sorts.size();
    }

    /** 
     * Gets properties according to name
     */
    public String getStringProperty(String name) {
        return (String)getProperty(name);
    }

    /**
     * Gets property
     */
    public Object getProperty(final String name) {
        final Map p = properties; 
        return p == null ? null : p.get(name);
    }

    /** 
     * Adds property to the list
     */
    public void addProperty(String name, String value) {
        if (properties == null) {
            properties = new HashMap();
        }
        properties.put(name, value);
    }

    /**
     * Gets defaultSortId
     */
    public String getDefaultSortId() {
        return defaultSortId;
    }

    /**
     * Adds sort
     */
    public void addSort(Sort sort) {
        if (sort == null) {
            throw new IllegalArgumentException("Sort is null");
        }
        if (sorts == null) {
            sorts = new ArrayList(4);
        }
        sorts.add(sort);
        if(sortsMap == null) {
    		sortsMap = new HashMap(7);
    	}
        sortsMap.put(sort.getId(), sort);
    }
    
    /**
     * Returns user columns group
     * @param index user column group index
     */
    public UserColumnGroup getUserColumnGroup(int index) {
        return (UserColumnGroup)userColumnGroups.get(index); 
    }

    /**
     * Returns a UserColumnGroup
     * @param id user column group
     */
    public UserColumnGroup getUserColumnGroup(String id) {
        return userColumnGroupsMap == null ? null : (UserColumnGroup)userColumnGroupsMap.get(id); 
    }

    /**
     * Returns a user columns group count
     */
    public int getUserColumnGroupCount() {
        return userColumnGroups == null ? 0 : userColumnGroups.size();
    }

    public String getUserColumnGroupId(int i) {
        return getUserColumnGroup(i).getId();
    }

    /**
     * Returns user column group selected by default: the Italmarket column group
     * for the Italmarket variant if present, otherwise the "Default" group.
     */
    public UserColumnGroup getDefaultUserColumnGroup(final Activity act) {
        UserColumnGroup ucg = null;
        if (Variants.isVariant(act, "ITALMARKET")) {
            ucg = getUserColumnGroup("ITALMARKET");
        }
        return ucg == null ? getUserColumnGroup("Default") : ucg;
    }
    
    /**
     * Gets action count
     */
    public int getActionCount() {
        return actions == null ? 0 : actions.size();
    }
    
    /**
     * Gets action according to index
     */
    public ActionInfo getAction(int index) {
        // Guards only the null list; an out-of-range index still throws.
        return actions == null ? null : (ActionInfo)actions.get(index);
    }
    
    /**
     * Sets Default Sort Id
     */
    public void setDefaultSortId(String defSortId) {
        defaultSortId = defSortId;
    }

}
