/*
 * Holds a user's login and profile data, named "User" as its item element.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;

public class UserDO extends BaseDO implements Serializable {

	private static final long serialVersionUID = 1138624431029251152L;

	public String pwd;
	public String lastObj;
	public String kod;
	public String mno;
	public String prz;
	public String pin;
	public Long idOrg;
	public String orgNaz;

	public boolean isActive;

	@Override
	public String toString() {
		// The password is shown only as "****" when set, or null when absent; pin, idOrg and
		// orgNaz are not printed.
		return "UserDO [kod = " + kod + ", mno=" + mno + ", prz=" + prz
				+ ", recordId=" + recordId + ", pwd=" + (pwd == null ? null : "****") + ", lastObj="
				+ lastObj + ", isActive=" + isActive + ", operation="
				+ operation + "]";
	}

	@Override
	public String getItemElement() {
		return "User";
	}

}
