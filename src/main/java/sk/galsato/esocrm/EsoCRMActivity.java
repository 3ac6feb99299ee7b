/*
 * Base activity for the app's screens, holding the login session passed between them. onCreate
 * reads the session from the launching intent's "session" extra and requests the whole permission
 * list on API 23+ if any permission is missing. It also colours the action bar and builds a
 * GoogleApiClient for AppIndex. startActivity and startActivityForResult put the session into
 * every launched intent, except camera requests, so each child reads it back in its own onCreate.
 * Camera helpers create timestamped image files in an album folder under the app's pictures
 * directory.
 */
package sk.galsato.esocrm;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.EsoCRMSession;

public class EsoCRMActivity extends FragmentActivity {

	private static final int RESULT_PERMS_INITIAL = 133;
	/**
	 * Requested together: if any one is missing, the whole array is requested.
	 */
	private static final String[] PERMS_DANGEROUS =
	      {
	          "android.permission.CAMERA",
	          "android.permission.WRITE_EXTERNAL_STORAGE",
	          "android.permission.ACCESS_FINE_LOCATION",
	          "android.permission.ACCESS_COARSE_LOCATION",
	          "android.permission.INTERNET",
	          "android.permission.BLUETOOTH",
			  "android.permission.BLUETOOTH_ADMIN",
			   "android.permission.MANAGE_EXTERNAL_STORAGE"
	      };
    
    private GoogleApiClient client;
	/**
	 * Null when no user is logged in. Subclasses replace it through setSession.
	 */
	protected EsoCRMSession session = null;

	/**
	 * Set by createImageFile to the absolute path of the newest image file.
	 */
	protected String mCurrentPhotoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = (EsoCRMSession) getIntent().getSerializableExtra("session");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean perms = true;
			for (int i = 0; i < PERMS_DANGEROUS.length; i++) {
				// checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so
				// "> DENIED" means granted. The &= turns perms false if any permission is denied.
				perms &= getApplicationContext().checkSelfPermission(PERMS_DANGEROUS[i]) > PackageManager.PERMISSION_DENIED;
			}
			if (!perms) {
				ActivityCompat.requestPermissions(this, PERMS_DANGEROUS, RESULT_PERMS_INITIAL);
			}
		}

		// getActionBar returns null when the theme has no action bar. The catch lets such
		// activities start without colouring.
		try {
			ActionBar actionBar = this.getActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), R.color.primary)));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				actionBar.setHomeAsUpIndicator(R.drawable.arrow_left);

		} catch (Exception ex) {
		}

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
    }



	@Override
	public void startActivity(Intent intent) {
		intent.putExtra("session", session);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Camera request intents are the only ones sent without the session extra.
		if (StartActivityForResult.REQUEST_CODE_CAMERA != requestCode)
			intent.putExtra("session", session);
		super.startActivityForResult(intent, requestCode);
	}

	public EsoCRMSession getSession() {
		return session;
	}

	protected void setSession(EsoCRMSession session) {
		this.session = session;
	}

	public UserDO getSessionUser() {
		return session == null ? null : session.getUser();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True only when an active network exists, is available and is connected. No active
		// network gives null and false.
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected())
			return true;
		else
			return false;
	}

	public void clearSession() {
		// Removing the extra as well keeps the activity's own intent from carrying the old
		// session.
		getIntent().removeExtra("session");
		session = null;
	}
	
	// EXTERNAL CAMERA
		// ---------------------------------------------------------------------------------------------------------------------


		public File createImageFile(String albumName, String ext)
				throws IOException {
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			// The prefix is "IMG_" plus a yyyyMMdd_HHmmss timestamp and "_". createTempFile adds a
			// unique number and then ext.
			String imageFileName = "IMG_" + timeStamp + "_";
			// getAlbumDir can return null, in which case File.createTempFile uses the default
			// temporary-file directory.
			File storageDir = getAlbumDir(albumName);
			File image = File.createTempFile(imageFileName, /* prefix */ext, /* suffix */storageDir /* directory */);

			// remember the path of the created file
			mCurrentPhotoPath = image.getAbsolutePath();
			return image;
		}


		/* Photo album for this application */
		private File getAlbumDir(String albumName) {
			File storageDir = null;

			// The album is a subfolder of the app-specific pictures directory. mkdirs returns
			// false when the folder already exists, so only a still-missing folder counts as
			// failure and yields null. Unmounted external storage also yields null after logging.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + File.separator + albumName);

				if (!storageDir.mkdirs()) {
		            if (! storageDir.exists()){
		                Log.d("CameraSample", "failed to create directory");
		                return null;
		            }
		        } 

		        } else {
		            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		        }

		        return storageDir;
		}

		private String getFileName(File folder, String ext, Object idObj){
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSS");
			StringBuffer fileName = new StringBuffer();
			// Example: idObj 42 and ext ".jpg" give "42_" + a yyyyMMdd_HHmmssSS timestamp + ".jpg"
			// inside folder. SS is the millisecond field.
			fileName.append(idObj).append("_").append(dateFormat.format(DateTimeUtil.getDate(DateTimeUtil.getSystemCalendar()))).append(ext);
			return folder.getAbsolutePath() + "/" + fileName.toString();
		}
	
}
