/*
 * Serializable holder for one UserDO, set through the constructor or setUser; serializing it also
 * writes that UserDO, which must therefore be serializable.
 */
package sk.galsato.esocrm.util;

import java.io.Serializable;

import sk.galsato.esocrm.sync.dataobjects.UserDO;

public class EsoCRMSession implements Serializable {

	private static final long serialVersionUID = 2319982506019401976L;

	public EsoCRMSession() {

	}

	private UserDO userDO;

	public EsoCRMSession(UserDO UserDO) {
		this.userDO = UserDO;
	}

	public UserDO getUser() {
		return userDO;
	}

	public void setUser(UserDO UserDO) {
		this.userDO = UserDO;
	}

}
