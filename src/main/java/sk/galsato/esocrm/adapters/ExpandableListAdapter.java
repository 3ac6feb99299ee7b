/*
 * Adapts a header list and a map from header text to child texts for an ExpandableListView. Groups
 * are looked up by position in headers and children through the header's text, so two equal
 * headers share one child list. Rows use the platform's one-text layouts, inflated once and then
 * reused.
 */
package sk.galsato.esocrm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Two-level list of texts: the headers and, for each header, its child texts (none when the map
 * has no list for it). Ids are the positions.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> headers;
	/**
	 * Keyed by the header text itself, not by its position.
	 */
	private HashMap<String, List<String>> children;

	public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
		this.context = context;
		this.headers = headers;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A header missing from the map reports zero children.
		List<String> groupChildren = children.get(headers.get(groupPosition));
		return groupChildren == null ? 0 : groupChildren.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Looks the list up by the header's text; this assumes the map has a list for that header.
		return children.get(headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which change if the lists change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids are positions, not identities of the data.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView is reused, and only its text is set again.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The padding is tripled only on inflation, so a recycled view is not indented again
			// each time it is bound.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
			// children are indented under their header
			convertView.setPadding(convertView.getPaddingLeft() * 3, convertView.getPaddingTop(),
					convertView.getPaddingRight(), convertView.getPaddingBottom());
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	/**
	 * Children must be selectable, or the list reports no child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
