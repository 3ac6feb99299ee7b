/*
 * Acts as a pass-through screen: onCreate launches the intent carried in the OPRADOK_INTENT extra,
 * and onActivityResult either wraps the returned data for its own caller and records the picture
 * in CRM_IMAGES, or reports that there is no picture and cancels. insertImageInfo is static, so it
 * can build the row from explicit path, IDTZAV and IDP values without this activity. It writes
 * nothing when Util.createImageDO yields null.
 */
package sk.galsato.esocrm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.sync.dataobjects.ImageDO;
import sk.galsato.esocrm.util.UserProvider;
import sk.galsato.esocrm.util.Util;

/**
 * Intermediate activity that launches the intent passed in OPRADOK_INTENT and, on success,
 * stores the information about the picture file into the database.
 */
public class StartActivityForResult extends Activity {

	public static final int REQUEST_CODE_CAMERA = 10002;

	public static final int REQUEST_CODE = 10001;

	public static final String OPRADOK_INTENT = "opradokIntent";
	
	public static final String PATH_INTENT = "pathIntent";	

	public static final String IDTZAV_INTENT = "idTZavIntent";
	
	public static final String IDP_INTENT  = "idpIntent";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The forwarded intent is started under REQUEST_CODE, the only request code that
			// onActivityResult accepts as a success.
			startActivityForResult((Intent) getIntent().getParcelableExtra(OPRADOK_INTENT),REQUEST_CODE );
		}
		catch(ActivityNotFoundException ex)
		{
			Toast tst = Toast.makeText(this, getString(R.string.activityNotFoundException), Toast.LENGTH_LONG);
			// Gravity is set only before Android R, because from R on text toasts ignore it.
			if(Build.VERSION.SDK_INT	< Build.VERSION_CODES.R){
				tst.setGravity(Gravity.CENTER, 0, 0);
			}
			tst.show();
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent=new Intent();
		
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
			
			// The callee's data is nested under the "result" key rather than returned directly.
			// IDP defaults to -1 when its extra is absent.
			intent.putExtra("result", data);
			setResult(RESULT_OK, intent);
			insertImageInfo(this, this.getIntent(), data, this.getBaseContext(), this.getIntent().getStringExtra(PATH_INTENT), this.getIntent().getStringExtra(IDTZAV_INTENT), this.getIntent().getLongExtra(IDP_INTENT, -1));
		}
		else{
			 setResult(RESULT_CANCELED, intent);
			 
			 Toast.makeText(this, getString(R.string.noPictureFile), Toast.LENGTH_LONG).show();
			
		}
		// Finishing in both branches means this screen never stays open after the launched
		// activity returns.
		finish();
	}
	
	public static void insertImageInfo(Context context, Intent callerIntent, Intent data, Context baseContext, String pathIntent, String idTZavIntent, Long idPIntent)
	{
	
		 ImageDO lv_crmImagesDO = Util.createImageDO(pathIntent);

		 if(lv_crmImagesDO != null){
		 
		 lv_crmImagesDO.idtzav = idTZavIntent;
		 lv_crmImagesDO.idp = idPIntent;

		 Log.info("StartActivityForResult.insertImageInfo", lv_crmImagesDO.toString());

		 DBAccess dbAccess = new DBAccess(context);
		 
		 // Text values are escaped and quoted, while IDUSER, IDP, SIZE and ENCODED_SIZE are
		 // concatenated as they are, so a null IDP becomes the unquoted SQL keyword null. TO_SYNC
		 // is always written as 'Y'.
		 dbAccess.executeUpdate("INSERT INTO CRM_IMAGES (IDUSER, IDTZAV, IDP, PATH, NAZ, TO_SYNC, SIZE,ENCODED_SIZE) VALUES ("+ UserProvider.getUser(baseContext).recordId +",'" + escapeSql(lv_crmImagesDO.idtzav) + "', " + lv_crmImagesDO.idp + ", '" + escapeSql(lv_crmImagesDO.path) + "', '" + escapeSql(lv_crmImagesDO.naz) + "', 'Y', "+  lv_crmImagesDO.size +", " +lv_crmImagesDO.encoded_size+")");

	 }
	 
	 else{
		 
		 Log.info("StartActivityForResult.insertImageInfo", "No image processed.");
		 
	 }
		
	}

	// doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSql(Object value) {
		// String.valueOf turns null into the text "null", which is then stored as a string rather
		// than as SQL NULL. For example, O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

}
