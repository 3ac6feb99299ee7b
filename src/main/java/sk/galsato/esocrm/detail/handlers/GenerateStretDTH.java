/*
 * Fills the type and status spinners of the stret detail view with SpinAdapter lists built from
 * string-array resources, but only when the DataTransfer carries no action id.
 */
package sk.galsato.esocrm.detail.handlers;

import android.widget.Spinner;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.adapters.SpinAdapter;
import sk.galsato.esocrm.adapters.SpinItem;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

/**
 * DataTransfer handler pre naplnenie spinnerov v strete
 *
 */
public class GenerateStretDTH implements DTHandler{

	private static final long serialVersionUID = 5703435762850577759L;

	@Override
	public void handle(DataTransfer dt,DetailView dv) {
		if (dt.getActionId()==null) // iba ak nie je zadana akcia
		    initSpinners(dt, dv);

	}

	@Override
	public Exception getException() {
		return null;
	}

	@Override
    public boolean isDTRequired() 
    {
        return false;
    }
    
	/**
	 * The type spinner uses typStret_array for both labels and values, while the status spinner
	 * pairs separate label and value arrays; if either id is missing from dv's layout, setAdapter
	 * is called on null.
	 */
	private void initSpinners(DataTransfer dt, DetailView dv) {		  
		Spinner spinner = (Spinner) dv.findViewById(R.id.stret_typ);
		spinner.setAdapter(new SpinAdapter(dv, 
		   		           SpinItem.createArrayItems(dv.getResources(), R.array.typStret_array, R.array.typStret_array)));		
		
		spinner = (Spinner) dv.findViewById(R.id.stret_sts);
		spinner.setAdapter(new SpinAdapter(dv,
		   		           SpinItem.createArrayItems(dv.getResources(), R.array.stsStret_labels, R.array.stsStret_values)));
	}
	
}
