package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.Detail;

/**
 * Detdnes - the visit of today's route (dnes); DnesUlohyFetchListener reads its context and row id.
 */
public class Detdnes extends Detail {

	@Override
	protected String getFieldPrefix() {
		return "dnes_";
	}
}
