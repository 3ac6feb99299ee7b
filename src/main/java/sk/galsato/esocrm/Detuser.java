/*
 * Edits the locally stored CRM user. On open it fills the form from the active CRM_USER row of the
 * session user's record id. On submit it validates the fields, then updates that row, or inserts
 * row id 1 when there is no session user with a record id. The saved user then replaces the
 * session. Passwords are encrypted with Util.encryptPassword before storing. On update, the
 * remembered login and password preferences are also rewritten when both exist. When no user was
 * in the session before, the Menu activity is opened before this screen closes.
 */
package sk.galsato.esocrm;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.EsoCRMException;
import sk.galsato.esocrm.util.EsoCRMSession;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.ui.MessageDialog;
import sk.galsato.esocrm.util.ui.UIUtil;

//---------------------------
//Detail user settings
//---------------------------

public class Detuser extends EsoCRMActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.detuser);
    initActionBar();
    // initActionBar must run after setContentView, because it reads det_info from the inflated
    // layout.
    initUI();
  }
  
  
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		getMenuInflater().inflate(R.menu.detail_actionbar, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.action_submit:
			onSubmit(null);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	  private void initActionBar() {
		    ActionBar actionBar = getActionBar();
		    TextView tv = (TextView) findViewById(R.id.det_info);
		    
			// The title is set only when det_info exists and has text. Otherwise the action bar
			// keeps its existing title.
			if (tv != null && !TextUtils.isEmpty(tv.getText())) {
				UIUtil.initActionBar(actionBar, tv.getText());
			}
	  }
	  
	  private void initUI() {
	    UserDO user = getCurrUser();
	    // No session user means nothing is stored yet, so the form stays empty.
	    if (user == null) {
	      return;
	    }
	    if(!StringUtil.isNullOrBlank(user.mno)) {
	    	UIUtil.setStringToField(this, R.id.user_mno, user.mno);
	    }	
	    if(!StringUtil.isNullOrBlank(user.prz)) {
	    	UIUtil.setStringToField(this, R.id.user_prz, user.prz);
	    }
	    	
	    // Both password fields receive the stored value. Submitting without editing them makes
	    // user.pwd equal the stored password, which doUpdate treats as unchanged.
	    UIUtil.setStringToField(this, R.id.user_pwd, StringUtil.isNullOrBlank(user.pwd) ? "" : user.pwd);
	    UIUtil.setStringToField(this, R.id.user_repwd, StringUtil.isNullOrBlank(user.pwd) ? "" : user.pwd);
	    UIUtil.setStringToField(this, R.id.user_kod, !StringUtil.isNullOrBlank(user.kod) ? user.kod: "");
	  }
	  
	  private UserDO getCurrUser() {
		    // The loop copies each returned row onto the session user, so the last row wins. With
		    // no matching active row, the fields keep their session values.
		    final UserDO usr = getSessionUser();
		    if (usr == null) {
		      return null;
		    }
		    DBAccess dba = new DBAccess(this);
		    String sql = "select kod, pwd, mno, prz from CRM_USER where "
				+ " isactive='Y' and _id = " + usr.recordId;
				Cursor cursor = null;
				
		    try {
		    	cursor = dba.executeQuery(sql);
		      while (cursor.moveToNext()) {
		    	usr.kod = cursor.getString(0);
		        usr.pwd = cursor.getString(1);
		        usr.mno = cursor.getString(2);
		        usr.prz = cursor.getString(3);
		      }
		    } finally {
		      // Closes the cursor through DBAccess even when the query or reading throws.
		      dba.close(cursor);
		    }
		    return usr;
		  }
	  
	  public void onSubmit(View view) {
		    UserDO newUDO = completeUser();
		    if (newUDO == null) {
		    	return;
		    }
			UserDO user = saveUser(newUDO);

			// Computed before setSession, since afterwards getSessionUser is never null and every
			// submit would look like an existing user.
			boolean newUser = getSessionUser() == null;
			setSession(new EsoCRMSession(user));
			
			if (newUser) {
				Intent myIntent = new Intent(this, Menu.class);
				startActivity(myIntent);
			}
			finish();
		}
	  
	  public void close(View view) {
		    finish();
		  }
	  
	  private UserDO saveUser(UserDO user) {
			// Update needs a session user with a record id. Any other case inserts.
			return getSessionUser() != null
					&& getSessionUser().recordId != null ? doUpdate(user)
					: doInsert(user);
	  }

	  // doubles single quotes so the value can be placed inside an SQL string literal
	  private static String escapeSql(String value) {
			return value == null ? null : value.replace("'", "''");
	  }
	  
	  private UserDO doInsert(UserDO user) {
			// Blank mobile and surname fields are stored as empty string literals. Each fragment
			// carries its own separator, so the values clause closes right after prz.
			String mno = StringUtil.isNullOrBlank(user.mno) ? "'', " : "'" + escapeSql(user.mno) + "', ";
			String prz = StringUtil.isNullOrBlank(user.prz) ? "'' ": "'" + escapeSql(user.prz) + "' ";
			
			user.pwd = encryptPwd(user.pwd);
			// Every insert uses the fixed id Util.ONE_LONG with organisation 1 'HTS' and active
			// flag 'Y'. The returned user, with its encrypted password, becomes the session user.
			user.recordId = Util.ONE_LONG;
			String sql = "insert into crm_user (_id, idorg, orgnaz, isactive, kod, pwd, mno, prz) " +
					" values ( " + user.recordId + " , " + "1" + ", 'HTS', 'Y', '" + escapeSql(user.kod) + "', " + "'" + escapeSql(user.pwd)
						+ "' , " + mno + prz + ")";
			DBAccess dba = new DBAccess(this);
			try {
				dba.executeUpdate(sql);
			} finally {
				dba.close();
			}
			return user;
	  }

	  private UserDO doUpdate(UserDO user) {
			SharedPreferences sp = PreferenceManager
			.getDefaultSharedPreferences(this);
			String cpwd = "";
			SharedPreferences.Editor ed = sp.edit();
			
			String rlogin = sp.getString("REMEMBER_LOGIN", null);
			String rpwd = sp.getString("REMEMBER_PASSWORD", null);
			
			// The remembered login is rewritten only when both remember keys already exist,
			// meaning the user chose to be remembered.
			if(rlogin != null && rpwd!=null){
				ed.putString("REMEMBER_LOGIN", user.kod);
			}	
			if (getSessionUser() != null && getSessionUser().pwd != null) {
				// The stored password and the remembered password change only when the entered
				// value differs from the session user's. The remembered value is the encrypted one,
				// as Login keeps it.
				if(!getSessionUser().pwd.equals(user.pwd)){
					user.pwd = encryptPwd(user.pwd);
					if(rlogin != null && rpwd!=null){
							ed.putString("REMEMBER_PASSWORD", user.pwd);
					}				
					cpwd = ", pwd = '" + escapeSql(user.pwd) + "'";
				}
			}	
			
			// Commits even when nothing was put, before the SQL runs.
			ed.commit();
			// Blank mobile or surname add no SET clause, so their stored values stay. Example: kod
			// "ab", unchanged password, blank mno and prz "X" with record id 5 give "update
			// crm_user set kod = 'ab', prz = 'X' where _id = 5".
			String mno = StringUtil.isNullOrBlank(user.mno) ? "" : ", mno = '" + escapeSql(user.mno) + "'";
			String prz = StringUtil.isNullOrBlank(user.prz) ? "" : ", prz = '" + escapeSql(user.prz) + "'";
			
			String sql = "update crm_user set kod = '" + escapeSql(user.kod) + "'" + cpwd + mno +prz
					+ " where _id = " + getSessionUser().recordId;
			DBAccess dba = new DBAccess(this);
			try {
				dba.executeUpdate(sql);
			} finally {
				dba.close();
			}
			return user;
	  }
	  
	  private String encryptPwd(String pwd) {
			try {
				return Util.encryptPassword(pwd);
			} catch (EsoCRMException ex) {
				MessageDialog.show(this, ex);
			}
			return pwd;
	  }
	  
	  /**
	   * Checks run in order: login code, password, repeated password, then equality. The first
	   * failure focuses its field, shows a message and returns null, which stops onSubmit.
	   */
	  private UserDO completeUser() {
		    UserDO user = new UserDO();
		    user.mno = UIUtil.getStringFromField(this, R.id.user_mno);
		    user.prz = UIUtil.getStringFromField(this, R.id.user_prz);
		    user.kod = UIUtil.getStringFromField(this, R.id.user_kod);
		    if (StringUtil.isNullOrBlank(user.kod)) {
				UIUtil.setFocusToField(this, R.id.user_kod);
		      MessageDialog.show(this, R.string.user_kod_req, MessageDialog.MessageDialogType.INFO);
		      return null;
		    }
		    String pwd = UIUtil.getStringFromField(this, R.id.user_pwd);
		    if (StringUtil.isNullOrBlank(pwd)) {
		    	UIUtil.setFocusToField(this, R.id.user_pwd);
		      MessageDialog.show(this, R.string.user_pwd_req,
						MessageDialog.MessageDialogType.INFO);
				return null;
		    } else {
		    	String repwd = UIUtil.getStringFromField(this, R.id.user_repwd);
				if (StringUtil.isNullOrBlank(repwd)) {
					UIUtil.setFocusToField(this, R.id.user_repwd);
					MessageDialog.show(this, R.string.user_pwd_req,
							MessageDialog.MessageDialogType.INFO);
					return null;
				} else if (!pwd.equals(repwd)) {
					MessageDialog.show(this, R.string.login_pwd_equal, MessageDialog.MessageDialogType.INFO);
					UIUtil.setFocusToField(this, R.id.user_repwd);
					return null;
				}
		    	user.pwd = pwd;
		    }
		    return user;
	  }
}
