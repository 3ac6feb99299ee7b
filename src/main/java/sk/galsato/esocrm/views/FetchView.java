/*
 * Shows a subfile table as a picker for a calling activity. When a row is chosen in a fetch
 * context, the row and the subfile data info are put on the launching intent under "fetchRow" and
 * "fetchSDI", returned with RESULT_OK, and the activity closes. The action bar title joins the
 * localized fetch label, the subfile name resolved from the "subfileId" extra, and any subfile
 * info text.
 */
package sk.galsato.esocrm.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TableRow;

import sk.galsato.esocrm.AppConst;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.ui.UIUtil;

public class FetchView extends SubfileView {

	private static final long serialVersionUID = -1274755743514539576L;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		initActionBar(intent);
	}

	protected void onRowSelected(TableRow row, boolean isCtxFetch) {
		super.onRowSelected(row, isCtxFetch);

		// Outside a fetch context only the base view's selection handling runs and the activity
		// stays open.
		if (!isCtxFetch)
			return;

		Intent i = getIntent();

		i.putExtra("fetchRow", ((EntityTableRow) row).getRow());
		i.putExtra("fetchSDI", this.getSubfileDataInfo());
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	private void initActionBar(Intent intent) {
		String subfileId = intent.getStringExtra("subfileId");

		// Without a "subfileId" extra the title is the fetch label followed by a single trailing
		// space.
		String subfileRes = "";
		if (subfileId != null) {
			int resId = ResourceUtil.getResId(subfileId, this, R.string.class);
			subfileRes = getResources().getString(resId);
		}
		String title = getResources().getString(R.string.fetch) + " "
				+ subfileRes;

		// The delimiter and info text are appended only when the info is non-empty.
		String subfileInfoActionBar = subfile.getSubfileInfoActionBar();
		if (!StringUtil.isNullOrEmpty(subfileInfoActionBar))
			title += AppConst.ACTION_BAR_SUBFILE_INFO_DELIMITER
					+ subfileInfoActionBar;

		UIUtil.initActionBar(getActionBar(), title);
	}

	@Override
	protected boolean selectFirstRowOnOpen() {
		return false;
	}
}
