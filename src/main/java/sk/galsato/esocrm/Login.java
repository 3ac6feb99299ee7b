/*
 * Signs a user in against the local CRM_USER table and hands a session to the menu screen.
 * onCreate prepares a preferences editor and the database singleton. In the demo variant it may
 * log in the single ADMIN user at once; otherwise it pre-fills any remembered credentials. login
 * checks the fields, encrypts the password and stores the remembered values, then queries matching
 * rows: one row logs in directly, several open an organization chooser. doLogin copies raw print
 * templates to storage, saves the user in preferences, sets the session, starts Menu and closes
 * this screen.
 */
package sk.galsato.esocrm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.db.SQL;
import sk.galsato.esocrm.db.Singleton;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.EsoCRMException;
import sk.galsato.esocrm.util.EsoCRMSession;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.ui.MessageDialog;
import sk.galsato.esocrm.util.ui.UIUtil;

public class Login extends EsoCRMActivity {

	/**
	 * Editor over the default shared preferences, used by setUser, rememberLogin and login. It
	 * stays null until accessSharedPreferences runs.
	 */
	protected SharedPreferences.Editor editor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		// Must run before isDemoAdminUser, because that may call doLogin, which writes through
		// editor.
		accessSharedPreferences();
		EditText userName = (EditText)findViewById(R.id.userName);
		userName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		// Registers database access with Singleton so that getUserList can later fetch it through
		// Singleton.getDBAccess.
		Singleton.getInstance(new DBAccess(this));
		// When this returns true, doLogin has already started Menu and finished this activity, so
		// the fields are left unfilled.
		if (isDemoAdminUser()) {
			
		} else {
			
			String[] loginAndPassword = getRememberedLoginAndPassword();
			// Both values must be stored. A failed login removes only the password, so a login
			// name alone is not restored.
			if (loginAndPassword[0] != null && loginAndPassword[1] != null) {
				UIUtil.setStringToField(this, R.id.userName, loginAndPassword[0]);
				UIUtil.setStringToField(this, R.id.userPassword, loginAndPassword[1]);
				UIUtil.setCheckBoxValue(this, R.id.chkRememberLogin, true);
			}
			ImageView hts = (ImageView)findViewById(R.id.hts);
			if (hts != null) {
				// Swaps the logo only for the "EDEL" apk; a view tagged "bg" gets the other
				// drawable.
				if ("EDEL".equals(Apks.getApk(this))) {
					if ("bg".equals(hts.getTag())){
						hts.setImageResource(R.drawable.htslogobig3edel);
					} else {
						hts.setImageResource(R.drawable.htslogobig1edel);
					}
				}
			}
		}
	}

	/**
	 * Vytiahne zoznam pouzivatelov
	 * @param url
	 */
	@SuppressWarnings("unused")
	private void doSyncUsers(String url) {
		// Marks only the CRM_USER module and syncs it.
		SyncManager syncManager = SyncManager.getInstance(this, url);
		syncManager.markModuleForSync("CRM_USER");
		syncManager.syncModules(true);
	}

	private void accessSharedPreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
	}

	/**
	 * commit writes synchronously, so the values are saved before Menu starts.
	 */
	private void setUser(UserDO user) {
		editor.putLong("user_ID", user.recordId);
		editor.putString("currentlyLoggedUser", user.kod);
		editor.commit();
	}

	private void rememberLogin(String login, String password) {
		// The checkbox decides whether both values are stored or both are removed.
		boolean remember = UIUtil.getCheckBoxValue(this, R.id.chkRememberLogin); 
		if (remember) {
			editor.putString("REMEMBER_LOGIN", login);
			editor.putString("REMEMBER_PASSWORD", password);
		} else {
			editor.remove("REMEMBER_LOGIN");
			editor.remove("REMEMBER_PASSWORD");
		}
		editor.commit();
	}

	/**
	 * Index 0 is the login and index 1 the password; either is null when not stored.
	 */
	private String[] getRememberedLoginAndPassword() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String[] loginAndPwd = new String[2];
		loginAndPwd[0] = preferences.getString("REMEMBER_LOGIN", null);
		loginAndPwd[1] = preferences.getString("REMEMBER_PASSWORD", null);
		return loginAndPwd;
	}

	public void login(View source) {
		String userNameFromField = UIUtil.getStringFromField(this, R.id.userName);
		// A null from the field stops the login with an info message; the password below is
		// handled the same way.
		if (userNameFromField == null) {
			MessageDialog.show(this, R.string.login_user_missing, MessageDialog.MessageDialogType.INFO);
			return;
		}
		String userPasswordFromField = UIUtil.getStringFromField(this, R.id.userPassword);
		if (userPasswordFromField == null) {
			MessageDialog.show(this, R.string.login_pwd_missing, MessageDialog.MessageDialogType.INFO);
			return;
		}
		String encryptedPwd;
		try {
			// A remembered password is kept encrypted, as CRM_USER holds it, and is used as it is.
			encryptedPwd = userPasswordFromField.equals(getRememberedLoginAndPassword()[1]) ? userPasswordFromField
					: Util.encryptPassword(userPasswordFromField);
		} catch (EsoCRMException e) {
			MessageDialog.show(this, e);
			return;
		}
		// Stored before the query, so the saved values reflect this attempt even if it fails.
		rememberLogin(userNameFromField, encryptedPwd);
		final List<UserDO> userList = getUserList(userNameFromField, encryptedPwd);
		if (userList == null || userList.isEmpty()) {
			// A remembered password that fails, such as one kept in plain text before, is forgotten.
			editor.remove("REMEMBER_PASSWORD").commit();
			MessageDialog.show(this, R.string.login_invalid_login, MessageDialog.MessageDialogType.ERROR);
		} else {
			// Each matching CRM_USER row is one organization for this login; several rows show a
			// chooser whose item index equals the list index.
			if (userList.size() ==1) {
				doLogin(userList.get(0));
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(source.getContext());
				builder.setTitle(R.string.login_org_selection);
				builder.setItems(getAllowedOrg(userList), new DialogInterface.OnClickListener() {  

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doLogin(userList.get(which));
					}
				});
				builder.show();
			}
		}
	}

	private void doLogin(UserDO selectedUser) {
		// Template copy errors are only printed, and the login still goes on.
		try {
			preparePrintTemplateDirectory();
		} catch (IOException | IllegalAccessException e) {
			e.printStackTrace();
		} 
		setUser(selectedUser);
		Intent menu = new Intent(this, Menu.class);
		setSession(new EsoCRMSession(selectedUser));
		// Forwards the session extra of the incoming intent, not the session set just above.
		menu.putExtra("session", getIntent().getSerializableExtra("session"));
		startActivity(menu);
		finish();
	}

	private void preparePrintTemplateDirectory() throws IOException, IllegalAccessException {
		// External storage is tried first; if the folder can't be created or written, the first
		// OBB directory is used instead.
		File directory = new File(Environment.getExternalStorageDirectory() +  File.separator+ "TemplatesCRM");
		if (!directory.exists()) {
			directory.mkdir();
		}

		if (!directory.exists() || !directory.canWrite()) {
			File[] dirs = ContextCompat.getObbDirs(this);
			String sdPath = dirs[0].getPath() + File.separator +  "TemplatesCRM";
			directory = new File(sdPath);
			
			if (!directory.exists()) {
				directory.mkdir();
			}
		}

		if (directory.exists()) {
			// Ends up as the newest file timestamp in the directory, or 0 if it is empty.
			long latestFileModified = 0;
			Long directoryLatestFileModified = filesLastModified(directory);
			if (directoryLatestFileModified > latestFileModified) {
				latestFileModified = directoryLatestFileModified;
			}
			
			// Each R.raw field whose name ends with "template" is copied; its resource id is read
			// by reflection from the static field.
			for (Field field : R.raw.class.getFields()) {
				if (field != null && field.getName() != null &&  field.getName().endsWith("template")) {
					File resTemplate = new File(getApplicationContext().getResources().getString(field.getInt(field)));
					// lastModified is 0 when this path isn't on disk, and then the template is
					// always rewritten; otherwise it is rewritten only when newer than every file
					// already there.
					if (resTemplate.lastModified() == 0 || resTemplate.lastModified() > latestFileModified) {
						String templateName = field.getName();
						InputStream inputStream = getResources().openRawResource(field.getInt(field));
						// The name is the field name plus ".prn", e.g. field "ordertemplate" gives
						// "ordertemplate.prn".
						String templateFile = directory.getPath() + File.separator + templateName + ".prn";
						File f = new File(templateFile);
						if (f.exists()) {
							f.delete();
						}
						FileOutputStream fileOutputStream = new FileOutputStream(templateFile); 
						byte[] buf = new byte[1024]; 
						int len; 
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ((len = inputStream.read(buf)) > 0) { 
							fileOutputStream.write(buf, 0, len); 
						} 
						inputStream.close(); 
						fileOutputStream.close(); 
					}
				}
			}

		}
	}

	/**
	 * Scans only the direct children and keeps the largest lastModified; no children gives 0.
	 */
	private Long filesLastModified(File file) {
		long size  = 0;
		for (File f : file.listFiles()) {
			if (size < f.lastModified()) {
				size = f.lastModified();
			}
		}
		return size;
	}

	/**
	 * Exit button: closes the screen and ends the whole process.
	 */
	public void finish(View source) {
		finish();
		System.exit(0);
	}

	/**
	 * Vo svojom objekte (CURSOR) načíta len miniumum údajov, ktoré treba použiť pri zobrazeni zoznamu organizácii 
	 * @param userName
	 * @param password
	 * @return
	 */
	private List<UserDO> getUserList(String userName, String password) {
		DBAccess db = Singleton.getDBAccess();
		Cursor requestedData = null;
		List<UserDO> result = new ArrayList<UserDO>();
		try {
			// The two parameters are bound in order, login code then password, so pwd is compared
			// with the encrypted form.
			SQL sqlStmt = new SQL("select _id, mno, prz, kod, idOrg, orgNaz, pwd from CRM_USER where kod= ? and pwd = ? ");
			sqlStmt.setString(userName);
			sqlStmt.setString(password);
			requestedData = sqlStmt.executeSql();
			while (requestedData.moveToNext()) {
				UserDO user = new UserDO();
				user.recordId = requestedData.getLong(0);
				user.mno = requestedData.getString(1);
				user.prz = requestedData.getString(2);
				user.kod = requestedData.getString(3);
				user.idOrg = requestedData.getLong(4);
				user.orgNaz = requestedData.getString(5);
				user.pwd = requestedData.getString(6);
				// Every returned row is marked active.
				user.isActive = true;
				result.add(user);
			}
		} finally {
			// Closes the cursor through DBAccess even if the mapping above throws.
			db.close(requestedData);
		}
		return result;
	}

	private String[] getAllowedOrg(final List<UserDO> users) {
		String[] orgNames = new String[users.size()];
		int pos = 0;
		for (UserDO user : users) {
			// Keeps list order so that the chooser index maps back to userList.
			orgNames[pos] = user.orgNaz;
			pos++;
		}
		return orgNames;
	}
	
	private boolean isDemoAdminUser() {
		boolean isDemoUser = false;
		// Outside the demo variant this is always false and nothing is queried.
		if (Variants.isDemoVariant(this)) {
			DBAccess db = new DBAccess(this);
			Cursor requestedData = null;
			
			try {
				requestedData = db.executeQuery("select _id, idorg, mno, prz, kod, pwd, orgnaz from CRM_USER where kod = 'ADMIN'");
				// Exactly one ADMIN row is required. The column order differs from getUserList's
				// query, so idorg is index 1 and orgnaz is index 6 here.
				if (requestedData.getCount() == 1) {
					if (requestedData.moveToFirst()) {
						if ("ADMIN".equals(requestedData.getString(4))) {
							UserDO user = new UserDO();
							user.recordId = requestedData.getLong(0);
							user.idOrg = requestedData.getLong(1);
							user.mno = requestedData.getString(2);
							user.prz = requestedData.getString(3);
							user.kod = requestedData.getString(4);
							user.pwd = requestedData.getString(5);
							user.orgNaz = requestedData.getString(6);
							isDemoUser = true;
							// Logs this user in straight from onCreate, with no password entered.
							doLogin(user);
						}
					}
				}
			} finally {
				db.close(requestedData);
			}
		}
		return isDemoUser;
	}
}
