/*
 * One action run against a subfile view; every implementation must be Serializable.
 */
package sk.galsato.esocrm.subfile.handlers;

import java.io.Serializable;

import sk.galsato.esocrm.views.SubfileView;

public interface SubfileHandler extends Serializable {

	/**
	 * Zavola vlastnu implementaciu handlra.
	 */
	void handle(SubfileView subfileView);
}
