/*
 * A serializable snapshot of a device's identity and online flag, plus an optional nested firmware
 * upgrade result. Both levels are plain fields behind getters and setters, with no checks and no
 * logic.
 */
package com.melrirex.scenes.bean;

import java.io.Serializable;

public class GetDeviceUpdateponse implements Serializable {

	/**
	 * Null until set, so callers must check it before reading upgrade fields.
	 */
	private CenterResultBean centerResult;
	private int centerStatus;
	private String deviceCode;
	private String deviceImg;
	private String deviceName;
	/**
	 * An int rather than a boolean; its values are not defined in this class.
	 */
	private int isOnline;
	private String sn;

	public CenterResultBean getCenterResult() {
		return centerResult;
	}

	public int getCenterStatus() {
		return centerStatus;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public String getDeviceImg() {
		return deviceImg;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public String getSn() {
		return sn;
	}

	public void setCenterResult(CenterResultBean centerResult) {
		this.centerResult = centerResult;
	}

	public void setCenterStatus(int centerStatus) {
		this.centerStatus = centerStatus;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setDeviceImg(String deviceImg) {
		this.deviceImg = deviceImg;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * Static nested, so it can be created without an outer instance; being Serializable lets the
	 * whole object serialize.
	 */
	public static class CenterResultBean implements Serializable {

		/**
		 * Both versions are kept as strings, and no comparison is done here.
		 */
		private String currentVersion;
		private int firmwareType;
		/**
		 * Flags stored as ints, like isOnline; their meaning is set outside this class.
		 */
		private int isForce;
		private int isNeedUpgrade;
		private String latestVersion;
		private String updateContent;

		public String getCurrentVersion() {
			return currentVersion;
		}

		public int getFirmwareType() {
			return firmwareType;
		}

		public int getIsForce() {
			return isForce;
		}

		public int getIsNeedUpgrade() {
			return isNeedUpgrade;
		}

		public String getLatestVersion() {
			return latestVersion;
		}

		public String getUpdateContent() {
			return updateContent;
		}

		public void setCurrentVersion(String currentVersion) {
			this.currentVersion = currentVersion;
		}

		public void setFirmwareType(int firmwareType) {
			this.firmwareType = firmwareType;
		}

		public void setIsForce(int isForce) {
			this.isForce = isForce;
		}

		public void setIsNeedUpgrade(int isNeedUpgrade) {
			this.isNeedUpgrade = isNeedUpgrade;
		}

		public void setLatestVersion(String latestVersion) {
			this.latestVersion = latestVersion;
		}

		public void setUpdateContent(String updateContent) {
			this.updateContent = updateContent;
		}
	}
}
