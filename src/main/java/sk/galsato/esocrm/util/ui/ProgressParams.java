/*
 * Step and total counts for ProgressObserverDialog.setProgress. A total of zero shows as 100%.
 */
package sk.galsato.esocrm.util.ui;

public class ProgressParams {
	public int step;
	public int total;

	public ProgressParams(int step, int total) {
		this.step = step;
		this.total = total;
	}
}
