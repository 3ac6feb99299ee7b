package sk.galsato.esocrm.subfile;

import java.io.Serializable;

/**
 * Places an action of the subfile on its toolbar or menu as a component (imageButton, button,
 * toggleButton, spinner: the XML tag name).
 */
public class ActionComponentInfo implements Serializable {

	/**
	 * The XML tag name: imageButton, button, toggleButton or spinner.
	 */
	private String componentType;
	/**
	 * Names the ActionInfo of the subfile that this component triggers (see
	 * SubfileView.initToolbar).
	 */
	private String actionId;
	private String id;
	private String defaultValue;

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Initial value of a spinner.
	 */
	public String getDefault() {
		return defaultValue;
	}

	public void setDefault(String defaultValue) {
		// Only a spinner uses it, as its first selected item.
		this.defaultValue = defaultValue;
	}
}
