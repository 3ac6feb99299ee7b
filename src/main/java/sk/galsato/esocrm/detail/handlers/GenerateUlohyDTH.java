package sk.galsato.esocrm.detail.handlers;

import android.view.View;
import android.widget.ImageButton;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

/**
 * DataTransfer handler pre ulohy: nastavi stav formulara podla hodnot ulohy.
 * Detulohy adds it on opening and after each submit other than "$refresh" and the riesneev toggle,
 * which set the same state themselves.
 */
public class GenerateUlohyDTH implements DTHandler {

	@Override
	public void handle(DataTransfer dt, DetailView dv) {
		// A solver marked riesneev is not picked from the contacts, so the solver fetch is hidden;
		// it keeps its space, as in Detulohy.
		ImageButton b = (ImageButton) dv.findViewById(R.id.fetch_kosnazRies);
		// Only exactly "Y" hides the fetch button; null or any other value shows it. INVISIBLE,
		// not GONE, keeps the layout from shifting.
		b.setVisibility("Y".equals(dt.getObjValue("ulohy_riesneev")) ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public Exception getException() {
		return null;
	}

	@Override
	public boolean isDTRequired() {
		return false;
	}

}
