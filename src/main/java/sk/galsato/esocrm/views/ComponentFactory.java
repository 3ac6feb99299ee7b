/*
 * Builds the toolbar widgets of a subfile header from an ActionInfo and its ActionComponentInfo,
 * and wires each widget to a handler method on the hosting Context, found by reflection.
 * createSubfileComponent picks the widget by component type: image button, button, toggle button,
 * or one of the three filter spinners. It sizes the widget from dimension resources and tags it
 * with the ActionInfo, so the invoked handler can read the tag back. The listener classes resolve
 * the handler name on the first event, fall back to handleCustomAction(View), cache the Method and
 * invoke it with the widget. executeAction calls a handler directly, without a widget.
 */
package sk.galsato.esocrm.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.adapters.SpinAdapter;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.subfile.ActionComponentInfo;
import sk.galsato.esocrm.subfile.ActionInfo;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;

public class ComponentFactory {

	/**
	 * Keys into the action's parameter map. The two array keys name string-array resources and are
	 * read only when the SPINNER_SQL value is null or blank.
	 */
	private static final String SPINNER_LABELS = "spinnerLabels";

	private static final String SPINNER_VALUES = "spinnerValues";
	
	/**
	 * Names a query whose column 0 gives the spinner labels and column 1 the values. When it is
	 * not blank it takes the place of the array keys.
	 */
	private static final String SPINNER_SQL = "spinnerSQL";

	/**
	 * Action ids of the only spinners createSubfileComponent builds. A spinner component with any
	 * other action id falls through and yields null.
	 */
	public static final String filterKRT = "filterKRT";

	public static final String filterAkciaPTyp = "filterAkciaPTyp";

	public static final String filterDate = "filterDate";

	/**
	 * Returns null for a toggle button with neither icon nor text, for a spinner whose action
	 * id is not one of the three filter ids, and for an unknown component type.
	 */
	public static View createSubfileComponent(Context context,
			SubfileView subFileView, ActionInfo actionInfo,
			ActionComponentInfo actionComponentInfo) {

		// The localization id becomes toggle button text, the icon id names the drawable, the id
		// becomes the button id, and the action type selects a fixed detail or activity handler.
		String innerText = actionInfo.getLocId();
		String imgFId = actionInfo.getIconId();
		String elemId = actionInfo.getId();
		String actKind = actionInfo.getActionType();

		// Each non-spinner widget gets this fixed width and height. Spinners take only the height
		// and wrap their width.
		int btnWidth = context.getResources().getDimensionPixelSize(
				R.dimen.subfile_header_action_btn_width);
		int btnHeight = context.getResources().getDimensionPixelSize(
				R.dimen.subfile_header_action_btn_height);
		View aComp = null;

		// Image buttons route the "detail" and "activity" action types to fixed handlers. Any
		// other type uses the component's action id as the handler name; with no action id the
		// button gets no click listener.
		if ("imageButton".equals(actionComponentInfo.getComponentType())) {
			aComp = new ToolbarImageButton(elemId, context);
			if (imgFId != null) {
				((ImageButton) aComp).setImageResource(ResourceUtil.getResId(
						imgFId, context, R.drawable.class));
			}
			if ("detail".equals(actKind)) {
				((ImageButton) aComp).setOnClickListener(new MyOnClickListener(
						context, aComp, "handleDetailAction"));
			} else if ("activity".equals(actKind)) {
				((ImageButton) aComp).setOnClickListener(new MyOnClickListener(
						context, aComp, "handleActivityAction"));
			} else {
				String handlerName = actionComponentInfo.getActionId();
				if (handlerName != null) {
					// "prefix$name" is turned into the handler "prefixonName"
					int $Ind = handlerName.indexOf("$");
					// Example: "list$refresh" has $ at 4, giving "list" + "on" + "R" + "efresh" =
					// "listonRefresh"; "$refresh" gives "onRefresh". At least one character must
					// follow the $, or substring throws.
					if ($Ind > -1) {
						handlerName = (($Ind > 0) ? handlerName.substring(0,
								$Ind) : "")
								+ "on"
								+ handlerName.substring($Ind + 1, $Ind + 2)
										.toUpperCase()
								+ handlerName.substring($Ind + 2);
					}
					((ImageButton) aComp).setOnClickListener(new MyOnClickListener(
							context, aComp, handlerName));
				}
			}

		} else if ("button".equals(actionComponentInfo.getComponentType())) {
			// Plain buttons have no "activity" case, so that action type goes to the action-id
			// handler. No text or image is set on them here.
			aComp = new ToolbarButton(elemId, context);
			if ("detail".equals(actKind)) {
				((Button) aComp).setOnClickListener(new MyOnClickListener(
						context, aComp, "handleDetailAction"));
			} else {
				String handlerName = actionComponentInfo.getActionId();
				if (handlerName != null) {
					int $Ind = handlerName.indexOf("$");
					if ($Ind > -1) {
						handlerName = (($Ind > 0) ? handlerName.substring(0,
								$Ind) : "")
								+ "on"
								+ handlerName.substring($Ind + 1, $Ind + 2)
										.toUpperCase()
								+ handlerName.substring($Ind + 2);
					}
					((Button) aComp).setOnClickListener(new MyOnClickListener(
							context, aComp, handlerName));
				}
			}
		} else if ("toggleButton".equals(actionComponentInfo.getComponentType())) {
			// Icons win over text. The icon id plus "on" names the checked drawable and the bare
			// id the unchecked one. With no icon id but a localization id, a stock ToggleButton is
			// used; with neither, aComp stays null and the method returns null.
			if (imgFId != null) {
				Drawable onIcn = imgFId == null ? null : context.getResources()
						.getDrawable(
								ResourceUtil.getResId(imgFId + "on", context,
										R.drawable.class));
				Drawable offIcn = imgFId == null ? null : context.getResources()
						.getDrawable(
								ResourceUtil.getResId(imgFId, context,
										R.drawable.class));
				aComp = new ToolbarToogleImageButton(elemId, context, onIcn,
						offIcn);

				if ("detail".equals(actKind)) {
					((ToolbarToogleImageButton) aComp)
							.setOnClickListener(new MyOnClickListener(context,
									aComp, "handleDetailAction"));
				} else {
					// MyToggleButtonStateChanger flips the button's checked picture before it
					// invokes the handler.
					String handlerName = getHandler(actionComponentInfo);
					if (handlerName != null) {
						((ToolbarToogleImageButton) aComp)
								.setOnClickListener(new MyToggleButtonStateChanger(
										context, (ToolbarToogleImageButton) aComp,
										handlerName));
					}
				}
			} else if (innerText != null) {
				// The stock ToggleButton reports changes through MyOnCheckedChangeListener, which
				// also swaps its background between the pressed and normal shapes.
				aComp = new ToggleButton(context);
				String handlerName = getHandler(actionComponentInfo);
				if (handlerName != null) {
					((CompoundButton) aComp)
							.setOnCheckedChangeListener(new MyOnCheckedChangeListener(
									handlerName, context, aComp));
				}

				// The same localized text serves as caption, on label and off label, so the
				// caption stays the same in both states.
				String text = context.getResources()
						.getString(
								ResourceUtil.getResId(innerText, context,
										R.string.class));
				if (text != null) {
					((ToggleButton) aComp).setText(text);
					((ToggleButton) aComp).setTextOn(text);
					((ToggleButton) aComp).setTextOff(text);
					((ToggleButton) aComp).setTextColor(context.getResources()
							.getColor(R.color.black));
				}
			}
		} else if ("spinner".equals(actionComponentInfo.getComponentType())
				&& (filterDate.equals(actionComponentInfo.getActionId())
						|| filterAkciaPTyp.equals(actionComponentInfo
								.getActionId()) || filterKRT
							.equals(actionComponentInfo.getActionId()))) {

			// A missing parameter map is treated as empty, which leads to the array-resource
			// branch.
			Map<String, String> spinnerParamMap;

			if (actionInfo.getParameters() != null)
				spinnerParamMap = actionInfo.getParameters();
			else
				spinnerParamMap = new HashMap<String, String>();

			aComp = new Spinner(context);
			SpinItem[] data;
			SpinAdapter spinnerAdapter;
			String[] values;

			// The cursor is closed in finally, even when reading a row throws.
			if (!StringUtil.isNullOrBlank(spinnerParamMap.get(SPINNER_SQL))) {
				Cursor spinCursor = new DBAccess(context)
						.executeQuery(spinnerParamMap.get(SPINNER_SQL));

				List<String> labels = new LinkedList<String>();
				List<String> valueList = new LinkedList<String>();
				try {
					while (spinCursor.moveToNext()) {
						labels.add(spinCursor.getString(0));
						valueList.add(spinCursor.getString(1));
					}
				} finally {
					spinCursor.close();
				}
				// values is rebuilt from the created items in order, so its indexes match the
				// adapter positions used by setSelection below.
				data = SpinItem.createArrayItems(valueList, labels, context,
						null);
				spinnerAdapter = new SpinAdapter(context, data);

				List<String> itemValues = new LinkedList<String>();
				for (SpinItem item : data) {
					itemValues.add((String) item.getValue());
				}
				values = itemValues.stream().toArray(String[]::new);
			} else {
				// values holds the raw values array and is the list searched for the default
				// below.
				int labelArrayId = ResourceUtil.getResId(
						spinnerParamMap.get(SPINNER_LABELS), context,
						R.array.class);
				int valuesArrayId = ResourceUtil.getResId(
						spinnerParamMap.get(SPINNER_VALUES), context,
						R.array.class);
				data = SpinItem.createArrayItems(context.getResources(),
						labelArrayId, valuesArrayId);
				spinnerAdapter = new SpinAdapter(context, data);
				values = context.getResources().getStringArray(valuesArrayId);
			}

			((Spinner) aComp).setAdapter(spinnerAdapter);

			// Selections of any of the three filters call the handler through
			// MyDateFilterSelectedListener.
			String handlerName = getHandler(actionComponentInfo);
			if (handlerName != null) {
				((AdapterView<?>) aComp)
						.setOnItemSelectedListener(new MyDateFilterSelectedListener(
								handlerName, context, aComp));
			}
			// The default is matched against values, not labels, and the first match is selected.
			// With no match the spinner keeps its initial position. Example: values
			// {"all","week","month"} with default "week" select position 1.
			String defaultVal = actionComponentInfo.getDefault();
			if (defaultVal != null) {
				for (int defValIndex = 0; defValIndex < values.length; defValIndex++) {
					if (defaultVal.equals(values[defValIndex])) {
						((Spinner) aComp).setSelection(defValIndex);
						break;
					}
				}
			}
			// Spinners wrap their width and return here, skipping the fixed width and the button
			// background applied to the other widgets.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, btnHeight));
			layoutParams.setMargins(0, 2, 0, 5);

			((Spinner) aComp).setLayoutParams(layoutParams);
			aComp.setTag(actionInfo);
			return aComp;
		}

		// Only the button branches reach this point. Null here means a toggle with neither icon
		// nor text, or an unknown component type.
		if (aComp == null) {
			return null;
		}

		// The tag is how a handler, which receives this view, learns which action fired.
		aComp.setTag(actionInfo);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(btnWidth, btnHeight));
		layoutParams.setMargins(0, 2, 0, 5);

		aComp.setLayoutParams(layoutParams);

		aComp.setBackgroundResource(R.drawable.action_btn_layout);
		return aComp;
	}

	/**
	 * Resolves the handler lazily on the first selection and caches it in mHandler. Each selection
	 * invokes the handler with the spinner, not with the selected item view.
	 */
	static class MyDateFilterSelectedListener implements AdapterView.OnItemSelectedListener {

		private String handlerName;
		private Context context;
		private View view;
		private Method mHandler;

		public MyDateFilterSelectedListener(String handlerName, Context context,
				View view) {
			this.handlerName = handlerName;
			this.context = context;
			this.view = view;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Lookup order: first the named public method taking a View on the context's class
			// (getMethod also finds inherited public methods), then handleCustomAction(View). If
			// neither exists, an IllegalStateException is thrown.
			if (mHandler == null) {
				try {
					mHandler = context.getClass().getMethod(handlerName,
							View.class);
				} catch (NoSuchMethodException e) {
					try {
						mHandler = context.getClass().getMethod(
								"handleCustomAction", View.class);
					} catch (NoSuchMethodException e1) {
						throw new IllegalStateException("Framework Error", e1);
					}
				}

			}

			try {
				// this.view is the spinner stored at construction; the view parameter of this
				// method is the selected item view and is ignored.
				mHandler.invoke(context, this.view);
			} catch (IllegalAccessException e) {
				// should not happen - it's public method
				throw new IllegalStateException(
						"Could not execute non public method of the activity",
						e);
			} catch (InvocationTargetException e) {
				// Exceptions thrown by the handler arrive wrapped in InvocationTargetException and
				// are rethrown as IllegalStateException, keeping the cause.
				throw new IllegalStateException(
						"Could not execute method of the activity", e);
			}
		}

		/**
		 * No handler call when the selection clears.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	static class MyOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		private String handlerName;
		private Context context;
		private View view;
		private Method mHandler;

		public MyOnCheckedChangeListener(String handlerName, Context context,
				View view) {
			this.handlerName = handlerName;
			this.context = context;
			this.view = view;
		}

		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			// The background is updated before the handler runs, so a handler that throws still
			// leaves the button showing its new state.
			if (isChecked) {
				btn.setBackgroundResource(R.drawable.btn_pressed_shape);
			} else {
				btn.setBackgroundResource(R.drawable.action_btn_layout);
			}
			if (mHandler == null) {
				try {
					mHandler = context.getClass().getMethod(handlerName,
							View.class);
				} catch (NoSuchMethodException e) {
					try {
						mHandler = context.getClass().getMethod(
								"handleCustomAction", View.class);
					} catch (NoSuchMethodException e1) {
						throw new IllegalStateException("Framework Error", e1);
					}
				}
			}

			try {
				mHandler.invoke(context, this.view);
			} catch (IllegalAccessException e) {
				// should not happen - it's public method
				throw new IllegalStateException(
						"Could not execute non public method of the activity",
						e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(
						"Could not execute method of the activity", e);
			}
		}
	}

	/**
	 * Click listener for icon toggle buttons. Flipping the state before delegating means the
	 * handler sees the new isChecked value.
	 */
	static class MyToggleButtonStateChanger extends MyOnClickListener {

		private ToolbarToogleImageButton button;

		public MyToggleButtonStateChanger(Context context,
				ToolbarToogleImageButton view, String handler) {
			super(context, view, handler);
			this.button = view;
		}

		@Override
		public void onClick(View widget) {
			button.clicked();
			super.onClick(widget);
		}
	}

	/**
	 * Shared by plain buttons, image buttons and icon toggles. The resolved Method is cached per
	 * listener instance after its first click.
	 */
	static class MyOnClickListener implements View.OnClickListener {

		private View view;
		private Context context;
		private String handlerName;
		private Method mHandler;

		public MyOnClickListener(Context context, View view, String handlerName) {
			this.view = view;
			this.context = context;
			this.handlerName = handlerName;
		}

		@Override
		public void onClick(View widget) {
			if (mHandler == null) {
				try {
					mHandler = context.getClass().getMethod(handlerName,
							View.class);
				} catch (NoSuchMethodException e) {
					try {
						mHandler = context.getClass().getMethod(
								"handleCustomAction", View.class);
					} catch (NoSuchMethodException e1) {
						throw new IllegalStateException("Framework Error", e1);
					}
				}
			}

			try {
				mHandler.invoke(context, this.view);
			} catch (IllegalAccessException e) {
				// should not happen - it's public method
				throw new IllegalStateException(
						"Could not execute non public method of the activity",
						e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(
						"Could not execute method of the activity", e);
			}
		}
	}

	/**
	 * Same prefix$name to prefixonName conversion as the button branches. Returns null when the
	 * component has no action id, and the name unchanged when it contains no $.
	 */
	private static String getHandler(ActionComponentInfo actionComponentInfo) {
		String handlerName = actionComponentInfo.getActionId();
		if (handlerName != null) {
			int $Ind = handlerName.indexOf("$");
			if ($Ind > -1) {
				handlerName = (($Ind > 0) ? handlerName.substring(0, $Ind)
						: "")
						+ "on"
						+ handlerName.substring($Ind + 1, $Ind + 2)
								.toUpperCase()
						+ handlerName.substring($Ind + 2);
			}
		}
		return handlerName;
	}

	/**
	 * Searches only the methods declared on the object's own class, matching by name alone and
	 * ignoring parameters. Makes the match accessible so non-public methods can be invoked, and
	 * returns null when none matches.
	 */
	private static Method getMethod(Object o, String method) {
		Method[] methods = o.getClass().getDeclaredMethods();
		for (int ind = 0; ind < methods.length; ind++) {
			if (method.equals(methods[ind].getName())) {
				methods[ind].setAccessible(true);
				return methods[ind];
			}
		}
		return null;
	}

	/**
	 * The action's own id, not a component's action id, names the handler here. Unlike the
	 * listeners there is no handleCustomAction fallback. A null action or a null id does nothing.
	 */
	public static void executeAction(Context context, ActionInfo actionInfo) {

		if (actionInfo == null) {
			return;
		}

		String handlerName = actionInfo.getId();
		if (handlerName != null) {
			int $Ind = handlerName.indexOf("$");
			if ($Ind > -1) {
				handlerName = (($Ind > 0) ? handlerName.substring(0, $Ind) : "")
						+ "on"
						+ handlerName.substring($Ind + 1, $Ind + 2)
								.toUpperCase()
						+ handlerName.substring($Ind + 2);

			}

			Method meth = null;
			try {
				meth = context.getClass().getMethod(handlerName, View.class);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("Could not find a method "
						+ handlerName + "(View) in the activity", e);
			}

			try {
				// Handlers take a View whose tag is the ActionInfo, so a new EditText that is
				// never attached to any layout is created just to carry the tag.
				EditText hiddenView = new EditText(context);
				hiddenView.setTag(actionInfo);
				meth.invoke(context, hiddenView);
			} catch (IllegalAccessException e) {
				// should not happen - it's public method
				throw new IllegalStateException(
						"Could not execute non public method of the activity",
						e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(
						"Could not execute method of the activity", e);
			}
		}

	}

	/**
	 * Image button that keeps the action id it was built for.
	 */
	static class ToolbarImageButton extends ImageButton {

		String id;

		public ToolbarImageButton(String id, Context context) {
			super(context);
			this.id = id;
		}

		public String getButtonId() {
			return id;
		}

	}

	static class ToolbarButton extends Button {

		String id;
		int state;

		public ToolbarButton(String id, Context context) {
			super(context);
			this.id = id;
		}

		public String getButtonId() {
			return id;
		}

	}

	/**
	 * Holds its own checked flag and a two-entry drawable array indexed by state, 0 unchecked and
	 * 1 checked. With icons it swaps the image; with the default drawables it swaps the
	 * background.
	 */
	public static class ToolbarToogleImageButton extends ToolbarImageButton {

		private boolean checked;
		private Drawable[] drawables;
		private String id;
		private int state;
		private boolean isOnOff;

		public ToolbarToogleImageButton(String id, Context context,
				Drawable on, Drawable off) {
			super(id, context);
			this.id = id;

			// Only when both icons are null are the default drawables used. With one null icon,
			// revalidate leaves the picture unchanged for that state.
			if (on == null && off == null) {
				initDefaultDrawables();
			} else {
				// The order is {off, on}, so index 1 is the checked state.
				drawables = new Drawable[] { off, on };
				isOnOff = true;
			}
			revalidate();
		}

		public String getButtonId() {
			return id;
		}

		// takes the state drawables of the default button background via reflection
		private void initDefaultDrawables() {
			Drawable backgroundDrawable = this.getContext().getResources()
					.getDrawable(R.drawable.action_btn_layout);
			if (backgroundDrawable instanceof StateListDrawable) {

				StateListDrawable stateListDrawable = (StateListDrawable) backgroundDrawable;

				Method m;
				try {
					// Both methods are found by name among StateListDrawable's declared methods.
					// State drawable 1 becomes the unchecked picture and state drawable 0 the
					// checked one.
					m = getMethod(stateListDrawable, "getStateCount");
					if (m.invoke(stateListDrawable) == null)
						return;
					
					m = getMethod(stateListDrawable, "getStateDrawable");
					drawables = new Drawable[2];

					drawables[0] = (Drawable) m.invoke(stateListDrawable,
							Util.ONE_INTEGER);
					drawables[1] = (Drawable) m.invoke(stateListDrawable,
							Util.ZERO_INTEGER);

				} catch (IllegalAccessException | InvocationTargetException e) {
					return;
				}
			}
		}

		/**
		 * Maps checked to state 1 and unchecked to 0.
		 */
		public void setChecked(boolean checked) {
			this.setChecked(checked, checked ? 1 : 0);
		}

		/**
		 * Lets callers choose a state index apart from the flag. Example: state 3 with two
		 * drawables is reset to 0 by revalidate, which shows the unchecked picture.
		 */
		public void setChecked(boolean checked, int state) {
			this.checked = checked;
			this.state = state;
			revalidate();
		}

		/**
		 * A null drawable for the state leaves the current picture as it is. invalidate and
		 * refreshDrawableState are called either way.
		 */
		private void revalidate() {
			if (state >= drawables.length) {
				state = 0;
			}
			if (drawables[state] != null) {

				if (isOnOff) {
					this.setImageDrawable(drawables[state]);
				} else {
					this.setBackgroundDrawable(drawables[state]);
				}
			}

			this.invalidate();
			this.refreshDrawableState();

		}

		/**
		 * Toggles the flag and shows state 1 or 0 to match. MyToggleButtonStateChanger calls this
		 * before the handler.
		 */
		public void clicked() {
			this.setChecked(!isChecked());
		}

		public boolean isChecked() {
			return checked;
		}

	}

}
