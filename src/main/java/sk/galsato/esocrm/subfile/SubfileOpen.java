package sk.galsato.esocrm.subfile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Value;

public class SubfileOpen extends OpenBase {

    /**
     * Prefix for detail field specifications
     */
    public static final String DETAIL_REFERENCE_PREFIX = "Det.";

	private String _subfileId;

	private Expression _selectionExpression;

	private Expression _userExpression;

	private String _filterCompId;

	private String _ip;

	private String _parameter;

	private Object[][] _properties;

	/**
	 * Created as a Hashtable, which rejects null names and values, so addCondition throws on
	 * either.
	 */
	private Map _conds; // Hashmap<String -> String>

	private Map _condOperators;

	private Map _constants; // Hashmap<String -> Value>

	private Map _constOperators;

	private boolean _maximizable;

	/**
	 * Defaults to true, so a subfile opens modal unless setModal(false) is called.
	 */
	private boolean _modal = true;

	private Expression _xmlExpression;

	private Map _initProperties; // Subfile init properties

	private boolean _IPIgnoresRequired; // Subfile IP ignores Required failures

	private boolean _resizable; //Is the result dialog resizable (by default not)

	/**
	 * Hidden parent component values that the opened subfile can bind to.
	 */
	private HashMap<String, Serializable> _parentBoundValues; // Parent editable
																// components
																// boundable
																// values

	private boolean boundToDetail = false;

	/**
     * Initializes object with a default subfile id.
     * 
     * @param subfileId
     *            subfile id
     */
	public SubfileOpen(final String subfileId) {
		_subfileId = subfileId;
	}

	/**
     * Creates new instance.
     */
	public SubfileOpen() {
	}

	/**
	 * Adds the condition without an operator, leaving any operator stored earlier for the same
	 * name in place.
	 */
	public void addCondition(final String name, final String value) {
		addCondition(name, value, null);
	}

	/**
     * Adds new condition.
     * 
     * @param name
     *            condition name
     * @param value
     *            condition value
     * @param operator
     *            operator used to compare the condition
     */
	public void addCondition(final String name, final String value,
			final String operator) {
		if (_conds == null) {
			_conds = new Hashtable();
		}
		// A repeated name replaces the earlier value; a null operator does not clear an earlier
		// one.
		_conds.put(name, value);
		if (operator != null) {
			if (_condOperators == null) {
				_condOperators = new HashMap();
			}
			_condOperators.put(name, operator);
		}
	}

	/**
     * Adds constant to the subfile open.
     * 
     * @param name
     *            constant name
     * @param value
     *            constant value
     * @param operator
     *            operator used to compare the constant
     */
	public void addConstant(final String name, final Value value,
			final String operator) {
		if (_constants == null) {
			// A Hashtable as in addCondition, so a null name or value throws.
			_constants = new Hashtable();
		}
		_constants.put(name, value);
		if (operator != null) {
			if (_constOperators == null) {
				_constOperators = new HashMap();
			}
			_constOperators.put(name, operator);
		}
	}

	/**
     * @return Client-provided miscellaneous properties (pairs of name-value);
     *         the client can set the properties using SubfileOpen{@link #setClientProperties}.
     *         The property has to be serializable.
     * 
     * @see sk.galsato.esocrm.subfile.SubfileOpen#setClientProperties
     */
	public Object[][] getClientProperties() {
		return _properties;
	}

	/**
     * @return Conditions Hashmap<String -> String>
     */
	public Map getConditions() {
		return _conds;
	}

	/**
     * @return Hashmap<String -> String> or null. For example: "AMOUNT" ->
     *         "like"
     */
	public Map getConditionOperators() {
		return _condOperators;
	}

	/**
     * @return Hashmap<String -> String> or null. For example: "AMOUNT" ->
     *         "like"
     */
	public Map getConstOperators() {
		return _constOperators;
	}

	public Map getConstants() {
		return _constants;
	}

	public Expression getXmlExpression() {
		return _xmlExpression;
	}

	public void setXmlExpression(final Expression xmlExpression) {
		_xmlExpression = xmlExpression;
	}

	/**
     * @return id of the component responsible for subfile filters
     */
	public String getFilterCompId() {
		return _filterCompId;
	}

	/**
     * @return The IP class Method that will be used for transferring data and
     *         executing the action
     */
	public String getIP() {
		return _ip;
	}

	/**
     * @return Parameter (Comp id.)
     */
	public String getParameter() { // Hidden string parameter - Comp Id.
		return _parameter;
	}

	/**
     * @return filter expression or null
     */
	public Expression getSelectionExpression() {
		return _selectionExpression;
	}

	/**
     * @return The class Subfile that should be processed; Subfile id from
     *         subfileDefinition.xml
     */
	public String getSubfileId() {
		return _subfileId;
	}

	/**
     * @return user typed expressions. For example: selected Address on Company (Adres_no)
     */
	public Expression getUserExpression() {
		return _userExpression;
	}

	/**
     * @return true if the subfile can be maximized.
     */
	public boolean isMaximizable() {
		return _maximizable;
	}

	/**
     * A client can set miscellaneous properties (pairs of name-value). These
     * properties are returned by SubfileOpen{@link #getClientProperties}. The
     * property has to be serializable.
     * 
     * @param properties:
     *            property couple array Object[property][0=name, 1=value]
     * 
     * @see sk.galsato.esocrm.subfile.SubfileOpen#getClientProperties
     */
	public void setClientProperties(final Object[][] properties) {
		_properties = properties;
	}

	/**
     * @param fcid
     * @see #getFilterCompId()
     */
	public void setFilterCompId(final String fcid) {
		_filterCompId = fcid;
	}

	/**
     * @param ip
     *            name of the IP class method that should be invoked
     * @see #getIP()
     */
	public void setIP(final String ip) { // IP class Method that will be used
											// for transferring data and
											// executing the action
		_ip = ip;
	}

	/**
     * Sets whether the subfile can be maximized.
     * 
     * @param maximizable
     *            true if the subfile can be maximized
     * @see #isMaximizable()
     */
	public void setMaximizable(final boolean maximizable) {
		_maximizable = maximizable;
	}

	/**
     * Returns modality of window the subfile should be displayed in.
     * <code>true</code> means subfile should be displayed in a modal window,
     * <code>false</code> stands for a modeless case.
     * 
     * @return modality of window the subfile should be displayed in
     */
	public boolean isModal() {
		return _modal;
	}

	/**
     * Sets modality of window the subfile should be displayed in.
     * <code>true</code> means subfile should be displayed in a modal window,
     * <code>false</code> stands for a modeless case.
     * @param modal Modality of window the subfile should be displayed in.
     */
	public void setModal(final boolean modal) {
		_modal = modal;
	}

	public boolean isBoundToDetail() {
		return boundToDetail;
	}

	public void setBoundToDetail(final boolean boundToDetail) {
		this.boundToDetail = boundToDetail;
	}

	/**
     * @param parameter
     * @see #getParameter()
     */
	public void setParameter(final String parameter) {
		_parameter = parameter;
	}

	/**
     * Sets selection expression that will filter subfile data.
     * 
     * @param expression
     *            the filter expression
     * @see #getSelectionExpression
     */
	public void setSelectionExpression(final Expression expression) {
		_selectionExpression = expression;
	}

	/**
     * Sets the id of the subfile that will be opened
     * 
     * @see #getSubfileId()
     */
	public void setSubfileId(final String id) {
		_subfileId = id;
	}

	/**
     * @param expression
     * @see #getUserExpression()
     */
	public void setUserExpression(final Expression expression) {
		_userExpression = expression;
	}

	/**
     * param initPropertes
     */
	public void setInitProperties(final Map initPropertes) {
		// Stores the caller's map itself, so later setInitProperty calls write into that map.
		this._initProperties = initPropertes;
	}

	/**
     * Sets init propery
     * 
     * @param name
     *            property name
     * @param value
     *            property value
     */
	public void setInitProperty(final String name, final Object value) {
		// Creates a small map lazily; the map stays null until the first property is set.
		if (_initProperties == null) {
			_initProperties = new HashMap(3);
		}
		_initProperties.put(name, value);
	}

	/**
     * @return initPropertes
     */
	public Map getInitProperties() {
		return this._initProperties;
	}

	/**
     * Sets whether the Subfile IP ignores Required failures when done
     * 
     * @param ipIgnoresRequired
     *            Whether the Subfile IP ignores Required failures when done
     */
	public void setIPIgnoresRequired(final boolean ipIgnoresRequired) {
		this._IPIgnoresRequired = ipIgnoresRequired;
	}

	/**
     * @return Whether the Subfile IP ignores Required failures when done
     */
	public boolean isIPIgnoresRequired() {
		return this._IPIgnoresRequired;
	}

	/**
     * Is the result dialog resizable (by default not)
     * 
     * @return resizable
     */
	public boolean isResizable() {
		return _resizable;
	}

	/**
     * Is the result dialog resizable (by default not)
     * 
     * @param resizable
     *            resizable
     */
	public void setResizable(final boolean resizable) {
		this._resizable = resizable;
	}

	/**
     * Returns parent bound values
     * 
     * @return parent bound values
     */
	public HashMap getParentBoundValues() {
		// Null until setParentBoundValues is called.
		return _parentBoundValues;
	}

	/**
     * Sets parent bound values
     * 
     * @param parentBoundValues
     *            parent bound values
     */
	public void setParentBoundValues(
			final HashMap<String, Serializable> parentBoundValues) {
		this._parentBoundValues = parentBoundValues;
	}

}
