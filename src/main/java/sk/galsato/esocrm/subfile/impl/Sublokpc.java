/*
 * Keeps one custom filter that limits the list to rows whose skunaz equals a chosen value, and
 * remembers it in preferences. On init the stored filter id is read and reapplied.
 * setActionActivityFilter builds the expression, saves its name and a static copy, and
 * handleCustomFilter applies it and shows "Filter: " plus the name in the action bar. Clearing
 * stores the NO_FILTER marker, so the next init starts without a filter.
 */
package sk.galsato.esocrm.subfile.impl;

import android.app.Activity;

import java.beans.PropertyChangeEvent;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.StringUtil;

public class Sublokpc extends Subfile {

	/**
	 * Used both as the custom filter key and as the value stored under lastKprodFilterId.
	 */
	private static final String FILTER_KPRODSKU_TREE = "$kprodSku_filter";
	private static final String NO_FILTER = "$no_filter";
	/**
	 * Static, so every instance reuses the last expression built in this process.
	 */
	private static BinExpression KPRODSKU_TREE_EXPRESSION = null;
	private static final String FILTER_INFO_PREFIX = "Filter: ";

	@Override
	public void init(Activity view, InitRequest request, String viewName) {
		super.init(view, request, viewName);
		setFilters();
	}

	@Override
	public void propertyChanged(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		// The event is not passed on to the base class, and only the tree filter id has any
		// effect.
		setFilters(propertyName);
	}

	private void setFilters() {
		// With no stored id, setFilters(NO_FILTER) runs and matches nothing, so nothing changes.
		// The NO_FILTER branch stores the marker again because clearCustomFilters has just written
		// null.
		String lastFilter = PreferenceUtil.getString("lastKprodFilterId",
				getContext());
		if (lastFilter != null) {
			if (lastFilter.equals(NO_FILTER)) {
				this.clearCustomFilters();
				PreferenceUtil.putString("lastKprodFilterId", NO_FILTER,
						getContext());
			} else {
				setFilters(lastFilter);
			}
		} else {
			setFilters(NO_FILTER);
		}
	}

	private void setFilters(String propertyName) {
		if (FILTER_KPRODSKU_TREE.equals(propertyName)) {
			handleCustomFilter(propertyName, null, null);
		}
	}

	@Override
	public void setActionActivityFilter(String propertyName, String value) {
		if (FILTER_KPRODSKU_TREE.equals(propertyName)) {
			// A null or empty value clears the filter instead of matching an empty skunaz.
			if (!StringUtil.isNullOrEmpty(value)) {
				Expression expression = new BinExpression(
						new Reference("skunaz"), new Value(value),
						Operator.EQUAL);
				PreferenceUtil.putString("kprodSkuFilterName", value,
						getContext());
				KPRODSKU_TREE_EXPRESSION = (BinExpression) expression;
				handleCustomFilter(propertyName, expression, value);
			} else {
				clearCustomFilters();
				PreferenceUtil.putString("lastKprodFilterId", NO_FILTER,
						getContext());
			}
		}
	}

	private void handleCustomFilter(String propertyName, Expression expression,
			String filterName) {
		// Clearing also writes a null id, so the new id has to be stored after it.
		this.clearCustomFilters();
		PreferenceUtil
				.putString("lastKprodFilterId", propertyName, getContext());
		// A call without an expression reuses the static one and the saved name. After a process
		// restart that expression is null, so it is rebuilt from the saved name.
		if ((FILTER_KPRODSKU_TREE.equals(propertyName)) && (expression == null)) {
			expression = KPRODSKU_TREE_EXPRESSION;
			filterName = PreferenceUtil.getString("kprodSkuFilterName",
					getContext());
			if (expression == null && !StringUtil.isNullOrEmpty(filterName)) {
				// That call comes back here with a non-null expression, so the re-entry ends after
				// one step.
				setActionActivityFilter(propertyName, filterName);
				return;
			}
		}
		setCustomFilter(propertyName, expression);
		setSubfileInfoActionBar(FILTER_INFO_PREFIX + filterName);
	}

	private void clearCustomFilters() {
		setSubfileInfoActionBar(null);
		setCustomFilter(FILTER_KPRODSKU_TREE, null);
		PreferenceUtil.putString("lastKprodFilterId", null, getContext());
	}

}
