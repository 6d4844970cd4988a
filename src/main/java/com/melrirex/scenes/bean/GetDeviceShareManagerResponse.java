/*
 * A serializable record of one device, its type details and the users it is shared with. Each
 * shared user is an instance of the inner SharedUserBean, held in a list. All state is plain
 * fields behind getters and setters, and nothing is checked.
 */
package com.melrirex.scenes.bean;

import java.io.Serializable;
import java.util.List;

public class GetDeviceShareManagerResponse implements Serializable {

	private int deviceId;
	private String deviceTypeCode;
	private String deviceTypeImg;
	private String deviceTypeName;
	/**
	 * Stored apart from sharedUser; nothing here keeps this count equal to the list size.
	 */
	private int sharedTotal;
	private String sn;
	private String userDeviceName;
	/**
	 * Stays null until set. The setter stores and the getter returns the same list reference, so
	 * changes made by a caller show through this object.
	 */
	private List<SharedUserBean> sharedUser;

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceTypeCode() {
		return deviceTypeCode;
	}

	public String getDeviceTypeImg() {
		return deviceTypeImg;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public int getSharedTotal() {
		return sharedTotal;
	}

	public String getSn() {
		return sn;
	}

	public String getUserDeviceName() {
		return userDeviceName;
	}

	public List<SharedUserBean> getSharedUser() {
		return sharedUser;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceTypeCode(String deviceTypeCode) {
		this.deviceTypeCode = deviceTypeCode;
	}

	public void setDeviceTypeImg(String deviceTypeImg) {
		this.deviceTypeImg = deviceTypeImg;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public void setSharedTotal(int sharedTotal) {
		this.sharedTotal = sharedTotal;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setUserDeviceName(String userDeviceName) {
		this.userDeviceName = userDeviceName;
	}

	public void setSharedUser(List<SharedUserBean> sharedUser) {
		this.sharedUser = sharedUser;
	}

	/**
	 * A non-static inner class, so each instance holds a reference to an enclosing response and
	 * must be created through one (outer.new SharedUserBean()). Serializing a user also serializes
	 * that enclosing response, which works only because the outer class is Serializable too.
	 */
	public class SharedUserBean implements Serializable {

		/**
		 * Held separately from the outer deviceId; nothing links the two values.
		 */
		private int deviceId;
		private int deviceStatus;
		private String userAvatar;
		private int userDeviceId;
		private int userId;
		private String userMobile;
		private String userNickName;

		public int getDeviceId() {
			return deviceId;
		}

		public int getDeviceStatus() {
			return deviceStatus;
		}

		public String getUserAvatar() {
			return userAvatar;
		}

		public int getUserDeviceId() {
			return userDeviceId;
		}

		public int getUserId() {
			return userId;
		}

		public String getUserMobile() {
			return userMobile;
		}

		public String getUserNickName() {
			return userNickName;
		}

		public void setDeviceId(int deviceId) {
			this.deviceId = deviceId;
		}

		public void setDeviceStatus(int deviceStatus) {
			this.deviceStatus = deviceStatus;
		}

		public void setUserAvatar(String userAvatar) {
			this.userAvatar = userAvatar;
		}

		public void setUserDeviceId(int userDeviceId) {
			this.userDeviceId = userDeviceId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public void setUserMobile(String userMobile) {
			this.userMobile = userMobile;
		}

		public void setUserNickName(String userNickName) {
			this.userNickName = userNickName;
		}
	}
}
