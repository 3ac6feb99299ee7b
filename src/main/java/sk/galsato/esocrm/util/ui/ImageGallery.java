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

/**
 * Drives an image strip for one record: thumbnails in a Gallery, the selected image enlarged in a
 * single ImageView, plus delete and sync buttons. Call createImageGallery once the activity layout
 * holds R.id.image_gallery.
 */
public class ImageGallery implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private Activity mActivity;
	private Object mRowId;
	private String mSourceSubfileId;
	private ImageView mSwitcher;
	private ImageButton mDeleteBtn;
	private ImageButton mSyncBtn;
	private Gallery mGallery;
	private ImageAdapter mImageAdapter;
	private List<ImageDO> mFilesList;
	private ImageCache mThumbnailCache,mSwitcherCache;

	private DBAccess dbAccess;

	public ImageGallery(Activity activity, Object rowId, String sourceSubfileId) {
		super();
		this.mActivity = activity;
		this.mRowId = rowId;
		this.mSourceSubfileId = sourceSubfileId;

		dbAccess = new DBAccess(this.mActivity);
	}

	public void createImageGallery() {

		initPathList();

		// memory class of the process in MB, converted to bytes
		int memClass = ((ActivityManager) this.mActivity
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// getMemoryClass is in MB, so a 64 MB class gives 1024 * 1024 * 64 / 4 = 16777216 bytes
		// per cache; the two caches together may reach half the memory class.
		int cacheSize = 1024 * 1024 * memClass / 4;

		// use a quarter of the available memory for the thumbnail cache
		// it will be used for Gallery entries
		if (mThumbnailCache == null)
			mThumbnailCache = new ImageCache(cacheSize);

		// use a quarter of the available memory for the switcher cache
		// it will be used for the switcher image
		if (mSwitcherCache == null)
			mSwitcherCache = new ImageCache(cacheSize);

		// Each call registers a new callback that holds this object, so calling createImageGallery
		// twice trims the caches twice per event.
		UIUtil.registerComponentCallbacks(mActivity, mActivity.findViewById(R.id.image_gallery), new ImageGalleryComponentCallback());

		RelativeLayout layout = (RelativeLayout) this.mActivity
				.findViewById(R.id.image_gallery);

		mSwitcher = (ImageView) layout.findViewById(R.id.switcher);

		mDeleteBtn = (ImageButton) layout.findViewById(R.id.delete);
		// The file list is loaded above, so the delete button is hidden only when the record has
		// no images.
		mDeleteBtn.setVisibility(isEmptyGallery() ? View.GONE : View.VISIBLE);
		mDeleteBtn.setOnClickListener(this);

		mSyncBtn = (ImageButton) layout.findViewById(R.id.sync);
		mSyncBtn.setOnClickListener(this);
		
		mGallery = (Gallery) layout.findViewById(R.id.gallery);
		mImageAdapter = new ImageAdapter(this.mActivity);
		mGallery.setAdapter(mImageAdapter);
		mGallery.setOnItemSelectedListener(this);
	}

	/**
	 * Levels from TRIM_MEMORY_MODERATE upward empty both caches; levels from
	 * TRIM_MEMORY_BACKGROUND up to MODERATE halve them by byte size. Lower levels keep the caches.
	 * Does nothing before createImageGallery has built the caches.
	 */
	public void releaseCaches(int level) {
		if (mSwitcherCache == null || mThumbnailCache == null) {
			return;
		}
		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			mSwitcherCache.evictAll();
			mThumbnailCache.evictAll();
		} else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			mSwitcherCache.trimToSize(mSwitcherCache.size() / 2);
			mThumbnailCache.trimToSize(mThumbnailCache.size() / 2);
		}
	}

	/**
	 * For a record opened with the "$insert" action the list stays empty, since no rows can belong
	 * to it yet. Otherwise loads every image row for the current user, this row id and this source
	 * subfile id, in cursor order.
	 */
	private void initPathList() {
		mFilesList = new ArrayList<ImageDO>();
		if (!"$insert".equals(((DetailView) this.mActivity)
				.getInitActionId())) {
			String sqlFIELDS = "SELECT _ID, IDP, IDTZAV, PATH, TYPE, TO_SYNC ";
			String sqlFROM = " FROM CRM_IMAGES";
			String sqlWHERE = " WHERE  IDUSER = "
					+ UserProvider.getUser(this.mActivity).recordId + " AND ";
			sqlWHERE += " IDP = " + this.mRowId + " AND ";

			sqlWHERE += " IDTZAV = '" + this.mSourceSubfileId + "'";

			String sql = sqlFIELDS + sqlFROM + sqlWHERE;
			Cursor cursor = dbAccess.executeQuery(sql);

			if (cursor.moveToFirst())
				do {
					ImageDO imgDo = new ImageDO();
					imgDo.recordId = cursor.getLong(0);
					imgDo.idp = cursor.getLong(1);
					imgDo.idtzav = cursor.getString(2);
					imgDo.path = cursor.getString(3);
					imgDo.type = cursor.getString(4);
					imgDo.to_sync = cursor.getString(5);
					mFilesList.add(imgDo);
				} while (cursor.moveToNext());
		}
	}
	
	private boolean isEmptyGallery() {
		return mFilesList.isEmpty();
	}

	class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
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
		 * A new ImageView is built on every call and convertView is never reused, so the tag check
		 * below always finds null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			ImageAsyncTask previousTask = (ImageAsyncTask) imageView.getTag();
			if (previousTask != null)
				previousTask.cancel(false);
			String path = (String) mFilesList.get(position).path;
			Bitmap bitmap = mThumbnailCache.get(path);
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else {
				// create asyncTask that is scaling image down
				ImageAsyncTask imageTask = new ImageAsyncTask(imageView,
						2, mThumbnailCache);

				// Clears the old picture so the view stays blank until the background decode
				// finishes.
				imageView.setImageBitmap(null);
				imageView.setTag(imageTask);
				imageTask.execute(path);
			}
			return imageView;
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Cancels the decode still running for the previously selected image, so its late result
		// cannot overwrite this one.
		ImageAsyncTask previousTask = (ImageAsyncTask) mSwitcher.getTag();
		if (previousTask != null)
			previousTask.cancel(false);
		
			String path = mFilesList.get(position).path;
			
			Bitmap bitmap = mSwitcherCache.get(path);
			if (bitmap != null) {
				mSwitcher.setImageBitmap(bitmap);
				// The sync icon is refreshed from the database each time the selection changes.
				setSyncButton(mFilesList.get(position).recordId);
			} else {
				ImageAsyncTask imageTask = new ImageAsyncTask(mSwitcher,
						1, mSwitcherCache);
				mSwitcher.setImageBitmap(null);
				mSwitcher.setTag(imageTask);
				imageTask.execute(path);
				setSyncButton(mFilesList.get(position).recordId);
			}
		
	}
	
	/**
	 * Deletes the selected image file and then its database row. If the file is already gone, only
	 * the list entry is removed and the row stays. Selection then moves to the previous image, or
	 * to 0 when the first one was removed.
	 */
	public void removeCurrentIamgeFromGallery() {
		if (isEmptyGallery())return;
		
		int pos = mGallery.getSelectedItemPosition();
		File f = new File(mFilesList.get(pos).path);
		if (f.exists()) {
			f.delete();
			deleteImgFromDB(mFilesList.get(mGallery.getSelectedItemPosition()).recordId);
		}
		mFilesList.remove(pos);
		int newPos = pos;// set the new gallery position
		// are we empty as a gallery??
		if (isEmptyGallery()) {
			mSwitcher.setImageResource(android.R.color.transparent);
		} else {
			// The list is non-empty in this branch, so only pos == 0 can pick the first image. For
			// example, removing index 3 selects index 2.
			if (mFilesList.size() < 1 || pos == 0)
				// this happens when we have just one picture which is removed
				// or removed first one
				newPos = 0;
			else
				// move to first previous picture
				newPos = pos - 1;

			String path = mFilesList.get(newPos).path;
			
			Bitmap bitmap = mSwitcherCache.get(path);
			if (bitmap != null) {
				mSwitcher.setImageBitmap(bitmap);
			} else {
				ImageAsyncTask imageTask = new ImageAsyncTask(mSwitcher,
						1, mSwitcherCache);
				mSwitcher.setImageBitmap(null);
				mSwitcher.setTag(imageTask);
				imageTask.execute(path);
			}
		}
		// The adapter is notified last, after the list and the selection are updated.
		mDeleteBtn.setVisibility(isEmptyGallery() ? View.GONE : View.VISIBLE);

		// set the gallery position to item on the left, if possible
		mGallery.setSelection(newPos);

		// notify gallery that dataset has changed
		mImageAdapter.notifyDataSetChanged();
	}
	
	// delete the image row from the db
	private void deleteImgFromDB(Long id) {
		String sSql = "DELETE FROM CRM_IMAGES WHERE _ID="+id;
		dbAccess.executeUpdate(sSql);
	}
	
	// toggle the TO_SYNC flag of the image row
	private void syncImageGallery(Long id) {
		Cursor cur = dbAccess.executeQuery("SELECT TO_SYNC FROM CRM_IMAGES WHERE _ID="+id);
		if (cur.moveToFirst()){
			String sSql = "";
			String newValue = null;
			
			if ("N".equals(cur.getString(0))) {
				newValue = "Y";
			}else if ("Y".equals(cur.getString(0))) {
				newValue = "N";
			}
			sSql = "UPDATE CRM_IMAGES SET TO_SYNC='"+newValue+"' WHERE _ID="+id;
			dbAccess.executeUpdate(sSql);
			setSyncButton(id);
		}
	}
	
	/**
	 * Icon by TO_SYNC value: "N" gives sync_sts, "Y" gives sync_sts1, anything else gives
	 * sync_sts2. If the row is missing, the icon is left unchanged.
	 */
	private void setSyncButton(Long id) {
		Cursor cur = dbAccess.executeQuery("SELECT TO_SYNC FROM CRM_IMAGES WHERE _ID="+id);
		ImageButton sync = (ImageButton) this.mActivity.findViewById(R.id.sync);
		if (cur.moveToFirst()){
			if ("N".equals(cur.getString(0))) {
				sync.setImageResource(R.drawable.sync_sts);
			} else if ("Y".equals(cur.getString(0))) {
				sync.setImageResource(R.drawable.sync_sts1);
			} else {
				sync.setImageResource(R.drawable.sync_sts2);
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		if (R.id.delete == v.getId()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
			builder.setMessage(R.string.message_confirmDelete);
			builder.setTitle(R.string.error_typeWarning);

			CloseListener closeListener = new CloseListener(this);
			builder.setPositiveButton(android.R.string.yes, closeListener);
			builder.setNegativeButton(android.R.string.no, closeListener);
			builder.show();
		}
		if (R.id.sync == v.getId()) {
			// A negative position means nothing is selected, for example when the gallery is
			// empty.
			if (mGallery.getSelectedItemPosition() < 0)return;
			syncImageGallery(mFilesList.get(mGallery.getSelectedItemPosition()).recordId);
		}
	}
	
	class CloseListener implements DialogInterface.OnClickListener {

		private ImageGallery imageGallery;

		public CloseListener(ImageGallery imageGallery) {
			this.imageGallery = imageGallery;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// take positive action for loosing the data
			if (DialogInterface.BUTTON_POSITIVE == which) {
				this.imageGallery.removeCurrentIamgeFromGallery();
			} else {
				// Take negative action (do nothing)
				dialog.dismiss();
			}
		}

	}

	class ImageGalleryComponentCallback implements ComponentCallbacks2 {

		@Override
		public void onConfigurationChanged(Configuration newConfig) {

		}

		@Override
		public void onLowMemory() {

		}

		@Override
		public void onTrimMemory(int level) {
			releaseCaches(level);
		}
	}

	/**
	 * Sized in bytes, so maxSize is a byte budget rather than an entry count.
	 */
	static class ImageCache extends LruCache<String, Bitmap> {

		public ImageCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return (bitmap.getByteCount());
		}
	}

	; // end ImageCache


	class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView mTarget;
		private final int mInSampleSize;
		private final ImageCache mImageCache;

		/**
		 * inSampleSize 2 halves each side of a thumbnail, so it uses about a quarter of the
		 * pixels; 1 decodes the enlarged image at full size.
		 */
		public ImageAsyncTask(ImageView imageView, int inSampleSize,
				ImageCache imageCache) {
			mTarget = imageView;
			mInSampleSize = inSampleSize;
			mImageCache = imageCache;
		}

		@Override
		protected void onPreExecute() {
			// if user move too fast set the tag to enable cancel
			mTarget.setTag(this);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// our string is simple path to the file
			Bitmap bitmap = getPreview(params[0]);
			if (bitmap != null)
				mImageCache.put(params[0], bitmap);
			return bitmap;
		}

		private Bitmap getPreview(String path) {
			// this method will decode the bitmap scaled down by mInSampleSize
			// decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// A bounds-only decode allocates no pixels; -1 dimensions mean the file could not be
			// decoded, so no full decode is tried.
			if (options.outWidth == -1 || options.outHeight == -1)
				// decode error is happening
				return null;
			BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
			scaledOptions.inSampleSize = mInSampleSize;
			return BitmapFactory.decodeFile(path, scaledOptions);
		}

		// now have the bitmap so finish the process in the UI thread
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// if this task is still the one saved in target image
			// -> reuse of target view ? Probably we are fast scrolling the
			// list.
			if (mTarget.getTag() == this) {
				mTarget.setImageBitmap(bitmap);
				mTarget.setTag(null);
			}
		}
	}; // end ImageAsyncTask


}
