/*
 * Requires the kos_ici, kos_mno and kos_prz fields to be set before the base Detail completes the
 * record's data.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.util.RequiredException;

/**
 * Detail koseickeho zaznamu
 */
public class Detkos extends Detail {

	@Override
    protected void completeData(DataTransfer dt) throws RequiredException {
		checkRequired(dt, "kos_ici");
		checkRequired(dt, "kos_mno");
		checkRequired(dt, "kos_prz");
		
		super.completeData(dt);
	}


}
