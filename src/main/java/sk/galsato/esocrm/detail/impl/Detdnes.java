package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.listener.DnesUlohyFetchListener;
import sk.galsato.esocrm.util.DBException;

/**
 * Detdnes - the visit of today's route (dnes); DnesUlohyFetchListener reads its context and row id.
 */
public class Detdnes extends Detail {

	/**
	 * The tasks button opens the tasks of the visit's customer.
	 */
	@Override
	public DataTransfer onInit(String action, DataTransfer dt) throws DBException {
		// The layout must hold dnes_ulohy; the listener is set before super.onInit so it is there
		// when the form is shown.
		context.findViewById(R.id.dnes_ulohy).setOnClickListener(new DnesUlohyFetchListener(this));
		return super.onInit(action, dt);
	}

	@Override
	protected String getFieldPrefix() {
		// Same prefix as Detdneskon: both work on the dnes visit row.
		return "dnes_";
	}
}
