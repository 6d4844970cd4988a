/*
 * A request body naming a device serial, app id, app version, language and a system type, with
 * sysType preset.
 */
package com.melrirex.scenes.bean;

public class PostUpgradeBeginUpgradeRequest {

	public String appId;
	public String appVersion;
	public String languageCode;
	public String sn;
	/**
	 * Defaults to "2" unless overwritten. Every field is public, so it can also be set directly
	 * without the setters.
	 */
	public String sysType = "2";

	public String getAppId() {
		return appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getSn() {
		return sn;
	}

	public String getSysType() {
		return sysType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
}
