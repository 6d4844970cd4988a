/*
 * One place, either an offline shop from the server or a map point built in LocationMapViewModel.
 * It holds the name, address and coordinates, plus a flag for the highlighted row.
 */
package com.melrirex.scenes.bean;

public class GetShopInfoResponse {

	private String name;
	private String addr;
	/**
	 * Coordinates are kept as text; map points fill them from doubles through toString.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Local list state only (the highlighted row); never sent by the server.
	 */
	private boolean isSelect;

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
