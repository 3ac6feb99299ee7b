package sk.galsato.esocrm.detail.handlers;

import android.content.ComponentCallbacks2;

import java.util.List;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.util.ui.Signature;
import sk.galsato.esocrm.views.DetailView;

/**
 * Builds the gallery of the record's signature images (the given subfile ids) on the detail's
 * form. The detail keeps the instance and adds it again on close with setReleaseCashes(true): the
 * same gallery then frees its image caches instead of being built.
 */
public class SignatureDTH implements DTHandler {

	private List<String> subfileIds;
	/**
	 * False builds the gallery; true frees the caches of the gallery this instance built before.
	 */
	private boolean releaseCashes;
	// not copied with the data transfer: it holds the activity and its views
	private transient Signature signature;

	public SignatureDTH(List<String> subfileIds) {
		this.subfileIds = subfileIds;
	}

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		// On release a gallery that was never built, so signature is still null, has nothing to
		// free.
		if (releaseCashes) {
			if (signature != null) {
				// TRIM_MEMORY_COMPLETE asks for the fullest release of the caches.
				signature.releaseCaches(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
			}
		} else {
			// Each build replaces the kept gallery; the release branch acts only on the newest
			// one.
			signature = new Signature(view, transfer.getId(), subfileIds);
			signature.createImageGallery();
		}
	}

	public void setReleaseCashes(boolean releaseCashes) {
		this.releaseCashes = releaseCashes;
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
