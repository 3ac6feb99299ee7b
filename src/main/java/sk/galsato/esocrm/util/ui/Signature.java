/*
 * Shows the images stored in CRM_IMAGES for the current user, the row mRowId and the given subfile
 * ids. They appear as a Gallery of thumbnails plus one large preview in the switcher view, with
 * buttons to delete the selected image and to toggle its TO_SYNC flag. createImageGallery must run
 * first, since it loads mFilesList from the database, creates both caches and looks up the views
 * the other methods use. Bitmaps are decoded off the UI thread by ImageAsyncTask, which stores
 * them in an LRU cache keyed by file path; the adapter and the selection listener check that cache
 * before starting a decode.
 */
package sk.galsato.esocrm.util.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.dataobjects.ImageDO;
import sk.galsato.esocrm.util.UserProvider;
import sk.galsato.esocrm.views.DetailView;

public class Signature implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Thumbnails decoded at half resolution for the gallery, keyed by file path; created once and
	 * kept across later createImageGallery calls.
	 */
	private ImageCache mThumbnailCache;
	/**
	 * Full-resolution bitmaps for the large preview, keyed by file path like the thumbnail cache.
	 */
	private ImageCache mSwitcherCache;

	/**
	 * Image records in display order; adapter positions and gallery selection positions index this
	 * list directly.
	 */
	private List<ImageDO> mFilesList;
	/**
	 * Values matched against IDTZAV; each is wrapped in single quotes and joined into the query's
	 * IN list.
	 */
	private List<String> mSourceSubfileIds;
	private Gallery mGallery;
	private ImageAdapter mImageAdapter;
	private Activity mActivity;
	private ImageView mSwitcher;
	private ImageButton mDeleteBtn;
	private ImageButton mSyncBtn;
	/**
	 * Compared with IDP in the image query, inserted as its string form without quotes.
	 */
	private Object mRowId;
	private DBAccess dbAccess;

	public Signature(Activity activity, Object rowId,
			List<String> subfileIds) {
		mActivity = activity;
		mRowId = rowId;
		mSourceSubfileIds = subfileIds;
		dbAccess = new DBAccess(mActivity);
	}

	/**
	 * Reloads the records, then wires the views. The delete button is hidden when nothing was
	 * loaded, and each call registers another trim callback tied to the gallery layout's
	 * attachment.
	 */
	public void createImageGallery() {
		initPathList();
		final ActivityManager activityManager = (ActivityManager) mActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The two caches share an eighth of the app memory class, half each.
		final int cacheSize =  activityManager.getMemoryClass() * 1024 * 1024 / 8;

		// Example: a memory class of 64 MB gives 64 * 1024 * 1024 / 8 = 8388608 bytes, so each
		// cache holds up to 4194304 bytes of bitmap data, since ImageCache measures entries in
		// bytes.
		if (mThumbnailCache == null) {
			mThumbnailCache = new ImageCache(cacheSize / 2);
		}

		if (mSwitcherCache == null) {
			mSwitcherCache = new ImageCache(cacheSize / 2);
		}

		// The callback stays registered only while the gallery layout is attached, so trim events
		// stop reaching the caches once it is detached.
		UIUtil.registerComponentCallbacks(mActivity, mActivity.findViewById(R.id.image_gallery), new SignatureComponentCallback());

		RelativeLayout rLGallery = (RelativeLayout) mActivity
				.findViewById(R.id.image_gallery);
		mSwitcher = (ImageView) rLGallery.findViewById(R.id.switcher);
		mDeleteBtn = (ImageButton) rLGallery.findViewById(R.id.delete);
		mDeleteBtn.setVisibility(isEmptyGallery() ? View.GONE : View.VISIBLE);
		mDeleteBtn.setOnClickListener(this);
		mSyncBtn = ((ImageButton) rLGallery.findViewById(R.id.sync));
		mSyncBtn.setOnClickListener(this);
		mGallery = (Gallery) rLGallery.findViewById(R.id.gallery);
		mImageAdapter = new ImageAdapter(mActivity);
		mGallery.setAdapter(mImageAdapter);
		mGallery.setOnItemSelectedListener(this);

	}

	/**
	 * Levels at or above TRIM_MEMORY_MODERATE empty both caches; levels from
	 * TRIM_MEMORY_BACKGROUND up to that evict least recently used entries until half the bytes
	 * remain; lower levels change nothing. Before createImageGallery the caches are null and the
	 * call does nothing.
	 */
	public void releaseCaches(int level) {
		if (mSwitcherCache != null && mThumbnailCache != null) {
			if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
				mSwitcherCache.evictAll();
				mThumbnailCache.evictAll();
			} else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
				mSwitcherCache.trimToSize(mSwitcherCache.size() / 2);
				mThumbnailCache.trimToSize(mThumbnailCache.size() / 2);
			}
		}
	}


	/**
	 * Forwards only trim events; configuration changes and the low-memory call are ignored.
	 */
	class SignatureComponentCallback implements ComponentCallbacks2 {
		@Override
		public void onTrimMemory(int level) {
			releaseCaches(level);
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {

		}

		@Override
		public void onLowMemory() {

		}

	}

	/**
	 * Sizes each entry by its bitmap's byte count, so maxSize is a byte budget rather than an
	 * entry count.
	 */
	static class ImageCache extends LruCache<String, Bitmap> {
	    public ImageCache(int maxSize) {
	        super(maxSize);
	    }

	    @Override
	    protected int sizeOf(String key, Bitmap value) {
	    	return value.getByteCount();
	    }
	}


	/**
	 * Decodes one file into its target view. The view's tag records the task that last claimed it,
	 * so a decode finishing after a newer request for the same view does not overwrite it.
	 */
	class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView mTarget;
		private final int mInSampleSize;
		private final ImageCache mImageCache;

		public ImageAsyncTask(ImageView target, int inSampleSize,
				ImageCache imageCache) {
			mTarget = target;
			mInSampleSize = inSampleSize;
			mImageCache = imageCache;
		}

		@Override
		protected void onPreExecute() {
			mTarget.setTag(this);
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String path = params[0];
			// A missing or undecodable file gives null, which is returned without caching so a
			// later request decodes again.
			Bitmap preview = getPreview(path);
			if (preview != null) {
				mImageCache.put(path, preview);
			}
			return preview;
		}

		/**
		 * Reads only the header first and gives up when the size is unknown; otherwise decodes
		 * with mInSampleSize, where 2 yields half the width and height (a quarter of the pixels)
		 * and 1 the full image.
		 */
		private Bitmap getPreview(String path) {
			Bitmap preview;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds = true <-- will not load the bitmap into memory
			options.inJustDecodeBounds = true;
			// just the dimensions are read
			BitmapFactory.decodeFile(path, options);
			final int width = options.outWidth;
			final int height = options.outHeight;
			// BitmapFactory reports -1 for both sizes when the file cannot be read as an image.
			if (width == -1 || height == -1) {
				return null;
			}
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			// decode the file with the requested sample size
			options2.inSampleSize = mInSampleSize;
			preview = BitmapFactory.decodeFile(path, options2);
			return preview;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Only the task still tagged on the view may set the image, after which it clears the
			// tag. A cancelled task does not reach this method.
			if (mTarget.getTag() == this) {
				mTarget.setImageBitmap(result);
				mTarget.setTag(null);
			}
		}
	}

	/**
	 * Requires the activity to be a DetailView. In insert mode the list stays empty and no query
	 * runs. Otherwise the ids become a quoted list; for example ids A and B give 'A','B'.
	 */
	private void initPathList() {
		mFilesList = new ArrayList<ImageDO>();
		if ("$insert".equals(((DetailView) mActivity)
				.getInitActionId())) {
			return;
		}
		String whereClause = "";
		for (String string : mSourceSubfileIds) {
			if ("".equals(whereClause)) {
				whereClause = "'" + string + "'";
			} else {
				whereClause += ",'" + string + "'";
			}
		}

		String query = "SELECT _ID, IDP, IDTZAV, PATH, TYPE, TO_SYNC FROM CRM_IMAGES" +
				" WHERE  IDUSER = " + UserProvider.getUser(mActivity).recordId +
				" AND  IDP = " + mRowId +
				" AND  IDTZAV in (" + whereClause + ")";

		// Columns are read by index in the SELECT order, so the column list and these getters must
		// change together.
		Cursor cursor = dbAccess.executeQuery(query);
		if (cursor.moveToFirst()) {
			do {
				ImageDO img = new ImageDO();
				img.recordId = cursor.getLong(0);
				img.idp = cursor.getLong(1);
				img.idtzav = cursor.getString(2);
				img.path = cursor.getString(3);
				img.type = cursor.getString(4);
				img.to_sync = cursor.getString(5);
				mFilesList.add(img);
			} while (cursor.moveToNext());
		}
	}

	private boolean isEmptyGallery() {
		return mFilesList.isEmpty();
	}

	/**
	 * Serves thumbnails for mFilesList; items and ids are just positions, since callers index
	 * mFilesList themselves.
	 */
	class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return mFilesList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new view on each call rather than reusing convertView. A cached thumbnail is
		 * shown at once; otherwise the view is blanked and a half-size decode fills it later and
		 * stores the result in the thumbnail cache.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageAsyncTask imageAsyncTask = (ImageAsyncTask) imageView.getTag();
			if (imageAsyncTask != null) {
				imageAsyncTask.cancel(false);
			}
			String path = mFilesList.get(position).path;
			Bitmap bitmap = mThumbnailCache.get(path);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageAsyncTask = new ImageAsyncTask(imageView, 2,
						mThumbnailCache);
				imageView.setImageBitmap(null);
				imageView.setTag(imageAsyncTask);
				imageAsyncTask.execute(path);
			}

			return imageView;
		}
	}

	/**
	 * Shows the cached full-size bitmap or starts a full-size decode, and in both cases refreshes
	 * the sync icon from the database for the selected record.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		ImageAsyncTask imageAsyncTask = (ImageAsyncTask) mSwitcher.getTag();
		if (imageAsyncTask != null) {
			// cancel(false) lets a running decode finish but keeps its result from reaching the
			// view, since onPostExecute is skipped for cancelled tasks.
			imageAsyncTask.cancel(false);
		}
		String path = mFilesList.get(position).path;
		Bitmap bitmap = mSwitcherCache.get(path);
		if (bitmap != null) {
			mSwitcher.setImageBitmap(bitmap);
			setSyncButton(mFilesList.get(position).recordId);
		} else {
	        imageAsyncTask = new ImageAsyncTask(mSwitcher, 1, mSwitcherCache);
			mSwitcher.setImageBitmap(null);
			mSwitcher.setTag(imageAsyncTask);
	        imageAsyncTask.execute(path);
	        setSyncButton(mFilesList.get(position).recordId);
		}

	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The file and its database row are deleted only when the file still exists; the list entry is
	 * removed in any case. The preview then moves to the previous image, or to the first one when
	 * the removed image was first: removing position 3 of 5 shows position 2, removing position 0
	 * shows the new position 0.
	 */
	public void removeCurrentIamgeFromGallery() {

		if (isEmptyGallery()) {
			return;
		}

		int position = mGallery.getSelectedItemPosition();

		File file = new File(mFilesList.get(position).path);
		if (file.exists()) {
			file.delete();
			deleteImgFromDB(mFilesList.get(mGallery.getSelectedItemPosition()).recordId);
		}
		mFilesList.remove(position);

		if (isEmptyGallery()) {
			mSwitcher.setImageResource(android.R.color.transparent);
		}
		else {
			int viewToLoadd;

			if (mFilesList.size() >= 1 && position != 0) {
				viewToLoadd = position - 1;
			}
			else {
				viewToLoadd = 0;
			}

			String path = mFilesList.get(viewToLoadd).path;
			Bitmap bitmap = mSwitcherCache.get(path);

			if (bitmap != null) {
				mSwitcher.setImageBitmap(bitmap);
			}
			else {
				ImageAsyncTask imageAsyncTask = new ImageAsyncTask(mSwitcher, 1, mSwitcherCache);
				mSwitcher.setImageBitmap(null);
				mSwitcher.setTag(imageAsyncTask);
				imageAsyncTask.execute(path);
			}
			position = viewToLoadd;
		}
		mDeleteBtn.setVisibility(isEmptyGallery() ? View.GONE : View.VISIBLE);
		// The gallery selection follows the preview; the adapter is notified last so the gallery
		// redraws from the shortened list.
		mGallery.setSelection(position);
		mImageAdapter.notifyDataSetChanged();
	}


	private void deleteImgFromDB(Long imgId) {
		dbAccess.executeUpdate("DELETE FROM CRM_IMAGES" +
				" WHERE _ID=" + imgId);
	}

	/**
	 * A positive answer removes the selected image; any other button only dismisses the dialog.
	 */
	class CloseListener implements DialogInterface.OnClickListener {

		private Signature signature;

		public CloseListener(Signature signature) {
			this.signature = signature;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (AlertDialog.BUTTON_POSITIVE == which) {
				signature.removeCurrentIamgeFromGallery();
			} else {
			  dialog.dismiss();
			}
		}
	}

	/**
	 * Delete asks for confirmation first. Sync toggles the flag only when the gallery has a
	 * selection, as getSelectedItemPosition gives a negative value when it has none.
	 */
	@Override
	public void onClick(View view) {
		if (R.id.delete == view.getId()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.message_confirmDelete);
			builder.setTitle(R.string.error_typeWarning);

			CloseListener closeListener = new CloseListener(this);
			builder.setPositiveButton(android.R.string.yes, closeListener);
			builder.setNegativeButton(android.R.string.no, closeListener);
			builder.show();
		}
		else if (R.id.sync == view.getId()) {

			if (mGallery.getSelectedItemPosition() >= 0) {
				syncImageGallery(mFilesList.get(mGallery.getSelectedItemPosition()).recordId);
			}
		}
	}

	/**
	 * Flips TO_SYNC between N and Y for the record, then redraws the sync icon from the stored
	 * value; when no row matches, nothing is written.
	 */
	private void syncImageGallery(Long imgId) {
		String qst = "SELECT TO_SYNC" +
				" FROM CRM_IMAGES" +
				" WHERE _ID=" + imgId;
		Cursor cursor = dbAccess.executeQuery(qst);

		if (cursor.moveToFirst()) {
			String sync = null;
			if ("N".equals(cursor.getString(0))) {
				sync = "Y";
			}
			else if ("Y".equals(cursor.getString(0))) {
				sync = "N";
			}
			dbAccess.executeUpdate("UPDATE CRM_IMAGES SET TO_SYNC='" + sync + "'" +
					" WHERE _ID=" + imgId);
			setSyncButton(imgId);
		}
	}



	/**
	 * Reads TO_SYNC afresh: N shows sync_sts, Y shows sync_sts1, any other value shows sync_sts2;
	 * with no matching row the icon is left as it is.
	 */
	private void setSyncButton(Long recordId) {
		Cursor cursor = dbAccess.executeQuery("SELECT TO_SYNC FROM CRM_IMAGES WHERE _ID=" + recordId);
		ImageButton imgBtn = (ImageButton) mActivity.findViewById(R.id.sync);
		if (cursor.moveToFirst()) {
			if ("N".equals(cursor.getString(0))) {
				imgBtn.setImageResource(R.drawable.sync_sts);
			}
			else if ("Y".equals(cursor.getString(0))) {
				imgBtn.setImageResource(R.drawable.sync_sts1);
			}
			else {
				imgBtn.setImageResource(R.drawable.sync_sts2);
			}
		}
	}
}
