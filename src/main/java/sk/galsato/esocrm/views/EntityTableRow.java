/*
 * A table row that keeps the subfile description and the data Row it shows, so code holding the
 * row view can get both back.
 */
package sk.galsato.esocrm.views;

import android.content.Context;
import android.widget.TableRow;

import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.SubfileInfo;

public class EntityTableRow extends TableRow {

	private SubfileInfo subfileInfo;
	private Row rowData;

	public EntityTableRow(Context context, SubfileInfo subfileInfo,
			Row rowData) {
		super(context);
		this.subfileInfo = subfileInfo;
		this.rowData = rowData;
	}
	
	public SubfileInfo getSubfileInfo() {
		return subfileInfo;
	}
	
	public Row getRow() {
		return rowData;
	}
}
