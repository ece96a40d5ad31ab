/*
 * Holds a login's ext string and a new-user flag, which defaults to false, through plain getters
 * and setters.
 */
package com.galtalix.platform.core.user;

public class LoginInfo {

	private String ext;

	private boolean isNew;

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}
