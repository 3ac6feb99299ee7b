package sk.galsato.esocrm.subfile;

import java.io.Serializable;
import java.util.Map;

/**
 * Defines action (button) created by extension on subfile.
 */
public class ActionInfo implements Serializable {
  /**
   * Action which will start new activity when button is clicked.
   */
  public static final String TYPE_ACTIVITY = "activity";
  /**
   * Action which will start remote procedure when button is clicked.
   */
  public static final String TYPE_DETAIL = "detail";
  /**
   * Stays null until setParameters is called. getParameter handles null, and getParameters returns
   * it as is.
   */
  private Map<String, String> parameters;
  private String actionType;
  private String id;
  private String locId;
  private String iconId;

  /**
   * Default constructor.
   * @param id id of action. For example if there are several buttons for new object, Reference with
   *        column with ID of column is used.
   */
  public ActionInfo(String id) {
    this.id = id;
  }

  /**
   * Returns id.
   * @return id
   */
  public String getId() {
    return id;
  }

  /**
   * Sets localization ID. Localization ID is used to localize button title.
   * @param locId localization ID
   */
  public void setLocId(String locId) {
    this.locId = locId;
  }

  /**
   * Returns localization id of button title.
   * @return localization id of button title.
   */
  public String getLocId() {
    return locId;
  }

  /**
   * Returns ID of icon to be used by button.
   * @return ID of icon to be used by button.
   */
  public String getIconId() {
    return iconId;
  }

  public void setIconId(String iconId) {
    this.iconId = iconId;
  }

  /**
   * Sets parameters of action.
   * @param parameters parameters of action
   */
  public void setParameters(Map<String, String> parameters) {
    // Keeps the caller's map itself, so later changes the caller makes to that map show through
    // this action.
    this.parameters = parameters;
  }

  /**
   * Returns parameter with provided name.
   * @param name name of parameter
   * @return parameter with provided name. Returns null if there is no parameter with requested name.
   */
  public String getParameter(String name) {
    if (parameters == null) {
      return null;
    }

    return parameters.get(name);
  }

  /**
   * Returns all parameters.
   * @return return parameters. Returns null if there are no parameters.
   */
  public Map<String, String> getParameters() {
    return parameters;
  }

  /**
   * Returns type of action. Action can be executed remotely or start new activity on client device.
   * @return type of action.
   * @see #TYPE_DETAIL
   * @see #TYPE_ACTIVITY
   */
  public String getActionType() {
    return actionType;
  }

  /**
   * Sets type of action.
   * @param actionType type of action.
   * @see #TYPE_ACTIVITY
   * @see #TYPE_DETAIL
   */
  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

}
