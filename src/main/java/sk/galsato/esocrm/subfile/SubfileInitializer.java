/*
 * Builds a subfile's definition from an Android XML resource in one forward pass over a shared
 * XmlResourceParser. handleElements sends each recognised start tag to a handler. The handlers
 * fill SubfileInfo with columns, groups, sorts, actions, toolbar and menu entries, details and
 * properties, and fill DatabaseSubfileInfo with main and joined tables and column-to-database
 * mappings. Each handler is entered on its element's start tag, advances the same parser and stops
 * at the matching end tag, so dispatch resumes after that element. initialize must run first
 * because it sets the fields every handler uses, and complete runs last to mark filtrable columns.
 */
package sk.galsato.esocrm.subfile;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.db.DatabaseSubfileColumnInfo;
import sk.galsato.esocrm.db.DatabaseSubfileInfo;
import sk.galsato.esocrm.db.JoinInfo;
import sk.galsato.esocrm.detail.CompleteInfo;
import sk.galsato.esocrm.detail.DetailInfo;
import sk.galsato.esocrm.detail.FetchOpen;
import sk.galsato.esocrm.detail.IPInfo;
import sk.galsato.esocrm.detail.SelectInfo;
import sk.galsato.esocrm.text.CodeFormat;
import sk.galsato.esocrm.util.ClassNames;
import sk.galsato.esocrm.util.ParserUtil;
import sk.galsato.esocrm.util.ParsingUtil;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;

public class SubfileInitializer {

    private static final String ELEMENT_POPUP = "popup";
    private static final String ELEMENT_ACTIONS = "actions";
    private static final String ELEMENT_COLUMNS = "columns";
    private static final String ELEMENT_COLUMNGROUPS = "columngroups";
    private static final String ELEMENT_MAPS = "maps";
    private static final String ELEMENT_COLUMNGROUP = "columngroup";
    private static final String ELEMENT_COLUMN = "column";
    private static final String ELEMENT_ICOLUMN = "icolumn";
    private static final String ELEMENT_MCOLUMN = "mcolumn";
    private static final String ELEMENT_PCOLUMN = "pcolumn";
    private static final String ELEMENT_SUBFILE = "subfile";
    private static final String ELEMENT_ISUBFILE = "isubfile";
    private static final String ELEMENT_ISUBFILES = "isubfiles";
    private static final String ELEMENT_ISUBFILES_POPUP = "isubfilesPopup";
    private static final String ELEMENT_ACTION = "action";
    private static final String ELEMENT_MAP = "map";
    private static final String ELEMENT_SORTS = "sorts";
    private static final String ELEMENT_SORT = "sort";
    private static final String ELEMENT_AUTHORITY = "authority";
    private static final String ELEMENT_TITLE = "title";
    private static final String ELEMENT_PERMISSION = "permission";
    private static final String ELEMENT_FILTERS = "filters";
    private static final String ELEMENT_FILTER = "filter";
    private static final String ELEMENT_CONSTRAINTS = "constraints";
    private static final String ELEMENT_EXTENSION = "extension";
    private static final String ELEMENT_HANDLER = "handler";
    private static final String ELEMENT_DATE = "date";
    private static final String ELEMENT_TRANSFORMER = "transformer";
    private static final String ELEMENT_TRANSFORMERS = "transformers";
    private static final String ELEMENT_RENDERER = "renderer";
    private static final String ELEMENT_RENDERERS = "renderers";
    private static final String ELEMENT_PRODUCERS = "producers";
    private static final String ELEMENT_ADDCOLUMNS = "addcolumns";
    private static final String ELEMENT_UI = "ui";
    private static final String ELEMENT_LABEL = "label";
    private static final String ELEMENT_COMBOBOX = "comboBox";
    private static final String ELEMENT_TEXTFIELD = "textField";
    private static final String ELEMENT_CHECKBOX = "checkBox";
    private static final String ELEMENT_RADIOBUTTON = "radioButton";
    private static final String ELEMENT_SPINNER = "spinner";
    private static final String ELEMENT_SEPARATOR = "separator";
    private static final String ELEMENT_BUTTON = "button";
    private static final String ELEMENT_LIGHT_FILTER = "lightFilter";
    private static final String ELEMENT_DATE_FILTER = "dateFilter";
    private static final String ELEMENT_PRODUCER = "producer";
    private static final String ELEMENT_FINDER = "finder";
    private static final String ELEMENT_MENU_ITEM = "menuItem";
    private static final String ELEMENT_POSITION = "position";
    private static final String ELEMENT_KEY = "key";
    private static final String ELEMENT_PARAMETER = "parameter";
    private static final String ELEMENT_VALUE_TRANSFORMER = "valueTransformer";
    private static final String ELEMENT_GAP = "gap";
    private static final String ELEMENT_UPDATER = "updater";
    private static final String ELEMENT_ADDMAPS = "addmaps";
    private static final String ELEMENT_PROPERTY = "property";
    private static final String ELEMENT_PROPERTIES = "properties";
    private static final String ELEMENT_ENTITY_FINDERS = "entityFinders";
    /**
     * Has the same value as ELEMENT_ACTIONS. handleElements enters handleActions on this name,
     * while handleActions stops on ELEMENT_ACTIONS, so both must stay equal or handleActions would
     * not stop at the end of the actions element.
     */
    private static final String TAG_ACTIONS = "actions";
    private static final String TAG_TOOLBAR = "toolbar";
    private static final String TAG_MENU = "menu";
    private static final String TAG_PARAM = "param";
    private static final String TAG_COLUMNS = "columns";
    private static final String TAG_COLUMN = "column";
    private static final String TAG_ICOLUMN = "icolumn";
    private static final String TAG_DETAIL = "detail";
    private static final String TAG_FETCH = "fetch";
    private static final String TAG_FIELD = "field";
    private static final String TAG_COMPLETE = "complete";
    private static final String TAG_SELECT = "select";
    private static final String TAG_IP = "ip";
    private static final String TAG_SUBFILE = "subfile";
    private static final String TYPE_DETAIL = "detail";
    private static final String TYPE_SUBFILE = "subfile";
    private static final String ATTR_ON_SELECTION = "onSelection";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_CONSTRAINTS = "constraints";
    private static final String ATTR_VARIANTS = "variants";
    private static final String ATTR_SQL = "sql";
    private static final String ATTR_TABLE = "table";
    protected static final String ATTR_ID = "id";
    private static final String ATTR_LOCID = "locId";
    private static final String ATTR_ICONID = "iconId";
    private static final String ATTR_W = "w";
    private static final String ATTR_H = "h";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_TARGET = "target";
    private static final String ATTR_PERMID = "permid";
    private static final String ATTR_AUTHID = "authid";
    protected static final String ATTR_CLASS_NAME = "className";
    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_HELP_ID = "helpid";
    private static final String ATTR_COLUMN = "column";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_OPERATOR = "operator";
    private static final String ATTR_MANDATORY = "mandatory";
    private static final String ATTR_SORTABLE = "sortable";
    private static final String ATTR_POSITION = "position";
    private static final String ATTR_LAYOUT = "layout";
    private static final String ATTR_EXPRESSION = "expression";
    private static final String ATTR_FILTER_STR = "filterStr";
    private static final String ATTR_ENTITY = "entity";
    private static final String ATTR_GROUP = "group";
    private static final String ATTR_LABEL_FOR = "labelFor";
    private static final String ATTR_FOR_FILTER = "forFilter";
    private static final String ATTR_FIELD = "field";
    private static final String ATTR_FILTER_COLUMN_ID = "filterColumnId";
    private static final String ATTR_COLUMNS = "columns";
    private static final String ATTR_FIXED = "fixed";
    private static final String ATTR_DISTINCT_AG_KEY_COLUMNS_KEY = "distinctAgKeyColumns";
    private static final String ATTR_DISTINCT = "distinct";
    private static final String ATTR_GROUP_BY = "groupBy";
    private static final String ATTR_TABLE_CASE_SENSITIVE = "tableCaseSensitive";
    private static final String ATTR_REFERENCE_TYPE = "referencetype";
    private static final String ATTR_REPEAT_SAME_VALUE = "repeatSameValue";
    private static final String ATTR_SUBFILE_ID = "subfileId";
    private static final String ATTR_SUBFILE = "subfile";
    private static final String ATTR_REFERENCEDBY = "referencedby";
    private static final String ATTR_DOCID = "docid";
    private static final String ATTR_AUTHOR = "author";
    private static final String ATTR_CLASS = "class";
    private static final String ATTR_DEFAULT = "default";
    private static final String ATTR_NULL_SORT = "nullSort";
    private static final String ATTR_USE_PARENT_IDTZAV = "useParentIdTZav";
    private static final String ATTR_DETAIL_LAYOUT = "detail";
    private static final String ATTR_DETAIL_FIELD = "detailField";
    private static final String ATTR_SUBFILE_FIELD = "subfileField";
    private static final String ATTR_FETCH = "fetch";
    private static final String ATTR_FIND_BY_COLUMN = "findByColumn";
    private static final String ATTR_JOIN_FILTER_COLUMN = "joinFilterColumn";
    private static final String ATTR_LAYOUT_POSITION = "layoutPosition";
    private static final String ATTR_LAYOUT_INFO = "layoutInfo";
    protected static final String ATTR_ALWAYS_EDITABLE = "alwaysEditable";
    private static final String ATTR_MANDATORY_VISIBLE = "mandatoryVisible";
    private static final String ATTR_ACTIONID = "actionId";
    /**
     * Opens and closes a date placeholder in table strings, such as "%D%". replaceMapsParameters
     * swaps it for either a CRM_OBJ subquery or date('now').
     */
    private static final String ATTR_DATENOW_OR_DTROZ = "%";
    private static final String ATTR_MAP_PARAMETER_DELIMITER = ":";

    private CodeFormat codeFormat;
    /**
     * Set by initialize from the subfile before any handler runs; the handlers add columns,
     * groups, sorts, actions, details and properties to it.
     */
    protected SubfileInfo subfileInfo;
    /**
     * Also taken from the subfile in initialize. It receives table names, join info and per-column
     * database mappings, and complete reads it back to decide which columns are filtrable.
     */
    protected DatabaseSubfileInfo dsInfo;
    /**
     * Used for custom parameter substitution in table strings, for the null sort and for the
     * activity context passed to variant and preference lookups.
     */
    protected Subfile subfile;

    /**
     * Entry point: validates the arguments, binds the three instance fields and then walks the
     * XML.
     */
    public void initialize(Subfile subfile, XmlResourceParser xml) {
        try {
            checkInitArguments(subfile, xml);

            // The fields are assigned before handleElements because every handler and
            // replaceMapsParameters read them; a handler called before this point would
            // dereference null.
            this.subfile = subfile;
            subfileInfo = subfile.getSubfileInfo();
            dsInfo = subfile.getDatabaseSubfileInfo();

            handleElements(xml);

        } catch (Exception e) {
        }
    }

    /**
     * Walks the parser until END_DOCUMENT and dispatches elements by name. Elements with no branch
     * are passed over, but their children are still visited by this loop, so a recognised element
     * nested inside an unrecognised one is still handled. An exception from any handler ends the
     * walk at that point, and complete still runs on whatever was parsed.
     */
    protected void handleElements(XmlResourceParser xml) {

        try {
            // Advancing before reading the event type means the event the parser sits on when this
            // method is called is never dispatched.
            xml.next();
            int eventType = xml.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                // Every branch except subfile, title and authority consumes its element's whole
                // subtree up to the end tag before returning, so those child tags never reach this
                // dispatch.
                if (eventType == XmlResourceParser.START_TAG) {

                    // The subfile element's children are not consumed here; the loop keeps going
                    // and dispatches them like top-level elements.
                    if (ELEMENT_SUBFILE.equals(xml.getName ())) {
                        // getReqAttr does not enforce presence, so a missing locId is not rejected
                        // here.
                        String locIdGet = getReqAttr (xml, ATTR_LOCID);
                        subfileInfo.setLocId (locIdGet);
                        subfileInfo.setHelpId (getAttributeValue (xml, ATTR_HELP_ID));
                        subfileInfo.setDetailLayout (getAttributeValue (xml, ATTR_DETAIL_LAYOUT));
                         String predecessorId= getAttributeValue (xml, "predecessorId");
                        // Only a non-empty predecessorId is stored, so an empty attribute leaves
                        // the value already in subfileInfo untouched.
                        if(!StringUtil.isNullOrEmpty (predecessorId))
                        {
                            subfileInfo.setPredecessorId (predecessorId);
                        }

                    } else  if (ELEMENT_TITLE.equals (xml.getName())) {
                        subfileInfo.setTitleLocId (getAttributeValue (xml, ATTR_LOCID));

                    } else if (ELEMENT_AUTHORITY.equals (xml.getName())) {
                        handleAuthorities (xml);

                    } else if (ELEMENT_COLUMNS.equals (xml.getName())) {
                        // A columns element reached here defines the main table (isMain is true);
                        // columns elements nested inside it are handled by handleColumns itself as
                        // column groups.
                        handleColumns (xml, true);

                    } else if (ELEMENT_COLUMNGROUPS.equals (xml.getName())) {
                        handleColumnGroups (xml);

                    } else if (ELEMENT_SORTS.equals (xml.getName())) {
                        handleSorts (xml);

                    }else if (TAG_ACTIONS.equals (xml.getName())) {
                        handleActions(xml);

                    }else if (TAG_TOOLBAR.equals (xml.getName())) {
                        handleTooblar(subfileInfo, xml);

                    }else if (TAG_MENU.equals (xml.getName())) {
                        handleMenu(subfileInfo, xml);

                    }else if (TAG_DETAIL.equals (xml.getName())) {
                        handleDetail(subfileInfo, xml);
                    }
                    else if (ELEMENT_PROPERTIES.equals (xml.getName())) {
                        handleProperties(subfileInfo, xml);
                    }

                }
                // Handlers return while the parser sits on their closing tag, so this next() moves
                // past that tag rather than skipping a sibling.
                eventType = xml.next ();
            }
        } catch (Exception e) {
            Util.logException (this, e);
        }
        // Runs even when parsing stopped on an exception, so columns read before the failure still
        // get their filtrable flag.
        complete ();
    }

    /**
     * Reads action elements until the closing actions tag. The first action with a given id wins:
     * a later action with the same id is not stored, and its param children reach this loop, which
     * ignores them. For a stored action, handleParameters consumes the children up to the closing
     * action tag. Failures are logged and rethrown as SubfileException, which ends the walk in
     * handleElements.
     */
    private void handleActions(XmlResourceParser xml) throws SubfileException {

        try {
            xml.next ();
            int eventType = xml.getEventType ();

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {

                    if (ELEMENT_ACTION.equals (xml.getName ())) {

                        String actionId = xml.getAttributeValue (null, ATTR_ID);
                        ActionInfo existingActionInfo = subfileInfo.getAction(actionId);
                        if (existingActionInfo == null) {
                            ActionInfo actionInfo = new ActionInfo (actionId);
                            // These attributes must be read before handleParameters advances the
                            // parser; after that call the parser sits on the closing action tag.
                            actionInfo.setLocId (ParserUtil.getAttribute (ATTR_LOCID, xml));
                            actionInfo.setIconId (ParserUtil.getAttribute (ATTR_ICONID, xml));
                            actionInfo.setActionType (ParserUtil.getAttribute (ATTR_TYPE, xml));
                            subfileInfo.addAction (actionInfo);

                            Map<String, String> actionParameters;
                            // May return null when the action has no named param children.
                            actionParameters = handleParameters (xml);
                            actionInfo.setParameters (actionParameters);
                        }
                    }

                } else if (eventType == XmlResourceParser.END_TAG) {

                    if (ELEMENT_ACTIONS.equals (xml.getName ())) {
                        break;
                    }
                }
                eventType = xml.next ();
            }
        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        }
    }

    /**
     * Collects the name and value of every property start tag found before the closing properties
     * tag, at any depth inside the block, into subfileInfo.
     */
    private void handleProperties(SubfileInfo subfileInfo, XmlResourceParser xml) throws SubfileException {

        try {
            xml.next ();
            int eventType = xml.getEventType ();

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {

                    if (ELEMENT_PROPERTY.equals (xml.getName ())) {
                            subfileInfo.addProperty(ParserUtil.getAttribute (ATTR_NAME, xml), ParserUtil.getAttribute (ATTR_VALUE, xml));

                    }

                } else if (eventType == XmlResourceParser.END_TAG) {

                    if (ELEMENT_PROPERTIES.equals (xml.getName ())) {
                        break;
                    }
                }
                eventType = xml.next ();
            }
        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        }
    }

    /**
     * Toolbar and menu share one reader; they differ only in the closing tag name that ends the
     * scan and in the subfileInfo list they set.
     */
    private void handleTooblar(SubfileInfo subfileInfo, XmlResourceParser xml) throws SubfileException {
        List<ActionComponentInfo> componentInfos = handleComponentIdList(subfileInfo, xml, TAG_TOOLBAR);
        subfileInfo.setToolbarComponents(componentInfos);
    }

    private void handleMenu(SubfileInfo subfileInfo, XmlResourceParser xml) throws SubfileException {
        List<ActionComponentInfo> componentInfos = handleComponentIdList(subfileInfo, xml, TAG_MENU);
        subfileInfo.setMenuComponents (componentInfos);
    }

    /**
     * Turns every start tag inside rootTag that carries an actionId into a component, whatever the
     * tag is called, and uses the tag name as the component type. For example, <button
     * actionId="save"/> yields type "button" with action id "save". Tags without actionId are
     * skipped. The result is never null: it is empty when nothing qualifies. Scanning stops at the
     * first end tag named rootTag.
     */
    private List<ActionComponentInfo> handleComponentIdList(SubfileInfo subfileInfo, XmlResourceParser xml, String rootTag) throws SubfileException {

        try {
            xml.next ();
            int eventType = xml.getEventType ();

            List<ActionComponentInfo> actionComponentInfos = new ArrayList<> ();
            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {

                    String actionId = ParserUtil.getAttribute (ATTR_ACTIONID, xml);
                    if(actionId!=null)
                    {

                        ActionComponentInfo actionComponentInfo = new ActionComponentInfo ();
                        actionComponentInfo.setComponentType (xml.getName ());
                        actionComponentInfo.setActionId (actionId);
                        actionComponentInfo.setId (xml.getAttributeValue (null, ATTR_ID));
                        actionComponentInfo.setDefault(ParserUtil.getAttribute (ATTR_DEFAULT, xml));
                        // A component with a variants attribute is kept only when
                        // Variants.isVariant accepts it for the current context; without the
                        // attribute it is always kept.
                        String variantsGet = ParserUtil.getAttribute (ATTR_VARIANTS, xml);
                        if(variantsGet!=null)
                        {
                            // The subfile's context is passed only when it is an EsoCRMActivity;
                            // otherwise Variants.isVariant receives null.
                            Activity context = (subfile.getContext() instanceof EsoCRMActivity)?subfile.getContext():null;
                            if(Variants.isVariant(context, variantsGet))
                            {
                                actionComponentInfos.add(actionComponentInfo);
                            }


                        }
                        else{
                            actionComponentInfos.add (actionComponentInfo);
                        }
                    }

                } else if (eventType == XmlResourceParser.END_TAG) {

                    if (rootTag.equals (xml.getName ())) {
                        break;
                    }
                }
                eventType = xml.next ();
            }
            return actionComponentInfos;

        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 
    }

    /**
     * Gathers param name and value pairs until the enclosing closing action tag, so it must start
     * on an action start tag. The map is created lazily, so an action without named params yields
     * null rather than an empty map. A param without a name is dropped, a value is stored as read,
     * and a repeated name keeps its last value.
     */
    private Map<String, String> handleParameters(XmlResourceParser xml) throws SubfileException {

        try {
            xml.next ();
            int eventType = xml.getEventType ();
            Map<String, String> parameters = null;

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {

                    if (TAG_PARAM.equals (xml.getName ())) {

                        String name = ParserUtil.getAttribute (ATTR_NAME, xml);
                        String value = ParserUtil.getAttribute (ATTR_VALUE, xml);

                        if (name != null) {
                            if (parameters == null) {
                                parameters = new HashMap<> ();
                            }
                            parameters.put(name, value);
                        }
                    }

                } else if (eventType == XmlResourceParser.END_TAG) {

                    if (ELEMENT_ACTION.equals (xml.getName ())) {
                        break;
                    }
                }
                eventType = xml.next ();
            }
            return parameters;

        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 
    }

    /**
     * Parses a columns element and any nested columns groups. It first records the element's own
     * table through handleMaps, then tracks nesting with a stack of groups and a depth counter. A
     * nested columns start tag pushes a group and registers its joined table, any other start tag
     * becomes a column of the innermost open group, and a columns end tag pops a level or, at
     * depth zero, ends the method. For example, <columns><column id="a"/><columns id="g"><column
     * id="b"/></columns><column id="c"/></columns> leaves a and c without a group and puts b in
     * group g.
     */
    private void handleColumns(XmlResourceParser xml, boolean isMain) {


        try {

            // Called while the parser is still on the outer start tag, because handleMaps reads
            // that tag's attributes.
            handleMaps (xml, isMain);

            xml.next ();
            int eventType = xml.getEventType ();

            List<ColumnGroup> groups = new ArrayList<ColumnGroup> ();
            ColumnGroup group = null;
            int groupLevel = 0;

            // handle current group
            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {

                    if (ELEMENT_COLUMNS.equals (xml.getName ())) {

                        // parentId is passed as null, so a group nested inside another group does
                        // not record the enclosing group as its parent here.
                        group = handleColumnsInner (xml, null);

                        groups.add (group);
                        subfileInfo.addColumnGroup (group);

                        // With isMain false this registers the group's own table and join under
                        // the group id and never touches the main table.
                        handleMaps (xml, false);
                        groupLevel++;

                    } else {
                        // Any start tag that is not columns is treated as a column. handleColumn
                        // throws for names other than column and icolumn, and the exception is
                        // logged here, which ends this columns element.
                        handleColumn (xml, group);
                    }

                } else if (eventType == XmlResourceParser.END_TAG) {

                    if (ELEMENT_COLUMNS.equals (xml.getName ())) {

                        // Depth zero means this end tag closes the outer element handleColumns was
                        // entered on.
                        if (groupLevel == 0) {
                            break;
                        }

                        if (group != null) {
                            // Pops the innermost group; the previous group, if any, becomes
                            // current again, so columns that follow attach to it.
                            groups.remove (group);

                            if (groups.size () > 0) {
                                group = groups.get (groups.size () - 1);
                            } else {
                                group = null;
                            }
                        }

                        groupLevel--;
                    }

                }
                eventType = xml.next ();
            }

        } catch (Exception e) {
            Util.logException (this, e);
        }
    }

    /**
     * Reads id and table from the current start tag. The table is upper-cased unless
     * tableCaseSensitive is exactly "true", and only then are placeholders replaced, so their
     * names are looked up in upper case too: "t_:id:" becomes "T_:ID:" and ":ID:" is requested.
     * For the main element the result becomes the main table in both dsInfo and subfileInfo.
     * Otherwise it is stored under the id with a JoinInfo built from the column and expression
     * attributes and an optional join filter column.
     */
    private void handleMaps(XmlResourceParser xml, boolean isMain) {

        String id = getReqAttr (xml, ATTR_ID);
        String table = getReqAttr (xml, ATTR_TABLE);

        if (table != null && !"true".equals (getAttributeValue (xml, ATTR_TABLE_CASE_SENSITIVE))) {
            table = table.toUpperCase ();
        }
        table = replaceMapsParameters(table);
        if (isMain) {
            dsInfo.setTable (table);
            subfileInfo.setTableName(table);

        } else {

            String column = getAttributeValue (xml, ATTR_COLUMN);
            String joinInfoExpression = getAttributeValue (xml, ATTR_EXPRESSION);
            JoinInfo joinInfo = JoinInfo.getInstance (column, joinInfoExpression);

            dsInfo.setTableId (id, joinInfo);
            dsInfo.setTable (id, table);

            String joinFilterColumn = getAttributeValue (xml, ATTR_JOIN_FILTER_COLUMN);
            if (joinFilterColumn != null) {
                dsInfo.setJoinFilterColumn (id, joinFilterColumn);
            }
        }



    }

    /**
     * Resolves one distinct placeholder per call, then recurses on the result. Colon placeholders
     * come first: the text from the first ":" up to and including the next ":" is the parameter,
     * so "A_:X:_B" gives ":X:". Every occurrence of it is replaced by the subfile's custom
     * parameter value. Only when no ":" remains are percent placeholders such as "%D%" handled the
     * same way. A null table is returned unchanged.
     */
    private String replaceMapsParameters(String table) {
        if(table!=null&&table.contains (":"))
        {
            String parameterPart  =table.substring (table.indexOf (":"));
            String parameter =parameterPart.substring(0, parameterPart.indexOf(":", 1)+1);
            String substitution = subfile.getCustomParameterValue (parameter);
            return replaceMapsParameters(table.replace (parameter, substitution));
        }
        if(table!=null&&table.contains (ATTR_DATENOW_OR_DTROZ))
        {
            String parameterPart  =table.substring (table.indexOf (ATTR_DATENOW_OR_DTROZ));
            String parameter =parameterPart.substring(0, parameterPart.indexOf(ATTR_DATENOW_OR_DTROZ, 1)+1);

            // The context is cast only when the subfile's context is an EsoCRMActivity; otherwise
            // null is passed to the preference and price date lookups.
            EsoCRMActivity context = (EsoCRMActivity) ((subfile.getContext() instanceof EsoCRMActivity)?subfile.getContext():null);
            String objId = PreferenceUtil.getString ("objId", context);

            String PRICE_DATE = GlobalSettings.getPriceDate (context);
            // A price date setting of "R" together with a stored objId selects the object's DTROZ
            // through a subquery keyed by the ":_ID:" custom parameter; any other combination uses
            // the current date.
            if((PRICE_DATE.equals("R")&&objId!=null))
            {
                String substitution = "(select DTROZ from CRM_OBJ where _ID = "+subfile.getCustomParameterValue (":_ID:")+")";
                return replaceMapsParameters(table.replace (parameter, substitution));
            }
            else {
                String substitution = "date('now')";
                return replaceMapsParameters(table.replace (parameter, substitution));
            }

        }
        return table;
    }

    /**
     * Builds a ColumnGroup from a nested columns start tag and also writes subfile-wide settings
     * into dsInfo: sql, distinct, groupBy and a fallback main table. It only reads attributes and
     * never advances the parser.
     */
    private ColumnGroup handleColumnsInner(XmlResourceParser xml, String parentId) {

        String elementId = getReqAttr (xml, ATTR_ID);
        String referencedBy;

        ColumnGroup group = new ColumnGroup (elementId);
        group.setParentId (parentId);

        String referenceTypeStr = getAttributeValue (xml, ATTR_REFERENCE_TYPE);

        // unknown reference types leave the group's default untouched
        if (referenceTypeStr != null) {

            // The XML codes map to stored numbers: "0or1" to 1, "1" to 2, "N" to 3, "4" to 4, "FO"
            // to 5 and "right" to 6.
            if ("1".equals (referenceTypeStr)) {
                group.setReferenceType (2);
            } else if ("0or1".equals (referenceTypeStr)) {
                group.setReferenceType (1);
            } else if ("N".equals (referenceTypeStr)) {
                group.setReferenceType (3);
            } else if ("4".equals(referenceTypeStr)) {
                group.setReferenceType (4);
            } else if ("FO".equals(referenceTypeStr)) {
                group.setReferenceType (5);
            } else if ("right".equals(referenceTypeStr)) {
                group.setReferenceType (6);
            }
        }

        // Groups of type 4 skip referencedby entirely; all other types read it.
        if (group.getReferenceType () != 4) {

            referencedBy = getReqAttr (xml, ATTR_REFERENCEDBY);

            // A comma after the first character switches to a list: "A, B" is split on commas and
            // spaces into "A" and "B". A value with no comma, or one starting with a comma, is
            // stored whole as a single reference id, and a missing attribute is passed through as
            // read.
            if (referencedBy != null && referencedBy.indexOf (',') > 0) {

                StringTokenizer t = new StringTokenizer (referencedBy, ", ");
                while (t.hasMoreTokens ()) {
                    group.addReferenceId (t.nextToken ());
                }

            } else {
                group.setReferenceId (referencedBy);
            }
        }

        String agRequaredKey = getAttributeValue(xml, ATTR_DISTINCT_AG_KEY_COLUMNS_KEY);
        if (agRequaredKey != null) {
            group.setDistinctAgKeyColumns (agRequaredKey);
        }
        group.setEntityId(getAttributeValue (xml, ATTR_ENTITY));
        // setSQL is called for every group whether or not the attribute is present, so each later
        // group passes its own value after earlier ones.
        dsInfo.setSQL(getAttributeValue (xml, ATTR_SQL));
        String table = getAttributeValue (xml, ATTR_TABLE);

        // The group's table fills the main table only while dsInfo has none yet; unlike
        // handleMaps, no placeholder replacement is applied.
        if (table != null) {
            if (dsInfo.getTable () == null) {

                if (!"true".equals (getAttributeValue (xml, ATTR_TABLE_CASE_SENSITIVE))) {
                    table = table.toUpperCase ();
                }

                dsInfo.setTable (table);
            }
        }

        String distinctAgKeyColumns = getAttributeValue (xml, ATTR_DISTINCT);
        if (distinctAgKeyColumns != null) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other present
            // value sets false. The same applies to groupBy below.
            dsInfo.setDistinct (Boolean.valueOf (distinctAgKeyColumns));
        }
        String groupBy = getAttributeValue (xml, ATTR_GROUP_BY);
        if (groupBy != null) {
            dsInfo.setUsingGroupBy (Boolean.valueOf (groupBy));
        }
        return group;
    }

    /**
     * Creates a ColumnInfo from a column or icolumn start tag, registers it in subfileInfo and its
     * database mapping in dsInfo under the same id, and links it to the current group when there
     * is one. Invalid input raises SubfileInitializationException through throwException.
     */
    protected ColumnInfo handleColumn(XmlResourceParser xml, ColumnGroup group) {

        String id = getReqAttr (xml, ATTR_ID);

        // Column ids must be unique across the whole subfile, not only within a group.
        if (subfileInfo.containsColumn (id)) {
            throwException ("Duplicate column id: " + id);
        }

        String elementName = xml.getName ();
        int type;
        boolean isForFilter = false;
        String locId;

        locId = getAttributeValue (xml, ATTR_LOCID);

        // icolumn gets type 1 and column type 2; every other element name is rejected.
        if (!ELEMENT_COLUMN.equals (elementName)) {

            if (ELEMENT_ICOLUMN.equals (elementName)) {
                type = 1;
                isForFilter = "true".equals (getAttributeValue (xml, ATTR_FOR_FILTER));

            } else {
                throwException ("Illegal element name (must be 'column', 'icolumn' or 'columns')");
                type = 0;
            }

        } else {
            type = 2;
        }

        ColumnInfo column = new ColumnInfo (id, locId, type);

        String className = ClassNames.INSTANCE.get (getAttributeValue (xml, ATTR_CLASS));
        column.setClassName (className);

        String mandatory = getAttributeValue (xml, ATTR_MANDATORY);

        // Only exactly "true" or "false" changes mandatory and other values are ignored, whereas
        // an unexpected mandatoryVisible value below is rejected.
        if (mandatory != null) {

            if ("true".equals (mandatory)) {
                column.setMandatory (true);
            } else if ("false".equals (mandatory)) {
                column.setMandatory (false);
            }
        }

        String mandatoryVisibleAttr = getAttributeValue(xml, ATTR_MANDATORY_VISIBLE);

        if (mandatoryVisibleAttr != null) {

            if ("true".equals (mandatoryVisibleAttr)) {
                column.setMandatoryVisible (true);
            } else if ("false".equals (mandatoryVisibleAttr)) {
                column.setMandatoryVisible (false);
            } else {
                throwException ("Invalid mandatory visible attribute: " + mandatoryVisibleAttr + " for column" + id);
            }
        }

        String distinctAgKeyColumns = getAttributeValue (xml, ATTR_DISTINCT_AG_KEY_COLUMNS_KEY);
        // The column's own distinctAgKeyColumns wins; without it the value is inherited from the
        // group, if the group has one.
        if (distinctAgKeyColumns != null) {
            column.setDistinctAgKeyColumns (distinctAgKeyColumns);
        }else if(group!=null &&group.getDistinctAgKeyColumns ()!=null) {
            column.setDistinctAgKeyColumns (group.getDistinctAgKeyColumns ());
        }

        if (isForFilter) {
            column.setForFilter (true);

        }
        // Defaults to true, and only the exact text "false" turns repetition off; sortable below
        // follows the same rule.
        boolean repeatSameValue = !("false".equals (getAttributeValue (xml, ATTR_REPEAT_SAME_VALUE)));
        column.setRepeatSameValue(repeatSameValue);


        if (group != null) {
            group.addElementId (column.getId ());
            column.setGroupId (group.getId ());
        }

        if ("false".equals (getAttributeValue (xml, ATTR_SORTABLE))) {
            column.setSortable (false);
        }

        subfileInfo.addColumn (column);

        String dbColumn = getAttributeValue (xml, ATTR_COLUMN);
        String expression = getAttributeValue (xml, ATTR_EXPRESSION);
        String groupBy = getAttributeValue (xml, ATTR_GROUP_BY);
        // With neither an expression nor a column attribute, the id doubles as the database
        // column, so <column id="name"/> maps to "NAME". With an expression but no column, the
        // database column stays null and only the expression is stored.
        if (expression == null) {
            if (dbColumn == null) {
                dbColumn = id;
            }
        }

        final String dbColumnUppercase;
        if (dbColumn == null) {
            dbColumnUppercase = null;
        } else {
            dbColumnUppercase = dbColumn.toUpperCase ();
        }

        if ("id".equals (id)) {

            if (!id.equalsIgnoreCase (dbColumnUppercase)) {

                subfileInfo.getColumn (id);
            }
        }

        DatabaseSubfileColumnInfo dbColumnInfo
                = new DatabaseSubfileColumnInfo (dbColumnUppercase, expression);

        // Every column read here gets a dsInfo entry under its id, and complete later treats such
        // an entry as making the column filtrable.
        dsInfo.setColumn (id, dbColumnInfo);
        if (groupBy != null) {
            dbColumnInfo.setIsInGroupBy (Boolean.valueOf (groupBy));
        }

        return column;
    }

    /**
     * Builds a DetailInfo from a detail element. Its fetch, complete, select and ip children go to
     * their handlers, each of which consumes through its own end tag. The detail is stored under
     * its id only once the closing detail tag or the document end is reached; failures are logged
     * and rethrown.
     */
    private void handleDetail(SubfileInfo subfileInfo, XmlResourceParser xml) throws SubfileException {

        try {

            // The id must be read before next() moves the parser off the detail start tag.
            String id = xml.getAttributeValue (null, ATTR_ID);
            DetailInfo detail = new DetailInfo (id);
            xml.next ();
            int eventType = xml.getEventType ();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if ( TAG_FETCH.equals(xml.getName())) {
                        handleFetch(detail, xml);
                    }
                    else if ( TAG_COMPLETE.equals(xml.getName())) {
                        handleComplete(detail, xml);
                    }
                    else if ( TAG_SELECT.equals(xml.getName())) {
                        handleSelect(detail, xml);
                    }
                    else if ( TAG_IP.equals(xml.getName())) {
                        handleIP(detail, xml);
                    }
                }else if (eventType == XmlResourceParser.END_TAG) {
                    if(TAG_DETAIL.equals (xml.getName ()))
                    {
                        break;
                    }

                }
                eventType = xml.next ();
            }

            subfileInfo.putDetail (id, detail);

        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 
    }

    /**
     * Reads the fetch element's id, subfileId and field before advancing, then maps each field
     * child's detailField to its subfileField. On either normal exit, the closing fetch tag or the
     * document end, the FetchOpen is added to the detail once.
     */
    private void handleFetch(DetailInfo detail, XmlResourceParser xml) throws SubfileException {

        try {

            String id = xml.getAttributeValue (null, ATTR_ID);
            String subfileId = ParserUtil.getAttribute (ATTR_SUBFILE_ID, xml);
            String field = ParserUtil.getAttribute (ATTR_FIELD, xml);
            xml.next ();
            int eventType = xml.getEventType ();
            FetchOpen fetchOpen = new FetchOpen(subfileId);
            fetchOpen.setName(id);
            fetchOpen.setFetchField(field);

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if (TAG_FIELD.equals (xml.getName ())) {
                        String detailField = ParserUtil.getAttribute (ATTR_DETAIL_FIELD, xml);
                        String subfileField = ParserUtil.getAttribute (ATTR_SUBFILE_FIELD, xml);
                        fetchOpen.addField(detailField, subfileField);
                    }
                }else if (eventType == XmlResourceParser.END_TAG) {
                    if(TAG_FETCH.equals (xml.getName ()))
                    {

                        detail.addFetch(fetchOpen);
                        return;
                    }

                }
                eventType = xml.next ();
            }

            detail.addFetch(fetchOpen);

        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 
    }

    /**
     * Follows the same pattern as handleFetch for a complete element: its table, plus column and
     * referencedby lists produced by StringUtil.split on ",". Field children pair detailField with
     * the column attribute, not with subfileField.
     */
    private void handleComplete(DetailInfo detail, XmlResourceParser xml) throws SubfileException {

        try {

            String table = ParserUtil.getAttribute (ATTR_TABLE, xml);
            String referencedBy = ParserUtil.getAttribute (ATTR_REFERENCEDBY, xml);
            String column = ParserUtil.getAttribute (ATTR_COLUMN, xml);
            CompleteInfo completeInfo = new CompleteInfo();
            completeInfo.setTable(table);
            completeInfo.setColumn(Arrays.asList(StringUtil.split(column, ",")));
            completeInfo.setReferenceBy(Arrays.asList(StringUtil.split (referencedBy, ",")));
             xml.next ();
            int eventType = xml.getEventType ();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if (TAG_FIELD.equals (xml.getName ())) {
                        String detailField = ParserUtil.getAttribute (ATTR_DETAIL_FIELD, xml);
                        String subfileField = ParserUtil.getAttribute (ATTR_COLUMN, xml);
                        completeInfo.putField(detailField, subfileField);
                    }
                }else if (eventType == XmlResourceParser.END_TAG) {
                    if(TAG_COMPLETE.equals (xml.getName ()))
                    {

                        detail.addCompleteInfo(completeInfo);
                        return;
                    }

                }
                eventType = xml.next ();
            }

            detail.addCompleteInfo(completeInfo);

        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 
    }

    /**
     * Same structure as handleComplete, producing a SelectInfo that is added to the detail on the
     * closing select tag or at the document end.
     */
    private void handleSelect(DetailInfo detail, XmlResourceParser xml) throws SubfileException {

        try {

          
            String table = ParserUtil.getAttribute (ATTR_TABLE, xml);
            String referencedBy = ParserUtil.getAttribute (ATTR_REFERENCEDBY, xml);
            String column = ParserUtil.getAttribute (ATTR_COLUMN, xml);
            SelectInfo selectInfo = new SelectInfo();
            selectInfo.setTable(table);
            selectInfo.setColumn(Arrays.asList(StringUtil.split(column, ",")));
            selectInfo.setReferenceBy(Arrays.asList(StringUtil.split (referencedBy, ",")));
             xml.next ();
            int eventType = xml.getEventType ();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if (TAG_FIELD.equals (xml.getName ())) {
                        String detailField = ParserUtil.getAttribute (ATTR_DETAIL_FIELD, xml);
                        String subfileField = ParserUtil.getAttribute (ATTR_COLUMN, xml);
                        selectInfo.putField(detailField, subfileField);
                    }
                }else if (eventType == XmlResourceParser.END_TAG) {
                    if(TAG_SELECT.equals (xml.getName ()))
                    {

                        detail.addSelectInfo(selectInfo);
                        return;
                    }

                }
                eventType = xml.next ();
            }

            detail.addSelectInfo(selectInfo);

        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 
    }


    /**
     * Each field child creates an IPInfo holding its detailField, stored in the detail under that
     * same field name; no attributes of the ip element itself are read. Stops at the closing ip
     * tag.
     */
    private void handleIP(DetailInfo detail, XmlResourceParser xml) throws SubfileException {

        try {

            xml.next ();
            int eventType = xml.getEventType ();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if (TAG_FIELD.equals (xml.getName ())) {
                        IPInfo ipInfoInfo = new IPInfo();
                        String detailField = ParserUtil.getAttribute (ATTR_DETAIL_FIELD, xml);
                        ipInfoInfo.setDetailField(detailField);
                        detail.addIPInfo(ipInfoInfo.getDetailField(), ipInfoInfo);
                    }
                }else if (eventType == XmlResourceParser.END_TAG) {
                    if(TAG_IP.equals (xml.getName ()))
                    {

                        break;
                    }

                }
                eventType = xml.next ();
            }

        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 
    }

    /**
     * Reads default and nullSort from the sorts start tag before advancing. A nullSort attribute
     * creates a Sort with the fixed id "NullSort" and locId "sorts$nullSort" and sets it on the
     * subfile rather than adding it to subfileInfo's sorts. Each sort child then becomes a Sort
     * built from its id, locId and columns string, with filterColumnId set only when present.
     */
    private void handleSorts(XmlResourceParser xml) throws SubfileException {

        subfileInfo.setDefaultSortId(ParserUtil.getAttribute(ATTR_DEFAULT,xml));
        String nullSortValue = ParserUtil.getAttribute(ATTR_NULL_SORT,xml);
        if(nullSortValue!=null)
        {
            Sort nullSort = new Sort ("NullSort", "sorts$nullSort");
            nullSort.addColumns(nullSortValue);
            subfile.setNullSort(nullSort);
        }



        try {
            xml.next ();
            int eventType = xml.getEventType ();

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {

                    if (ELEMENT_SORT.equals (xml.getName ())) {

                        String id = ParserUtil.getAttribute (ATTR_ID, xml);
                        String locId = ParserUtil.getAttribute (ATTR_LOCID, xml);
                        String filterColumnId = ParserUtil.getAttribute (ATTR_FILTER_COLUMN_ID, xml);
                        String columns = ParserUtil.getAttribute (ATTR_COLUMNS, xml);

                        Sort sort = new Sort (id, locId);
                        sort.addColumns(columns);
                        if (filterColumnId != null) {
                            sort.setFilterColumnId(filterColumnId);
                        }

                        subfileInfo.addSort(sort);
                    }

                } else if (eventType == XmlResourceParser.END_TAG) {

                    if (ELEMENT_SORTS.equals (xml.getName ())) {
                        break;
                    }
                }
                eventType = xml.next ();
            }


        } catch (Exception e) {
            Util.logException (this, e);
            throw new SubfileException(e);
        } 

    }

    /**
     * The method body is empty and the parser is not advanced, so the authority element's children
     * are visited by the dispatch loop in handleElements.
     */
    private void handleAuthorities(XmlResourceParser xml) {

    }

    // required attributes are read the same way as optional ones
    private String getReqAttr(XmlResourceParser xml, String attrId) {
        return getAttributeValue (xml, attrId);
    }

    private String getAttributeValue(XmlResourceParser xml, String attrId) {
        return ParserUtil.getAttribute (attrId, xml);
    }

    /**
     * Always throws SubfileInitializationException. When the given info has an id, the message is
     * prefixed with it in brackets, so id "orders" and "Duplicate column id: x" give "[orders]
     * Duplicate column id: x".
     */
    protected void throwException(SubfileInfo info, String message) {

        StringBuilder sb;

        if (info != null && info.getId () != null) {
            sb = new StringBuilder ();
            sb.append ("[" + info.getId () + "]").append (' ');
            sb.append (message);
            message = sb.toString ();
        }

        throw new SubfileInitializationException (message);
    }

    /**
     * Same as the overload above but takes the id from the subfileInfo field; before initialize
     * sets that field, the message is thrown without a prefix.
     */
    protected void throwException(String message) {

        StringBuilder sb;

        if (subfileInfo != null && subfileInfo.getId () != null) {
            sb = new StringBuilder ();
            sb.append ("[" + subfileInfo.getId () + "]").append (' ');
            sb.append (message);
            message = sb.toString ();
        }

        throw new SubfileInitializationException (message);
    }

    /**
     * Visits columns by index and marks each one filtrable exactly when dsInfo holds a database
     * mapping for that column's id.
     */
    private void complete() {

        int count = subfileInfo.getColumnCount ();
        ColumnInfo item;
        DatabaseSubfileColumnInfo dbItem;

        for (int i = 0; i < count; i++) {
            item = subfileInfo.getColumn (i);
            dbItem = dsInfo.getColumn (subfileInfo.getColumnId (i));

            item.setFiltrable (dbItem != null);
        }
    }

    /**
     * Reads user-defined column groups until the closing columngroups tag, passing each
     * columngroup to handleColumnGroup. Errors are logged and not rethrown, so the walk in
     * handleElements continues with the next element.
     */
    private void handleColumnGroups(XmlResourceParser xml) {
        try {

            String id = xml.getAttributeValue(null, ATTR_ID);
            new DetailInfo(id);
            xml.next();
            int eventType = xml.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    if (ELEMENT_COLUMNGROUP.equals(xml.getName())) {
                        handleColumnGroup(xml);
                    }
                } else if (eventType == XmlResourceParser.END_TAG) {
                    if (ELEMENT_COLUMNGROUPS.equals(xml.getName())) {

                        break;
                    }

                }
                eventType = xml.next();
            }


        } catch (Exception e) {
            Util.logException(this, e);

        }

    }
    /**
     * Builds a UserColumnGroup from id, locId and the fixed count, which ParsingUtil.parseInt
     * reads with 0 given as the default argument. Nested column children add their ids, but only
     * ids already defined by a columns element, so columngroups must follow columns in the
     * resource or their ids are dropped. The group is added to subfileInfo even if reading its
     * children failed.
     */
    private void handleColumnGroup(XmlResourceParser xml) {
        String id = getReqAttr(xml, ATTR_ID);
        String locId = getAttributeValue(xml, ATTR_LOCID);

        UserColumnGroup group = new UserColumnGroup(id, locId);
        String fixed = getAttributeValue (xml, ATTR_FIXED);
        int fixedCount = ParsingUtil.parseInt (fixed, 0);
        group.setFixedCount(fixedCount);

        // Read now because after xml.next() the parser no longer sits on the columngroup start
        // tag.
        String mandatoryVisible = getAttributeValue(xml, ATTR_MANDATORY_VISIBLE);

        try {

            xml.next();
            int eventType = xml.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {

                if (eventType == XmlResourceParser.START_TAG) {
                    if (ELEMENT_COLUMN.equals(xml.getName())) {
                        addColumnIdToUserGroup(group, getReqAttr(xml, ATTR_ID));
                    }
                } else if (eventType == XmlResourceParser.END_TAG) {
                    if (ELEMENT_COLUMNGROUP.equals(xml.getName())) {
                        break;
                    }
                }

                eventType = xml.next();
            }
        } catch (Exception ex) {
            Util.logException(this, ex);
        }

        // Runs after the nested column ids are read, so it marks every column of the group.
        if ("true".equals (mandatoryVisible)) {
            int columnCount = group.getColumnCount();
            for (int i = 0; i < columnCount; ++i) {
                ColumnInfo column = subfileInfo.getColumn(group.getColumnId(i));
                column.setMandatoryVisible (true);
            }
        }

        subfileInfo.addUserColumnGroup(group);
    }

    /**
     * An id that subfileInfo does not contain is ignored without error.
     */
    private void addColumnIdToUserGroup(UserColumnGroup group, String colId) {
        if (subfileInfo.containsColumn(colId)) {
            group.addColumnId(colId);
        }
    }

    /**
     * Rejects a null subfile or parser with NullPointerException before any field is assigned, so
     * a failed call leaves the existing subfile, subfileInfo and dsInfo in place.
     */
    protected void checkInitArguments (Subfile subfile, XmlResourceParser xml) {

        if (subfile == null) {
                throw new NullPointerException ("Subfile is null");
        }
        if (xml == null) {
                throw new NullPointerException ("Xml element is null");
        }

    }
}
