/*
 * Shows a two-level list loaded from ExpendableListModel for the "actionId" intent extra, with
 * every group expanded. Tapping a group or a child ends the activity with RESULT_OK. The tapped
 * text is returned as the "actionResult" extra on a copy of the starting intent. The group headed
 * "VSETKY" returns null instead of its text.
 */
package sk.galsato.esocrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.List;

import sk.galsato.esocrm.adapters.ExpandableListAdapter;
import sk.galsato.esocrm.list.model.ExpendableListModel;

public class ExpandableListActivity extends EsoCRMActivity {
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expendable_list);
        expListView = (ExpandableListView) findViewById(R.id.expandable_list);
        String actionId = getIntent().getExtras().getString("actionId");
        // Must run before the adapter is built, because the adapter takes listDataHeader and
        // listDataChild as they are at that moment.
        prepareListData(ExpendableListModel.getInstance(actionId,  getApplicationContext()));
        listAdapter = new sk.galsato.esocrm.adapters.ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The header text is compared to the literal, so a group with this exact text
				// sends back a null result rather than its name.
				if ("VSETKY".equals(listDataHeader.get(groupPosition))) {
					finish(null);
				} else {
					finish(listDataHeader.get(groupPosition));
				}
				// Returning true consumes the tap, so the group is not toggled open or closed
				// before the activity finishes.
				return true;
			}
		});
        
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Children are looked up by the header text of their group, so each header must be
				// a key in listDataChild.
				finish(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
				return true;
			}

			
		});
        
        // Expands each group by zero-based index; for example, with 3 headers, i runs 1 to 3 and
        // expands groups 0, 1 and 2.
        for (int i=1; i<= listDataHeader.size(); i++) {
        	expListView.expandGroup(i-1);
        }
    }
	
	/*
	 * Preparing the list data
	 */
	private void prepareListData(ExpendableListModel expendableListModel) {
		this.listDataHeader = expendableListModel.getDataHeader();
		this.listDataChild = expendableListModel.getDataChilds();
	}

	public void finish(String result) {
		// The starting intent is cloned, so its extras, such as actionId, go back to the caller
		// along with the result.
		Intent intent = (Intent) getIntent().clone();
		intent.putExtra("actionResult", result);
		setResult(RESULT_OK, intent);
		finish();
	}

}
