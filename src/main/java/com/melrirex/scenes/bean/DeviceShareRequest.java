/*
 * A mutable pair of a device serial number and a user name, with plain getters and setters.
 */
package com.melrirex.scenes.bean;

public class DeviceShareRequest {
	private String sn;
	private String userName;

	public String getSn() {
		return sn;
	}

	public String getUserName() {
		return userName;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
