package sk.galsato.esocrm.detail.handlers;

import android.content.ComponentCallbacks2;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.util.ui.ImageGallery;
import sk.galsato.esocrm.views.DetailView;

/**
 * Builds the image gallery of the record on the detail's form (R.id.image_gallery). The detail
 * keeps the instance and adds it again on close with setReleaseCashes(true): the same gallery then
 * frees its image caches instead of being built.
 */
public class ImageGalleryDTH implements DTHandler {

	private String srcSubfileId;
	private String rowIdField;
	/**
	 * Set only for the call on close; while it is true, handle frees caches and builds nothing.
	 */
	private boolean releaseCashes;
	// not copied with the data transfer: it holds the activity and its views
	private transient ImageGallery gallery;

	/**
	 * The images belong to the record id of the data transfer.
	 */
	public ImageGalleryDTH(String srcSubfileId) {
		this(srcSubfileId, null);
	}

	/**
	 * The images belong to the record id held in the field rowIdField.
	 */
	public ImageGalleryDTH(String srcSubfileId, String rowIdField) {
		this.srcSubfileId = srcSubfileId;
		this.rowIdField = rowIdField;
	}

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		if (releaseCashes) {
			if (gallery != null) {
				// TRIM_MEMORY_COMPLETE is the strongest trim level, so the gallery frees
				// everything it caches.
				gallery.releaseCaches(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
			}
		} else {
			// Without rowIdField, the record's own id from the data transfer is used.
			Object rowId = rowIdField == null ? transfer.getId() : transfer.getObjValue(rowIdField);
			// Each build replaces the gallery kept for the later release, so only the latest one
			// is freed.
			gallery = new ImageGallery(view, rowId, srcSubfileId);
			gallery.createImageGallery();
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
