package sk.galsato.esocrm.views;

import android.os.Bundle;
import android.view.View;

import sk.galsato.esocrm.util.Util;

/**
 * Subfile whose rows depend on the row selected in a parent subfile; the parent is passed in the
 * intent as "parentDataSource".
 */
public class BoundSubfileView extends SubfileView {

	private static final long serialVersionUID = -7552180579739692423L;

	private String bindId;

	// id of the row of the parent subfile that is currently selected;
	// when it changes, the data of this view is queried again
	private Object parentId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.bindId = getIntent().getStringExtra("subfileBindId");
	}

	// override onResume event so that during reload we redirect
	// all the requests to the database with parameters that
	// are bound to the parent subfile

	@Override
	protected void onResume() {

		final ParentDataSource pDS = (ParentDataSource) this.getIntent()
				.getSerializableExtra("parentDataSource");
		// Without a parent data source the view keeps its current filter and shows whatever was
		// last loaded.
		if (!(pDS == null)) {
			final Object newParentId = pDS.getRowId();
			// Requery only when the parent selection actually changed, so returning to the screen
			// with the same parent keeps the current selection and data.
			if (!Util.equalObjects(newParentId, parentId)) {
				parentId = newParentId;
				subfile.getSubfileSettings().setSelectionFilter(
						pDS.getSelectionExpression(bindId));
				subfile.getInitRequest().put("parentBoundValues",
						pDS.getBoundVals(bindId));
				// The old selected row belongs to the previous parent, so it is cleared before
				// reloading.
				setSelectedRowId(null);
				reloadData(subfile.getSubfileSettings());
			}
		}
		// Called after the filter is set so the base resume works with the new parent-bound
		// settings.
		super.onResume();
	}

	@Override
	protected boolean reloadOnCreate() {
		// Loading is deferred to onResume, where the parent filter is known; loading on create
		// would query without it.
		return false;
	}

	@Override
	public void onInsert(View widget) {
		// Row actions are ignored until a parent row is selected.
		if (parentId != null) {
			insert();
		}
	}

	@Override
	public void onUpdate(View widget) {
		if (parentId != null) {
			update();
		}
	}

	@Override
	public void onShow(View widget) {
		if (parentId != null) {
			show();
		}
	}

	@Override
	public void onDelete(View widget) {
		if (parentId != null) {
			delete();
		}
	}

	public void refreshActionButtons() {
		super.refreshActionButtons(parentId);
	}
}
